/*
 * Shows a modal message box built from intent extras: an optional title and icon, the body text,
 * string resource ids for a Yes button and an optional No button, and a cancel flag. onCreate
 * fills the views and sets the margins, then starts the entry animation. A global layout listener
 * places the buttons under the dialog once its position is known. Yes and No set result codes 1
 * and 2. CloseDialog fades everything out and finishes the activity when the dialog's fade ends.
 * It runs from either button, from Back when canCancel is set, and from any event that the dialog
 * background view raises.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class MessageBoxActivity extends Activity
{
    private DialogBackgroundView m_dialog;
    private ScrollView m_svDialog;
    private TextView m_tvDialog;
    private Button m_btnYes, m_btnNo;
    private boolean m_canCancel;
    private boolean m_showBtnNo;

    private Point m_lastPoint = new Point();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SlideUtil.InitSettingsApp(this);
        Globals.SetDimensions(this);
        this.setContentView(R.layout.message_box);
        
        m_dialog = (DialogBackgroundView) findViewById(R.id.m_dialog);
        m_svDialog = (ScrollView) findViewById(R.id.m_svDialog);
        m_tvDialog = (TextView) findViewById(R.id.m_tvDialog);
        m_btnYes = (Button) findViewById(R.id.m_btnYes);
        m_btnNo = (Button) findViewById(R.id.m_btnNo);
        
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();


        String title = extras.getString("title");
        // The icon defaults to -1 when the extra is absent. The title may be null, and the margins
        // below depend on that.
        m_dialog.Init(this, extras.getInt("icon", -1), title);
        // Any event raised by the dialog background view closes the box.
        m_dialog.EventListeners.add(m_eventListener);

        m_tvDialog.setText(extras.getString("text"));

        SlideUtil.SetSoftwareLayer(m_btnYes);
        SlideUtil.SetSoftwareLayer(m_btnNo);

        m_btnYes.setBackgroundDrawable(ButtonDrawable.GetBackground(1, SlideUtil.GetString(MessageBoxActivity.this, extras.getInt("btnYes"))));
        // getInt returns 0 when btnNo is missing, so the activity then runs with only the Yes
        // button.
        if (extras.getInt("btnNo") > 0)
        {
            m_showBtnNo = true;
            m_btnNo.setBackgroundDrawable(ButtonDrawable.GetBackground(2, SlideUtil.GetString(MessageBoxActivity.this, extras.getInt("btnNo"))));
        }

        // A missing canCancel extra reads as false, so Back is swallowed without closing.
        m_canCancel = extras.getBoolean("canCancel");
        
        
        m_btnYes.setOnClickListener(onClickYes);
        m_btnNo.setOnClickListener(onClickNo);

        MarginLayoutParams layoutParams = (MarginLayoutParams) m_dialog.getLayoutParams();
        int margin = SlideUtil.DPtoPX(8);
        // In landscape each side gets an extra 50dp, which keeps the box narrower on wide screens.
        if (Globals.IsPortrait)
        {
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        else
        {
            layoutParams.setMargins(margin + SlideUtil.DPtoPX(50), margin, margin + SlideUtil.DPtoPX(50), margin);
        }
        m_dialog.setLayoutParams(layoutParams);
        
        layoutParams = (MarginLayoutParams) m_svDialog.getLayoutParams();
        // With a title the text starts 45dp down and stops 60dp above the bottom. Without one it
        // uses 10dp and 50dp, leaving room for the button row in both cases.
        layoutParams.topMargin = SlideUtil.DPtoPX(title != null ? 45 : 10);
        layoutParams.bottomMargin = SlideUtil.DPtoPX(title != null ? 60 : 50);
        m_svDialog.setLayoutParams(layoutParams);


        ShowDialog();


        // This listener fires on every layout pass. Comparing with m_lastPoint means the buttons
        // are repositioned only when the dialog has actually moved.
        m_dialog.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                {
                    int[] location = new int[2];
                    m_dialog.getLocationOnScreen(location);

                    // Make the dialog position relative to its parent
                    int[] parentLocation = new int[2];
                    try
                    {
                        ((View) m_dialog.getParent()).getLocationOnScreen(parentLocation);
                        // Only the vertical coordinate is made relative to the parent. If the
                        // parent lookup throws, the screen coordinate is used unchanged.
                        location[1] -= parentLocation[1];
                    }
                    catch(Exception exception) {}

                    // A first pass that reports a zero or negative position is skipped, and the
                    // next layout pass tries again.
                    if (location[0] > 0 && location[1] > 0
                        && (location[0] != m_lastPoint.x || location[1] != m_lastPoint.y))
                    {
                        int innerBorder = SlideUtil.DPtoPX(16);
                        // At density 1.0 a single button needs 120px, and two need 120 + 16 + 120
                        // = 256px. On a 480px-wide screen that gives left = (480 - 256) / 2 = 112.
                        int boxesWidth = SlideUtil.DPtoPX(120) + (m_showBtnNo ? SlideUtil.DPtoPX(120) + innerBorder : 0);
                        int left = (Globals.Width - boxesWidth) / 2;
                        // The buttons' top edge sits 60dp above the dialog's bottom edge.
                        int top = location[1] + m_dialog.getHeight() - SlideUtil.DPtoPX(50) - SlideUtil.DPtoPX(10);

                        // No takes the left slot, and Yes goes 136dp to the right of it; alone,
                        // Yes takes the left slot.
                        SetLayoutParams(m_btnNo, left, top);
                        SetLayoutParams(m_btnYes, left + (m_showBtnNo ? SlideUtil.DPtoPX(120) + innerBorder : 0), top);

                        // Buttons are made visible only after they have been placed; the No
                        // button's visibility is left untouched when it is not used.
                        m_btnYes.setVisibility(View.VISIBLE);
                        if (m_showBtnNo) m_btnNo.setVisibility(View.VISIBLE);

                        m_lastPoint = new Point(location[0], location[1]);
                    }
                }
            }
        });   
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the dialog is visible, Back is always consumed, even when it may not cancel, so
        // the activity cannot be left that way.
        if (keyCode == KeyEvent.KEYCODE_BACK && m_dialog.getVisibility() == View.VISIBLE)
        {
            if (m_canCancel)
                CloseDialog();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    View.OnClickListener onClickYes = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Result code 1 means Yes and 2 means No. The launching intent is returned as the
            // result data.
            setResult(1, getIntent());
            CloseDialog();
        }
    };

    View.OnClickListener onClickNo = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            setResult(2, getIntent());
            CloseDialog();
        }
    };

    private MyEventListener m_eventListener = new MyEventListener()
    {
        @Override
        public void OnEvent(MyEvent event)
        {
            CloseDialog();
        }
    };

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws. The margins serve
     * as absolute x and y inside the parent.
     */
    public static void SetLayoutParams(View view, int x, int y)
    {
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        view.setLayoutParams(layoutParams);
    }

    private void ShowDialog()
    {
        // Entry sequence: the dialog fades and scales from its centre over 300ms, the text fades
        // in during the next 300ms, and after 50ms Yes slides in from the right and No from the
        // left.
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animationSet.addAnimation(animation);
        animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animationSet.addAnimation(animation);
        m_dialog.startAnimation(animationSet);

        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setStartOffset(300);
        m_svDialog.startAnimation(animation);

        int timeYes = 300;
        int timeNo = 300;

        // The animation starts half a screen width to the right and ends at its laid-out position;
        // fillAfter holds that final position once the animation ends.
        animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, Globals.Width / 2, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
        animation.setDuration(timeYes);
        animation.setStartOffset(50);
        animation.setFillAfter(true);
        m_btnYes.startAnimation(animation);

        if (m_showBtnNo)
        {
            animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, -Globals.Width / 2, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
            animation.setDuration(timeNo);
            animation.setStartOffset(50);
            animation.setFillAfter(true);
            m_btnNo.startAnimation(animation);
        }
    }

    private void CloseDialog()
    {
        // The dialog fades over 200ms and the buttons over 100ms. fillAfter keeps them transparent
        // until finish takes effect.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        m_dialog.startAnimation(animation);

        Animation animationButton = new AlphaAnimation(1.0f, 0.0f);
        animationButton.setDuration(100);
        animationButton.setFillAfter(true);
        m_btnYes.startAnimation(animationButton);
        if (m_showBtnNo)
        {
            animationButton = new AlphaAnimation(1.0f, 0.0f);
            animationButton.setDuration(100);
            animationButton.setFillAfter(true);
            m_btnNo.startAnimation(animationButton);
        }

        // Finish once the dialog has faded out
        animation.setAnimationListener(new AnimationCloseDialogEnd());
    }


    /**
     * Only the end callback acts: it finishes the activity once the dialog's fade-out completes.
     */
    class AnimationCloseDialogEnd implements Animation.AnimationListener
    {
        public void onAnimationEnd(Animation animation)
        {
            finish();
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    }
}
