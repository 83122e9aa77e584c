/*
 * Pairs an identifier string with its display text, both set in the constructor.
 */
package slide.photoWallpaper;

class MyItem
{
    public String ID;
    public String Text;
	
    public MyItem(String id, String text)
    {
        ID = id;
        Text = text;
    }
}
