/*
 * Checks that DBManager.SelectPhotos replaces the stored selection rather than adding to it. It
 * also checks that an empty list clears the selection, using a fresh database for each test.
 */
package slide.photoWallpaper;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	final Application m_app = RuntimeEnvironment.getApplication();

	@Before
	public void SetUp() {
		DBManager.DatabaseHelper.Close(); // the helper is static: a fresh database per test
	}

	/** SelectPhotos replaces the whole set. */
	@Test
	public void SelectedPhotos() {
		DBManager.SelectPhotos(m_app, new ArrayList<>(Arrays.asList(1, 2, 3)));
		DBManager.SelectPhotos(m_app, new ArrayList<>(Arrays.asList(3, 4)));
		assertEquals(new HashSet<>(Arrays.asList(3, 4)), DBManager.GetSelectedPhotos(m_app));
		// An empty list leaves no photos selected.
		DBManager.SelectPhotos(m_app, new ArrayList<Integer>());
		assertTrue(DBManager.GetSelectedPhotos(m_app).isEmpty());
	}
}
