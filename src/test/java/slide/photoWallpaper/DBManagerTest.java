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
		DBManager.SelectPhotos(m_app, new ArrayList<Integer>());
		assertTrue(DBManager.GetSelectedPhotos(m_app).isEmpty());
	}

	/** Effects are listed and reset per group, only for the groups named. */
	@Test
	public void SelectedFX() {
		DBManager.SelectFX(m_app, "Vintage", "Kodak's");
		DBManager.SelectFX(m_app, "Lomo", "Cross");
		DBManager.SelectFX(m_app, "Frame", "Polaroid");
		assertEquals(Arrays.asList("Kodak's", "Cross"), DBManager.GetSelectedFX(m_app, "Vintage`Lomo`Cinematic`Funky"));
		assertEquals(Arrays.asList("Polaroid"), DBManager.GetSelectedFX(m_app, "Frame"));
		DBManager.ResetFXGroups(m_app, "Vintage`Cinematic");
		assertEquals(Arrays.asList("Cross"), DBManager.GetSelectedFX(m_app, "Vintage`Lomo`Cinematic`Funky"));
		assertEquals(Arrays.asList("Polaroid"), DBManager.GetSelectedFX(m_app, "Frame"));
	}
}
