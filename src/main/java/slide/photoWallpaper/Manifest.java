/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package slide.photoWallpaper;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="slide.photoWallpaper.permission.C2D_MESSAGE";
    }
}
