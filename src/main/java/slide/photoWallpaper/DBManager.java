/*
 * Keeps two selections in SQLite: chosen effects as group and name rows, and chosen photos as a
 * set of media ids. Every method opens the database through the DatabaseHelper singleton, which is
 * built on the application context and lasts until Close. Effect lookups and resets take several
 * groups at once, joined with '`', and turn them into one SQL IN list with a placeholder per
 * group. The photo selection is always rewritten as a whole inside one transaction.
 */
package slide.photoWallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The selected effects (by group and name) and the selected photos (media ids).
 */
public class DBManager
{
	/**
	 * Holds the single open-helper instance; Get and Close are synchronized on the class, so
	 * threads share one connection.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		private static DatabaseHelper m_instance;

		private DatabaseHelper(Context context)
		{
			super(context, "slideshow.db", null, 1);
		}

		public static synchronized SQLiteDatabase Get(Context context)
		{
			// The application context is used so that the helper does not keep a reference to
			// whichever activity called first.
			if (m_instance == null)
				m_instance = new DatabaseHelper(context.getApplicationContext());
			return m_instance.getWritableDatabase();
		}

		public static synchronized void Close()
		{
			if (m_instance != null)
				m_instance.close();
			// Clearing the instance lets a later Get build a fresh helper and reopen the database.
			m_instance = null;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// selected_fx has no key, so the same group and name can be stored more than once; row
			// order is the order of insertion.
			db.execSQL("CREATE TABLE selected_fx (fx_group TEXT NOT NULL, fx_name TEXT NOT NULL)");
			// photo_id is the primary key, so each id is stored at most once.
			db.execSQL("CREATE TABLE selected_photos (photo_id INTEGER PRIMARY KEY)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	/**
	 * groups is joined with '`', e.g. "Vintage`Lomo".
	 */
	public static ArrayList<String> GetSelectedFX(Context context, String groups)
	{
		String[] args = groups.split("`");
		ArrayList<String> names = new ArrayList<String>();
		// Sorting by the implicit rowid returns names in the order SelectFX inserted them. For
		// example, "Vintage`Lomo" gives arguments Vintage and Lomo and the clause IN (?,?).
		Cursor cursor = DatabaseHelper.Get(context).rawQuery("SELECT fx_name FROM selected_fx WHERE fx_group IN (" + Placeholders(args.length) + ") ORDER BY rowid", args);
		while (cursor.moveToNext())
			names.add(cursor.getString(0));
		cursor.close();
		return names;
	}

	public static void ResetFXGroups(Context context, String groups)
	{
		String[] args = groups.split("`");
		DatabaseHelper.Get(context).delete("selected_fx", "fx_group IN (" + Placeholders(args.length) + ")", args);
	}

	public static void SelectFX(Context context, String group, String name)
	{
		ContentValues values = new ContentValues();
		values.put("fx_group", group);
		values.put("fx_name", name);
		// Appends a row without checking for an existing one.
		DatabaseHelper.Get(context).insert("selected_fx", null, values);
	}

	public static HashSet<Integer> GetSelectedPhotos(Context context)
	{
		HashSet<Integer> ids = new HashSet<Integer>();
		// A HashSet drops any order; callers get membership only.
		Cursor cursor = DatabaseHelper.Get(context).rawQuery("SELECT photo_id FROM selected_photos", null);
		while (cursor.moveToNext())
			ids.add(cursor.getInt(0));
		cursor.close();
		return ids;
	}

	/**
	 * Replaces the whole selection.
	 */
	public static void SelectPhotos(Context context, ArrayList<Integer> photoIDs)
	{
		SQLiteDatabase db = DatabaseHelper.Get(context);
		// The delete and the inserts commit together; if any of them throws, endTransaction rolls
		// back without success and the old selection stays.
		db.beginTransaction();
		try
		{
			db.delete("selected_photos", null, null);
			// One ContentValues is reused, and put replaces photo_id on each pass.
			ContentValues values = new ContentValues();
			for (int id : photoIDs)
			{
				values.put("photo_id", id);
				// CONFLICT_IGNORE makes a repeated id in photoIDs skip its insert instead of
				// failing the transaction.
				db.insertWithOnConflict("selected_photos", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	private static String Placeholders(int count)
	{
		// Builds count placeholders joined by commas: 1 gives "?", 3 gives "?,?,?".
		StringBuilder sb = new StringBuilder("?");
		for (int i = 1; i < count; i++)
			sb.append(",?");
		return sb.toString();
	}
}
