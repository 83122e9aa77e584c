/*
 * Holds a menu entry's integer ID, which defaults to -1 until a constructor sets it, and its
 * optional display text.
 */
package slide.photoWallpaper;

class MyMenuItem
{
  public int ID = -1;

  public String Text;

  public MyMenuItem(int id) { ID = id; }
  public MyMenuItem(int id, String text) { ID = id; Text = text; }
}
