package slide.fx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.HashSet;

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
		HashSet<String> groups = new HashSet<String>();
		for (int i = 0; i < lines.length; i++) {
			MyFilter filter = MyFilter.FiltersOrdered.get(i);
			// every field read in order, "null" as none; names unique, as the wallpaper looks them up
			assertEquals(lines[i].replaceAll("(?<=\\|)null(?=\\||$)", ""), filter.toString());
			assertSame(filter, MyFilter.Filters.get(filter.Name));
			// one attribute each, the one its group's screen and the wallpaper take from it
			int column = MyFilter.IsColorFilter(filter.Group) ? 2 : MyFilter.IsEffectFilter(filter.Group) ? 3
				: filter.Group.equals("Vignette") ? 7 : filter.Group.equals("Frame") ? 9 : -1;
			String[] fields = lines[i].split("\\|");
			groups.add(filter.Group);
			for (int k = 2; k < 12; k++)
				assertEquals(lines[i], k == column, !fields[k].equals("null"));
		}
		// every group the settings screen offers
		assertEquals(new HashSet<String>(Arrays.asList("Vintage", "Lomo", "Cinematic", "Funky", "Mirror", "Distort", "Tilt-shift", "Vignette", "Frame")), groups);
	}

	@Test
	public void CompareAndColorSplit() {
		MyFilter bw = MyFilter.StringToFilter("Cinematic|B&W|bw|null|null|null|null|null|null|null|null|null");
		MyFilter other = bw.Clone();
		other.Group = "Funky";
		other.Name = "Grey";
		assertTrue(MyFilter.CompareFilters(bw, other));
		// the wallpaper tells "no effect picked" by the text of an empty filter
		assertNotEquals(new MyFilter("", "").toString(), other.toString());
		other.P_Vignette = "vig heavy";
		assertFalse(MyFilter.CompareFilters(bw, other));
		assertTrue(MyFilter.CompareFilters(bw, other, "Cinematic"));
		assertFalse(MyFilter.CompareFilters(bw, other, "Vignette"));

		ColorSplit split = MyFilter.StringToFilter("Vintage|Faded|faded,12,0.85,90|null|null|null|null|null|null|null|null|null").GetColorSplit();
		assertEquals("faded", split.Color);
		assertArrayEquals(new float[] { 12, 0.85f, 90 }, split.Values, 0);
		assertArrayEquals(new float[] { 0, 1, 0 }, bw.GetColorSplit().Values, 0);
		assertNull(MyFilter.StringToFilter("Frame|Thin|null|null|null|null|null|null|null|thin white|null").P_Frame);
	}
}
