package slide.photoWallpaper;

/**
 * A photo of the media store: its file path and media id.
 */
public class GalleryPhoto
{
	public String FilePath;
	public int PhotoID;

	public GalleryPhoto(String filePath, int photoID)
	{
		FilePath = filePath;
		PhotoID = photoID;
	}
}
