/*
 * Bundles a package name with four int values for a prompt's title, message and two buttons; the
 * constructor only copies its arguments into the public fields.
 */
package slide.photoWallpaper;

class MyPromoApp
{
  public String PackageName;
  public int Title;
  public int Message;
  public int BtnNo;
  public int BtnYes;

  public MyPromoApp(String pkgName, int title, int message, int btnNo, int btnYes)
  {
    PackageName = pkgName;
    Title = title;
    Message = message;
    BtnNo = btnNo;
    BtnYes = btnYes;
  }
}
