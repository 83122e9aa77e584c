/*
 * Pairs a display name and a package name with an int icon value, all set once by the constructor.
 */
package slide.photoWallpaper;

class MyRecommendedItem 
{
  public String Name;
  public String PackageName;
  public int Icon;

  public MyRecommendedItem(String name, String packageName, int icon)
  {
    Name = name;
    PackageName = packageName;
    Icon = icon;
  }
}
