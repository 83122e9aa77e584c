package slide.photoWallpaper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/**
 * Lets the user pick photo folders from a tree built from the media store's image paths. The
 * choice is saved in onPause as the "photo_folders" preference, joined with "|".
 */
public class SelectFoldersActivity extends Activity
{
	private HourglassView m_hourglass;

	private TreeViewList m_tvFolders;
	private TextView m_tvNoPhotos;
	private PhotoFolderAdapter m_folderAdapter;

	private Set<Long> m_selected = new HashSet<Long>();
	private Hashtable<Long, MyFolder> m_folderLookup;
	private TreeStateManager<Long> m_treeStateManager;

	private volatile boolean m_foundFolders;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SlideUtil.InitSettingsApp(this);
		Globals.SetDimensions(this);
		setContentView(R.layout.select_folders);

		m_tvFolders = (TreeViewList) findViewById(R.id.m_tvFolders);
		m_tvNoPhotos = (TextView) findViewById(R.id.m_tvNoPhotos);

		m_hourglass = (HourglassView) findViewById(R.id.m_hourglass);
		m_tvFolders.setDivider(new PaintDrawable(0xA06A6A6A));
		m_tvFolders.setDividerHeight(1);

		SlideUtil.SetSoftwareLayer(m_hourglass);
		m_hourglass.SetStatus("Getting folders", false);

		// populate folders on a background thread
		new Thread(m_runnablePopulateFolders).start();

		// load ad
		AdManager.LoadAd(this, R.id.m_rlAdBottom);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Globals.SetDimensions(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// This is false until the worker thread has built the tree and the saved selection, and
		// m_folderLookup does not exist before then. Skipping keeps the previously saved folders
		// unchanged.
		if (m_foundFolders)
		{
			// save selected folders
			String folders = "";
			for (long id : m_selected)
			{
				MyFolder myFolder = m_folderLookup.get(id);
				folders += myFolder.FullPath + "|";
			}
			// Drops the trailing "|". With nothing selected the string stays empty.
			if (folders.length() >= 1)
				folders = folders.substring(0, folders.length() - 1);
			folders = folders.toLowerCase();
			SlideUtil.SetPreference(this, "photo_folders", folders);

			SlideUtil.SetPreference(this, "NeedRestart", true);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// unload ad
		AdManager.UnloadAd(this, R.id.m_rlAdBottom);
	}

	private final Runnable m_runnablePopulateFolders = new Runnable()
	{
		@Override
		public void run()
		{
			PopulateFolders();
		}
	};

	/**
	 * Runs on a worker thread. Views are touched only through UpdateDisplay.
	 */
	private void PopulateFolders()
	{
		m_treeStateManager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(m_treeStateManager);

		// Sorted order puts each parent directly before its subtree, which sequentiallyAddNextNode
		// needs. Mapping '/' to '\0' sorts "/a/b" before "/a-b", "/a.b" and "/a b", whose '-', '.'
		// and ' ' are below '/'. Without it, those would fall between "/a" and "/a/b". Paths
		// differing only in case count as one folder.
		TreeSet<String> myFolders = new TreeSet<String>(m_caseInsensitiveComparator);
		ArrayList<String> filePathLowerCase = new ArrayList<String>();
		ArrayList<String> photoFolders = new ArrayList<String>();

		long id = 0;

		ContentResolver cr = getContentResolver();
		String columns[] = new String[] { MediaStore.Images.ImageColumns.DATA };
		String orderBy = MediaStore.Images.ImageColumns._ID;
		Cursor pathCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

		while (pathCursor != null && pathCursor.moveToNext())
		{
			try
			{
				String fullPath = pathCursor.getString(0);

				if (fullPath != null)
				{
					fullPath = SlideUtil.StandardizePath(fullPath);
					int lastSlash = fullPath.lastIndexOf('/');
					// Keeps the folder part, e.g. "/sdcard/DCIM/a.jpg" becomes "/sdcard/DCIM". A
					// path without '/' throws here, and that row is skipped.
					fullPath = fullPath.substring(0, lastSlash);

					if (!myFolders.contains(fullPath))
					{
						myFolders.add(fullPath);
						photoFolders.add(fullPath);
					}

					// One entry per photo, lowercased with a trailing '/'. The slash stops "/a/b/"
					// from matching photos in "/a/bc".
					filePathLowerCase.add(fullPath.toLowerCase() + "/");
				}
			}
			catch (Exception e)
			{
				// do nothing
			}
		}

		if (pathCursor != null)
			pathCursor.close();

		// if we found nothing, just return; m_foundFolders stays false
		if (myFolders.size() < 1)
		{
			UpdateDisplay();
			return;
		}

		// Add parent folders too
		int maxDepth = 0;
		for (String fullPath : photoFolders)
		{
			// Example: "/sdcard/DCIM/Camera" has 3 slashes, so "/sdcard/DCIM" and "/sdcard" are
			// added and maxDepth becomes 3.
			int numSlashes = SlideUtil.CountOccurrences(fullPath, '/');
			numSlashes -= 1;
			maxDepth = Math.max(numSlashes + 1, maxDepth);
			while (numSlashes > 0)
			{
				fullPath = fullPath.substring(0, fullPath.lastIndexOf("/"));
				numSlashes -= 1;
				if (!myFolders.contains(fullPath))
					myFolders.add(fullPath);
			}
		}

		// create list to display to user
		Iterator<String> myFoldersIter = myFolders.iterator();

		// folders
		m_folderLookup = new Hashtable<Long, MyFolder>();
		while (myFoldersIter.hasNext())
		{
			// get folder name
			String fullPath = myFoldersIter.next();
			int numSlashes = SlideUtil.CountOccurrences(fullPath, '/');
			numSlashes -= 1;
			// A path with no '/' (e.g. "" for a photo at the root) gets no tree node.
			if (numSlashes < 0)
				continue;

			int lastSlash = fullPath.lastIndexOf("/");

			MyFolder myFolder = new MyFolder();
			myFolder.FullPath = fullPath.toLowerCase();
			myFolder.FolderName = fullPath.substring(lastSlash + 1);
			fullPath = myFolder.FullPath + "/";

			// Prefix matching counts photos in this folder and all of its subfolders.
			for (String photoPath : filePathLowerCase)
			{
				if (photoPath.startsWith(fullPath))
					myFolder.PhotoCount += 1;
			}

			m_folderLookup.put(id, myFolder);
			// Tree level is the slash count minus one. Ids run 0..id-1 without gaps, which the
			// selection loop below relies on.
			treeBuilder.sequentiallyAddNextNode(id, numSlashes);
			id += 1;
		}

		// get selected folders
		ArrayList<String> savedFolders = SlideUtil.GetPhotoFolders(this, false);
		HashSet<String> lowerCaseFolders = new HashSet<String>();
		for (String folder : savedFolders)
		{
			// Entries are compared as-is against the lowercased FullPath; onPause saves them
			// lowercased.
			lowerCaseFolders.add(folder);
		}

		// map into selected listed
		m_selected = new HashSet<Long>();
		// Every ancestor of a selected folder is expanded so it shows. Unselected folders at level
		// 2 or deeper start collapsed.
		for (long i = 0; i <= (id - 1); i++)
		{
			if (lowerCaseFolders.contains(m_folderLookup.get(i).FullPath))
			{
				m_selected.add(i);
				// make parents visible
				Long p = m_treeStateManager.getParent(i);
				while (p != null)
				{
					m_treeStateManager.expandDirectChildren(p);
					p = m_treeStateManager.getParent(p);
				}
			}
			else
			{
				// collapse extra levels
				if (m_treeStateManager.getLevel(i) >= 2)
					m_treeStateManager.collapseChildren(i);
			}
		}

		m_folderAdapter = new PhotoFolderAdapter(this, m_selected, m_treeStateManager, m_folderLookup, maxDepth);

		// We found at least 1 photo, and the selection is ready to be saved
		m_foundFolders = true;
		UpdateDisplay();
	}

	private void UpdateDisplay()
	{
		// Called from the worker thread, so the view changes are posted to the UI thread. If no
		// photos were found the adapter stays null and the "no photos" text is shown.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_tvFolders.setVisibility(m_foundFolders ? View.VISIBLE : View.GONE);
				m_tvNoPhotos.setVisibility(m_foundFolders ? View.GONE : View.VISIBLE);

				if (m_folderAdapter != null)
					m_tvFolders.setAdapter(m_folderAdapter);

				m_hourglass.setVisibility(View.GONE);
			}
		});
	}

	Comparator<String> m_caseInsensitiveComparator = new Comparator<String>()
	{
		@Override
		public int compare(String str1, String str2)
		{
			// replace '/' with '\0' before comparing
			str1 = str1.replace('/', '\0');
			str2 = str2.replace('/', '\0');
			return str1.compareToIgnoreCase(str2);
		}
	};
}
