/*
 * Checks that every line of the filters resource parses into MyFilter.FiltersOrdered in order, and
 * that the by-name map finds each filter. Also covers filter comparison, optionally limited to a
 * group, copying of attributes, and the colour split of a black-and-white filter.
 */
package slide.fx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import slide.photoWallpaper.R;
import slide.photoWallpaper.SlideUtil;

@RunWith(RobolectricTestRunner.class)
public class MyFilterTest {
	@Test
	public void FiltersFileParses() {
		Application app = RuntimeEnvironment.getApplication();
		SlideUtil.InitFX(app);
		String[] lines = SlideUtil.GetText(app, R.raw.filters).split("\n");
		assertEquals(lines.length, MyFilter.FiltersOrdered.size());
		for (int i = 0; i < lines.length; i++) {
			MyFilter filter = MyFilter.FiltersOrdered.get(i);
			// every field read in order, "null" as none; names unique, as the wallpaper looks them up
			assertEquals(lines[i].replaceAll("(?<=\\|)null(?=\\||$)", ""), filter.toString());
			// assertSame fails if a later filter with the same name replaced an earlier one in the
			// map.
			assertSame(filter, MyFilter.Filters.get(filter.Name));
		}
	}

	@Test
	public void CompareAndColorSplit() {
		// Twelve pipe-separated fields; Group and Name are changed below, so the first comparison
		// ignores those two.
		MyFilter bw = MyFilter.StringToFilter("Cinematic|B&W|bw|null|null|null|null|null|null|null|null|null");
		MyFilter other = bw.Clone();
		other.Group = "Funky";
		other.Name = "Grey";
		assertTrue(MyFilter.CompareFilters(bw, other));
		// the wallpaper tells "no effect picked" by the text of an empty filter
		assertNotEquals(new MyFilter("", "").toString(), other.toString());
		other.P_Vignette = "vig heavy";
		assertFalse(MyFilter.CompareFilters(bw, other));
		// With "Cinematic" passed, the differing vignette no longer makes the comparison fail;
		// with "Vignette" it still does.
		assertTrue(MyFilter.CompareFilters(bw, other, "Cinematic"));
		assertFalse(MyFilter.CompareFilters(bw, other, "Vignette"));
		// copying the attributes takes the collage too
		MyFilter collage = bw.Clone();
		collage.P_Collage = "grid";
		other.CopyAttributes(collage);
		assertTrue(MyFilter.CompareFilters(collage, other));

		assertArrayEquals(new float[] { 0, 1, 0 }, bw.GetColorSplit().Values, 0);
		// This line has only eleven fields, and its P_Frame comes out null.
		assertNull(MyFilter.StringToFilter("Frame|Thin|null|null|null|null|null|null|null|thin white|null").P_Frame);
	}
}
