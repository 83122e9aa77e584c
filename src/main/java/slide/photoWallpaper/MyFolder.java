/*
 * Holds a folder's name, its full path and its photo count.
 */
package slide.photoWallpaper;

class MyFolder
{
    public String FolderName;
    public String FullPath;
    public int PhotoCount;
}
