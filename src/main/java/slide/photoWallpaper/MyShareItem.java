/*
 * Records a target package name, an activity name and a ShareToApp flag, all fixed by the
 * constructor.
 */
package slide.photoWallpaper;

class MyShareItem 
{
  public String PackageName;
  public String ActivityName;
  public boolean ShareToApp;

  public MyShareItem(String packageName, String activityName, boolean shareToApp)
  {
    PackageName = packageName;
    ActivityName = activityName;
    ShareToApp = shareToApp;
  }
}
