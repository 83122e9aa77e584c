/*
 * Loads, caches and draws square photo thumbnails. LoadBitmap first checks a two-level static
 * cache: a 40-entry access-ordered hard map whose evicted entries move into a soft-reference map.
 * Next it checks a mapping from source path to a numbered JPEG in the thumbs folder. Otherwise it
 * decodes the original, crops its centre square, saves it and records the new number.
 * LoadThumbsMapping and SaveThumbsMapping serialize that mapping to a file. Draw reads only from
 * the caches, so a photo shows a placeholder box until LoadBitmap has cached its bitmap.
 */
package slide.photoWallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MyThumbnail 
{
  private Rect m_rectBitmapSource;
  private Paint m_paint;

  public boolean IsChecked;
  public RectF Rect;
  public GalleryPhoto Photo;

  public MyThumbnail(RectF rect, GalleryPhoto photo)
  {
    IsChecked = false;

    m_rectBitmapSource = new Rect(0, 0, 0, 0);

    Rect = rect;
    Photo = photo;
    m_paint = new Paint();
  }

  // Source file path -> index of the saved thumbnail file.
  private static Hashtable<String, Integer> m_thumbsMapping = new Hashtable<String, Integer>();

  public static void ClearCache()
  {
    m_hardBitmapCache.clear();
    m_softBitmapCache.clear();
  }

  /**
   * Returns which source supplied the bitmap. LOADED_NONE also covers a null path, a bitmap
   * already cached, and an OutOfMemoryError during loading.
   */
  public int LoadBitmap()
  {
    try
    {
      int loadedType = SelectPhotosView.LOADED_NONE;

      if (Photo.FilePath == null) return loadedType;
  
      if (GetBitmapFromCache() != null) return loadedType;

      Bitmap bitmap = null;
      if (m_thumbsMapping.containsKey(Photo.FilePath))
      {
        loadedType = SelectPhotosView.LOADED_THUMBNAIL;

        int thumbI = m_thumbsMapping.get(Photo.FilePath);

        bitmap = SlideUtil.LoadPicture(Globals.ThumbsFolder + "/" + thumbI + ".jpg");
      }
      else
      {
        loadedType = SelectPhotosView.LOADED_DISK;
  
        try
        {
          // Decodes the original using PreviewSize for both bounds, takes its centred 1:1 region
          // and scales that into a PreviewSize square; the intermediate decode is recycled once
          // the crop exists.
          bitmap = SlideUtil.LoadPictureMinSize(Photo.FilePath, SelectPhotosView.PreviewSize, SelectPhotosView.PreviewSize);

          Rect rectPreviewSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
          Size ratio = new Size(1, 1);
          rectPreviewSrc = SlideUtil.CenterRect(ratio, rectPreviewSrc);
  
          Rect rectPreviewDest = new Rect(0, 0, SelectPhotosView.PreviewSize, SelectPhotosView.PreviewSize);
          Bitmap bitmapPreview = SlideUtil.CropBitmap(bitmap, rectPreviewSrc, rectPreviewDest);
  
          bitmap.recycle();
          bitmap = bitmapPreview;
  
          // New files are numbered size() + 1, so with 5 mapped paths the next thumbnail is saved
          // as 6.jpg. Numbers stay unique only while no entry is ever removed from the mapping.
          int thumbI = m_thumbsMapping.size() + 1;
          
          SlideUtil.SavePicture(bitmap, Globals.ThumbsFolder + "/" + thumbI + ".jpg");
          
          m_thumbsMapping.put(Photo.FilePath, thumbI);
        }
        catch (Exception e)
        {
          // Any exception in decode, crop or save yields a grey placeholder. It is cached like a
          // real thumbnail but not recorded in the mapping, so after ClearCache the next load
          // tries the original again.
          bitmap = Bitmap.createBitmap(SelectPhotosView.PreviewSize, SelectPhotosView.PreviewSize, Bitmap.Config.ARGB_8888);
          new Canvas(bitmap).drawColor(Color.GRAY);
        }
      }

      // LinkedHashMap is not thread-safe, so this write and the lookup in GetBitmapFromCache lock
      // on the map.
      synchronized (m_hardBitmapCache) {
        m_hardBitmapCache.put(Photo.FilePath, bitmap);
      }

      return loadedType;
    }
    catch(OutOfMemoryError e) { return SelectPhotosView.LOADED_NONE; }
  }

  public static void LoadThumbsMapping()
  {
    // A missing or unreadable file leaves the current mapping in place, because all exceptions are
    // swallowed.
    try (FileInputStream fileStream = new FileInputStream(Globals.ThumbsMappingPath))
    {
      ObjectInputStream objStream = new ObjectInputStream(fileStream);

      m_thumbsMapping = (Hashtable<String, Integer>)objStream.readObject();

      objStream.close();
    }
    catch (Exception e) {}
  }

  public static void SaveThumbsMapping()
  {
    // Overwrites the whole file with the current mapping; write failures are silently ignored.
    try (FileOutputStream fileStream = new FileOutputStream(Globals.ThumbsMappingPath))
    {
      ObjectOutputStream objStream = new ObjectOutputStream(fileStream);

      objStream.writeObject(m_thumbsMapping);

      objStream.flush();
      objStream.close();
    }
    catch (Exception e) {}
  }

  private static final int HARD_CACHE_CAPACITY = 40;
  private static final HashMap<String, Bitmap> m_hardBitmapCache =
    new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true)
  {
    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
    {
      // When a put brings the map to 41 entries, the eldest bitmap is moved to the soft cache
      // rather than dropped, so the garbage collector can reclaim it under memory pressure.
      if (size() > HARD_CACHE_CAPACITY) {
        m_softBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
        return true;
      } else return false;
    }
  };
  private static final ConcurrentHashMap<String, SoftReference<Bitmap>> m_softBitmapCache = 
    new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

  private Bitmap GetBitmapFromCache()
  {
    // First try the hard reference cache
    synchronized (m_hardBitmapCache)
    {
      final Bitmap bitmap = m_hardBitmapCache.get(Photo.FilePath);
      if (bitmap != null)
      {
        // Bitmap exists now:
        // Bring this bitmap to the front of the LRU hard reference cache.
        m_hardBitmapCache.remove(Photo.FilePath);
        m_hardBitmapCache.put(Photo.FilePath, bitmap);

        return bitmap;
      }
    }

    // Then try the soft reference cache.
    SoftReference<Bitmap> bitmapReference = m_softBitmapCache.get(Photo.FilePath);
    if (bitmapReference != null)
    {
      final Bitmap bitmap = bitmapReference.get();
      if (bitmap != null)
      {
        // Bitmap found in soft cache:
        return bitmap;
      }
      else
      {
        // Soft reference has been garbage collected:
        m_softBitmapCache.remove(Photo.FilePath);
      }
    }

    return null;
  }

  private Bitmap m_bitmap;
  public boolean Draw(Canvas canvas) 
  {
    try  
    {
      // Draw never loads from disk: a cache miss or a recycled bitmap draws a translucent white
      // box with a frame and returns false.
      m_bitmap = GetBitmapFromCache();
      if (m_bitmap != null && !m_bitmap.isRecycled())
      {
        // The bitmap is drawn unscaled at the rect's corner when its width matches the rect;
        // otherwise the whole bitmap is stretched into Rect.
        if (m_bitmap.getWidth() == Rect.width())
          canvas.drawBitmap(m_bitmap, Rect.left, Rect.top, m_paint);
        else
        {
          m_rectBitmapSource.set(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
          canvas.drawBitmap(m_bitmap, m_rectBitmapSource, Rect, m_paint);
        }
  
        SlideUtil.DrawFrame(canvas, 0, (int)Rect.left, (int)Rect.top, (int)Rect.right, (int)Rect.bottom, 0xFF);
        // The checked overlay is drawn at the rect's top-left corner, on top of the frame.
        if (IsChecked) canvas.drawBitmap(SelectPhotosView.BmpChecked, Rect.left, Rect.top, null);

        return true;
      }
      else
      {
        canvas.drawRect(Rect, SlideUtil.GetPaint(0x30FFFFFF));
        SlideUtil.DrawFrame(canvas, 0, (int)Rect.left, (int)Rect.top, (int)Rect.right, (int)Rect.bottom, 0xFF);
      }
    }
    catch(Exception e) {}
    
    return false;
  }
}
