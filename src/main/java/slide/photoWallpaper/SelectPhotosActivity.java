/*
 * Shows a grid of photos the user can check or uncheck, and saves the choice each time the screen
 * is paused. The activity mostly forwards lifecycle events to SelectPhotosView, which owns the
 * thumbnails and their checked flags. On pause it gathers the photo IDs of checked thumbnails,
 * hands them to DBManager.SelectPhotos and sets the "NeedRestart" preference. The button opens
 * SelectFoldersActivity, and coming back runs onResume, which reloads the photo list.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;

public class SelectPhotosActivity extends Activity
{
	private SelectPhotosView m_selectPhotosView;
	private Button m_btnChangeFolders;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SlideUtil.InitSettingsApp(this);
		Globals.SetDimensions(this);
		setContentView(R.layout.select_photos);

		m_selectPhotosView = (SelectPhotosView) findViewById(R.id.m_selectPhotosView);
		m_btnChangeFolders = (Button) findViewById(R.id.m_btnChangeFolders);
		m_btnChangeFolders.setOnClickListener(onClickChangeFolders);

		// load ad
		AdManager.LoadAd(this, R.id.m_rlAdBottom);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Globals.SetDimensions(this);

		// OnResume starts a new thumbnail loader thread and re-reads the photo list, so folder
		// changes made in SelectFoldersActivity show up on return.
		m_selectPhotosView.OnResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Globals.SetDimensions(this);
		// Screen width changes on rotation, so the grid is laid out again.
		m_selectPhotosView.OnConfigurationChanged();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the loader thread first; the checked flags read below come from the list built by
		// the last layout.
		m_selectPhotosView.OnPause();

		// save selected photos
		ArrayList<Integer> selectedPhotos = new ArrayList<Integer>();
		for (MyThumbnail thumb : m_selectPhotosView.m_thumbnails)
		{
			if (thumb.IsChecked)
				selectedPhotos.add(thumb.Photo.PhotoID);
		}

		// save
		DBManager.SelectPhotos(this, selectedPhotos);

		// Set on every pause, whether or not the selection changed.
		SlideUtil.SetPreference(this, "NeedRestart", true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// unload ad
		AdManager.UnloadAd(this, R.id.m_rlAdBottom);
	}

	View.OnClickListener onClickChangeFolders = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(SelectPhotosActivity.this, SelectFoldersActivity.class);
			startActivity(intent);
		}
	};
}
