package slide.photoWallpaper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Closes on every pause, so each share starts fresh, except while it waits for the result of a
 * screen it started: a finished activity would never get that result.
 */
public class SharePhotoActivity extends Activity {
	private ImageView m_ivPhoto;
	private String m_filePath;
	private ListView m_lvSharing;

	/**
	 * Static lists persist for the whole process. They are built once from the first context and
	 * reused by every later instance.
	 */
	public static ArrayList<MyListItem> m_itemsApp, m_itemsSet, m_itemsRecommended;
	public ArrayList<MyListItem> m_items;
	private boolean m_awaitingResult;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Globals.SetDimensions(this);
		
		SlideUtil.InitShareScreen(this);
		setContentView(R.layout.share_photo);

		m_ivPhoto = (ImageView)findViewById(R.id.m_ivPhoto);
		m_lvSharing = (ListView)findViewById(R.id.m_lvSharing);

		Bundle extras = getIntent().getExtras();
		m_filePath = extras.getString("filePath");

		LoadPhoto();
		SetUpSharing();
	}//end onCreate
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// startActivity comes here too, with -1: no result will come back for it
		if (requestCode >= 0) m_awaitingResult = true;
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		m_awaitingResult = false;
		// Every intent started from Share uses request code 20, so the rate prompt runs only after
		// a share or set-as returns.
		if (requestCode == 20) SlideUtil.CheckRateApp(this);
		SlideUtil.GenericActivityResult(this, requestCode, resultCode, data);
	}

	@Override
    public void onPause() {
    	super.onPause();
    	// A pause ends this activity, unless it was caused by launching a share target or prompt
    	// whose result is still to come.
    	if (!m_awaitingResult) finish();
    }//end onPause
    
		//================================================================================================================================

	private void LoadPhoto() {
		//Load small version of photo
		float iw = 640f;
		float ih = 640f;
		boolean crop = false;
		boolean mirror = false;

		Bitmap bm = SlideUtil.LoadPicture(m_filePath, iw, ih, crop, mirror);
		
		bm = SlideUtil.GetSmallPhoto(bm, null);

		m_ivPhoto.setImageBitmap(bm);
	}//end LoadPhoto



	/**
	 * Positions in m_items match list rows one to one, so SharePhotoItemClick can index it
	 * directly.
	 */
	private void SetUpSharing() {
		GetShareItemsIfNeeded(this);
		
		//Share-to-app items first, then set-as items, then recommended
		m_items = new ArrayList<MyListItem>();
		for (MyListItem item : m_itemsApp) m_items.add(item);
		for (MyListItem item : m_itemsSet) m_items.add(item);
		// Recommended items are always built but only listed when IsAndroidMarket is set.
		if (Globals.IsAndroidMarket) for (MyListItem item : m_itemsRecommended) m_items.add(item);

		//Empty item at the end to allow last item to scroll up
		m_items.add(new MyLabel("", 0, 0, 0, 40)); 

		ListItemAdapter listAdapter = new ListItemAdapter(this, m_items);
		m_lvSharing.setAdapter(listAdapter);

		m_lvSharing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)  {
				SharePhotoItemClick(position);
			}//end onItemClick
		});
	}//end SetUpSharing

	public void SharePhotoItemClick(int position) {
		// Labels and the trailing spacer are rows too. A row whose Tag is neither a recommended
		// nor a share item does nothing.
		MyListItem item = m_items.get(position);

		if (item instanceof MyListButton && item.Tag instanceof MyRecommendedItem) {
			SlideUtil.GoToMarketLink(this, ((MyRecommendedItem)item.Tag).PackageName);
		}
		else if (item.Tag != null && item.Tag instanceof MyShareItem) {
			Share("Share", (MyShareItem)item.Tag);
		}
	}//end SharePhotoItemClick

	public static void GetShareItemsIfNeeded(Context context) {
		// All three lists are created together, so testing m_itemsApp alone is enough.
		if (m_itemsApp == null) { //Only do once
			m_itemsApp = new ArrayList<MyListItem>();
			m_itemsSet = new ArrayList<MyListItem>();
			m_itemsRecommended = new ArrayList<MyListItem>();
			GetShareItems(context, true); //Share to app
			GetShareItems(context, false);//Set image as . . .
			GetRecommendedItems(context);
		}
	}//end GetShareItemsIfNeeded

	private static void GetShareItems(Context context, boolean toApp) { 
		PackageManager pm = context.getPackageManager();
		String action = toApp ? Intent.ACTION_SEND : Intent.ACTION_ATTACH_DATA;
		Intent shareIntent = new Intent(action).setType("image/jpeg");
		List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(shareIntent, 0);
		ArrayList<MyListButton> buttons = new ArrayList<MyListButton>();
		for (ResolveInfo ri: resolvedInfoList) {
			String scAppName = ri.loadLabel(pm).toString();
			
			//Exclude the camera apps from the list
			if (ri.activityInfo.packageName.equals("slide.cameraZoom") || ri.activityInfo.packageName.equals("slide.camZoomFree"))
				continue;
			
			Drawable d = ri.loadIcon(pm);
			MyListButton li = new MyListButton(scAppName, d);//default left=true, hide=false, orientation=horizontal
			li.Tag = new MyShareItem(ri.activityInfo.packageName, ri.activityInfo.name, toApp);
			buttons.add(li);
		}
		MyListButton[] sortedButtons = new MyListButton[buttons.size()];
		for (int i = 0; i <= buttons.size() - 1; i++) sortedButtons[i] = buttons.get(i);
		// String.compareTo is case-sensitive, so labels starting with uppercase sort before
		// lowercase ones.
		Arrays.sort(sortedButtons, new Comparator<Object>() { //Sort ascending by Text. Anonymous class
			@Override
			public int compare(Object o1, Object o2) {
				String p1 = ((MyListButton)o1).Text;
				String p2 = ((MyListButton)o2).Text;
				return p1.compareTo(p2);
			}//end compare
		});		
		ArrayList<MyListItem> sectionItems = (toApp) ? m_itemsApp : m_itemsSet; //Pointer

		//Add Select option to share to app
		if (toApp) {
			sectionItems.add(new MyLabel("SHARE TO APP", 6, 22, 0, 5));
			MyListButton lb = new MyListButton("Select App", true, false, context.getResources().getDrawable(R.drawable.share_photo));
			lb.Tag = new MyShareItem(null, "select", true);
			sectionItems.add(lb);
		}
		else
			sectionItems.add(new MyLabel("SET PICTURE AS", 6, 22, 0, 5));

		for (int i = 0; i <= sortedButtons.length - 1; i++) {
			// In the share-to-app section, the "Select App" button sits above the first app, so
			// that app is not marked as top.
			if (i == 0 && !toApp) sortedButtons[i].IsTop = true; //Not 1st in share to app
			// Only the last sorted app is marked as bottom. If no apps resolve, nothing is marked.
			if (i == sortedButtons.length - 1) sortedButtons[i].IsBottom = true;
			sectionItems.add(sortedButtons[i]);
		}//next i
	}//end GetShareItems

	private static void GetRecommendedItems(Context context) {
		ArrayList<MyRecommendedItem> recommended = new ArrayList<MyRecommendedItem>();
		recommended.add(new MyRecommendedItem("Camera ZOOM FX", "slide.cameraZoom", R.drawable.camera_zoom_fx)); 
		recommended.add(new MyRecommendedItem("Color Splash FX", "slide.colorSplashFX", R.drawable.color_splash_fx)); 
		
		// Walking backwards keeps remove(i) from shifting items that have not been checked yet.
		for (int i = recommended.size() - 1; i >= 0; i--) {//Walk list from len to 0
			if (SlideUtil.CheckAppInstalled(context, recommended.get(i).PackageName)) recommended.remove(i);//Don't show if installed
		}//next i

		// When every recommended app is installed, the section, including its header, is left out.
		if (recommended.size() >= 1) {
			ArrayList<MyListItem> sectionItems = m_itemsRecommended; //Pointer
			sectionItems.add(new MyLabel("RECOMMENDED", 6, 22, 0, 5));
			for (int i = 0; i <= recommended.size() - 1; i++) {
				MyRecommendedItem recommendedItem = recommended.get(i);
				MyListButton lb = new MyListButton(recommendedItem.Name, context.getResources().getDrawable(recommendedItem.Icon));//default left=true, hide=false, orientation=horizontal
				lb.Tag = recommendedItem;
				if (i == 0) lb.IsTop = true;
				if (i == recommended.size() - 1) lb.IsBottom = true;
				sectionItems.add(lb);
			}//next i
		}//if any left
	}//end GetRecommendedItems

	public void Share(String type, MyShareItem item) {
		android.net.Uri uriShare = android.net.Uri.fromFile(new File(m_filePath));
		
		if (type.equals("Email")) { //Not used
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriShare);
			emailIntent.setType("message/rfc822");
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(Intent.createChooser(emailIntent, "Send Mail ..."), 20);
		}
		else if (type.equals("Share") && item.ActivityName.equals("select")) { //Select the app to share to
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.putExtra(android.content.Intent.EXTRA_STREAM, uriShare);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setType("image/jpeg");
			startActivityForResult(Intent.createChooser(i, "Share photo via"), 20);
		}
		else if (type.equals("Share")) {
			Intent i = new Intent(item.ShareToApp ? Intent.ACTION_SEND : Intent.ACTION_ATTACH_DATA);
			if (item.ShareToApp) {
				i.putExtra(android.content.Intent.EXTRA_STREAM, uriShare);
				i.setType("image/jpeg");
			} else {
				// ATTACH_DATA reads the image from the intent data. setType would clear the data,
				// so both are set together.
				i.setDataAndType(uriShare, "image/jpeg");
				i.putExtra("mimeType", "image/jpeg");
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setComponent(new ComponentName(item.PackageName, item.ActivityName));
			startActivityForResult(i, 20);
		}//other than select	
	}//end Share
}//end class
