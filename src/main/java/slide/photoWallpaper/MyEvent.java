/*
 * An event carrying an action string, which is also used as the event source.
 */
package slide.photoWallpaper;

import java.util.EventObject;

public class MyEvent extends EventObject
{
    public String Action;
    
    public MyEvent(String action)
    {
        super(action);
        Action = action;
    }
}
