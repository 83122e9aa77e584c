package slide.photoWallpaper;

class TestDelayedResponse // unlocks the app on a background thread after a delay
{
	private SlideShowSettingsActivity m_activity;
	public static TestDelayedResponse Instance;
	
	public TestDelayedResponse(SlideShowSettingsActivity activity_)
	{
		m_activity = activity_;
	}
	
	public void UnlockApp()
	{
		// Waits 5000 ms on a new thread, so UnlockApp runs off the UI thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				SlideUtil.Sleep(5000);
				SlideUtil.UnlockApp(m_activity);
			}
		}).start();
	}
}
