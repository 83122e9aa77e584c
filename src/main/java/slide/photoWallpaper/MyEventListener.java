/*
 * A callback interface for receiving MyEvent notifications.
 */
package slide.photoWallpaper;

import java.util.EventListener;

public interface MyEventListener extends EventListener
{
    public void OnEvent(MyEvent event);
}
