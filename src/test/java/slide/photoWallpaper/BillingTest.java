package slide.photoWallpaper;

import static org.junit.Assert.*;

import android.app.Activity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import slide.photoWallpaper.util.IabHelper;
import slide.store.MyPack;
import slide.store.PackManager;

/** The rules under the store and the full version: the inventory query at start. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@After
	public void TearDown() {
		IabHelper.TestOwnedSkus.clear();
		Globals.HasUnlockedFull = false;
	}

	@Test
	public void InventoryQuery() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SlideUtil.InitFX(a);
		MyPack summer = PackManager.Packs.get("pack_bg_summer"), xmas = PackManager.Packs.get("pack_bg_xmas");

		// nothing owned: all locked, the pack's price comes from the store
		summer.Price = null;
		InAppBillingManager.Init(a);
		assertEquals(IabHelper.PRICE, summer.Price);
		assertFalse(Globals.HasUnlockedFull || summer.IsOwned(a) || xmas.IsOwned(a));

		// the legacy christmas sku owns the christmas pack only
		IabHelper.TestOwnedSkus.add(Globals.SKU_XMAS_LEGACY);
		InAppBillingManager.Init(a);
		assertTrue(xmas.IsOwned(a));
		assertFalse(Globals.HasUnlockedFull || summer.IsOwned(a));

		// premium unlocks the full version, an owned pack is owned
		IabHelper.TestOwnedSkus.addAll(Arrays.asList(Globals.SKU_PREMIUM, summer.Sku));
		InAppBillingManager.Init(a);
		assertTrue(Globals.HasUnlockedFull && SlideUtil.GetPreference(a, "HasUnlockedFull", false));
		assertTrue(summer.IsOwned(a));

		// the stored unlock counts before the store answers
		IabHelper.TestOwnedSkus.clear();
		Globals.HasUnlockedFull = false;
		InAppBillingManager.Init(a);
		assertTrue(Globals.HasUnlockedFull);
	}
}
