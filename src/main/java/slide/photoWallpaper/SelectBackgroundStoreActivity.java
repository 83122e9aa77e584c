/*
 * Shows the backgrounds of one store pack inside a SelectFXView; the pack is named by the "store"
 * extra and looked up in PackManager.Packs. The view is initialised with the pack's Sku only after
 * its first global layout, and that listener then removes itself so Init runs once. Accept saves
 * the selected item via SaveSelectedFX, returns RESULT_OK, sets NeedRestart and runs the rating
 * check, while Reject only finishes. onDestroy unloads the view and clears the shared shadow
 * bitmap.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import slide.store.MyPack;
import slide.store.PackManager;

public class SelectBackgroundStoreActivity extends Activity
{
	private ToolbarView m_toolbarTop;
	private SelectFXView m_selectFXView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    SlideUtil.InitSettingsApp(this);
	    Globals.SetDimensions(this);
	    
	    setContentView(R.layout.background_store);
	    
	    m_toolbarTop = (ToolbarView) findViewById(R.id.m_toolbarTop);
	    
	    Bundle extras = getIntent().getExtras();
	    String storeName = extras.getString("store");
	    // A store name not found in Packs gives null, and pack.Name would then throw.
	    final MyPack pack = PackManager.Packs.get(storeName);
	    
	    m_toolbarTop.SetLabel(pack.Name);
 
	    m_selectFXView = (SelectFXView) findViewById(R.id.m_selectFXView);

	    InAppBillingManager.CheckFullVersionIfMissing(this);
	    // Sets a static flag on SelectFXActivity, shared across the process, before the view is
	    // initialised.
	    SelectFXActivity.AllowSelectFX = true;
	    // Registered with the view, but OnEvent ignores every event.
	    m_selectFXView.EventListeners.add(m_eventListener);
	    
	    m_toolbarTop.m_btnReject.setOnClickListener(onClickReject);
	    m_toolbarTop.m_btnAccept.setOnClickListener(onClickAccept);
	    
	    // we need to wait until the view is fully loaded
	    m_selectFXView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override
            public void onGlobalLayout() { 
            	// Deferred to layout time so the view has its final size when Init runs.
            	m_selectFXView.Init(pack.Sku, -1, true, false);
            	// Removing the listener stops Init from running again on later layout passes.
            	m_selectFXView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
            }
		});
	    
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    	SlideUtil.GenericActivityResult(this, requestCode, resultCode, data);
    }
    
    View.OnClickListener onClickReject = new View.OnClickListener()
    {
    	@Override
        public void onClick(View view)
    	{
        	SelectBackgroundStoreActivity.this.finish();
    	}
    };
    // Save the selected background and close
    View.OnClickListener onClickAccept = new View.OnClickListener()
    {
    	@Override
        public void onClick(View view)
    	{
    		SelectBackgroundStoreActivity.this.m_selectFXView.SaveSelectedFX();
    		SelectBackgroundStoreActivity.this.setResult(RESULT_OK);
        	// finish only schedules the close, so the preference write and rating check below
        	// still run.
        	SelectBackgroundStoreActivity.this.finish();    			
			SlideUtil.SetPreference(SelectBackgroundStoreActivity.this, "NeedRestart", true);
			SlideUtil.CheckRateApp(SelectBackgroundStoreActivity.this);
    	}
    };		

	private MyEventListener m_eventListener = new MyEventListener()
	{
		@Override
		public void OnEvent(MyEvent event)
		{
		}
	};

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the view's resources after the activity itself is torn down.
        m_selectFXView.Unload();
        SlideUtil.ClearBmpShadow();
    }

}
