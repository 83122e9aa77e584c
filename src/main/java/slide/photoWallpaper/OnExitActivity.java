/*
 * Untitled activity offering more apps. Yes opens the more-apps screen through AdManager, and No
 * does nothing else; both record an analytics event and then finish. The first back press is
 * swallowed, so one accidental back does not dismiss the prompt, and later presses behave
 * normally.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class OnExitActivity extends Activity 
{
  private boolean m_ignoredFirstBack;
  private Button m_btnYes, m_btnNo;

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);

    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    SlideUtil.InitSettingsApp(this);
    Globals.SetDimensions(this);

    setContentView(R.layout.on_exit);

    m_btnYes = (Button)findViewById(R.id.m_btnYes);
    m_btnNo = (Button)findViewById(R.id.m_btnNo);

    SlideUtil.SetSoftwareLayer(m_btnYes);
    SlideUtil.SetSoftwareLayer(m_btnNo);

    m_btnYes.setBackgroundDrawable(ButtonDrawable.GetBackground(1, "Yes!"));
    m_btnNo.setBackgroundDrawable(ButtonDrawable.GetBackground(2, "Maybe Later"));

    m_btnYes.setOnClickListener(onClickYes);
    m_btnNo.setOnClickListener(onClickNo);
	}

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent evt)
  {
    // Swallow the first back press.
    if (keyCode == KeyEvent.KEYCODE_BACK && !m_ignoredFirstBack)
    {
      // The flag is never reset, so only the first back press for this activity instance is
      // swallowed.
      m_ignoredFirstBack = true;
      return true;
    }
    else return super.onKeyDown(keyCode, evt);
  }

  View.OnClickListener onClickYes = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      AdManager.ShowMoreApps(OnExitActivity.this);
      SlideUtil.AnalyticsRecordEvent("OnExit_MoreApps_Yes");
      OnExitActivity.this.finish();
    }
  };

  View.OnClickListener onClickNo = new View.OnClickListener()
  { public void onClick(View v) 
    {
    
      SlideUtil.AnalyticsRecordEvent("OnExit_MoreApps_No");
    
    	OnExitActivity.this.finish();
    }
  };
}
