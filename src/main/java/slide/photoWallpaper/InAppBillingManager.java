/*
 * Keeps in-app billing state in static fields shared across activities. Init creates the helper,
 * restores the cached unlock flag, builds the SKU list and starts setup. When setup completes, an
 * inventory query runs whose listener unlocks premium and bought packs in preferences and records
 * prices for unbought packs. LaunchPurchase starts a purchase with request code 200; its result
 * must be passed to handleActivityResult so the purchase listener can persist the unlock. Init has
 * to run before any purchase. The full version is also granted by a promo-code preference, the
 * market flag, or a matching unlocker package.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import slide.photoWallpaper.util.IabHelper;
import slide.photoWallpaper.util.IabResult;
import slide.photoWallpaper.util.Inventory;
import slide.photoWallpaper.util.Purchase;
import slide.photoWallpaper.util.SkuDetails;
import slide.store.MyPack;
import slide.store.PackManager;

public class InAppBillingManager {
	
	private static IabHelper mHelper;
	private static Activity m_activity;
	private static String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART1";

	public static void Init(Activity activity) {
		Log.d("iab", "*** IABSTART ***");
		m_activity = activity;
        // The key is assembled from pieces before the helper is built with it.
        base64EncodedPublicKey += "YOUR_BASE64_PUBLIC_KEY_PART2";
        base64EncodedPublicKey += "YOUR_BASE64_PUBLIC_KEY_PART3";
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        // The cached flag is read first, so the unlock state is known before the asynchronous
        // query returns.
        Globals.HasUnlockedFull = SlideUtil.GetPreference(activity, "HasUnlockedFull", false);
        Log.d("iab", "HasUnlockedFull = "+Globals.HasUnlockedFull);
        
        // build the list of sku's
        m_skus = new ArrayList<String>();
        // SKU order: premium, then the legacy pack, then every pack in PackManager order.
        m_skus.add(Globals.SKU_PREMIUM);
        m_skus.add(Globals.SKU_XMAS_LEGACY); // legacy christmas pack
        for (MyPack pack : PackManager.PacksOrdered) { // other packs
        	m_skus.add(pack.Sku);
        }
        
    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    		public void onIabSetupFinished(IabResult result) {
    			try {
	    			if (!result.isSuccess()) {
						Log.d("iab", "Problem connecting IAB: " + result);
					} else {
						Log.d("iab", "Connected IAB");
					}
					Log.d("iab", "Querying inventory.");
					// The inventory query is issued whether or not setup succeeded; exceptions
					// from it are logged.
					mHelper.queryInventoryAsync(true, m_skus, new ArrayList<String>(), mGotInventoryListener);
    			} catch (Exception ex) { 
    				SlideUtil.LogException("iab", "onQueryInventoryFinished", ex);
    			}
    		}
    	});
        // These are OR-ed in, so they can grant the full version but never revoke an existing
        // unlock.
        Globals.HasUnlockedFull |= SlideUtil.GetPreference(activity, "UsedPromoCode", false); 
        Globals.HasUnlockedFull |= Globals.IsAmazonMarket;
        CheckFullVersionIfMissing(activity);
	}
	
	public static void Destroy() {
		Log.d("iab", "*** IABSTOP ***");
    	try {
			if (mHelper != null) mHelper.dispose();
			// With the helper cleared, handleActivityResult returns false until Init runs again.
			mHelper = null;
		} catch (Exception ex) {}
	}
	
	public static void LaunchPurchase(Activity activity, String sku) {
		try {
			Log.d("iab", "LaunchPurchase: " + sku);
			SlideUtil.AnalyticsRecordEvent("Buy_"+sku);
			// Updated so the success toasts and preferences use the activity that started the
			// purchase.
			m_activity = activity;
			mHelper.launchPurchaseFlow(activity, sku, 200, mPurchaseFinishedListener);
		} catch (Exception ex) {
			Log.d("iab", SlideUtil.Stack2String(ex));
			// Any failure, for example a null helper before Init or after Destroy, falls back to
			// the unlocker screen.
			SlideUtil.GoToUnlocker(activity);
		}
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    	// Returning false tells the caller the result was not consumed here.
    	if (mHelper == null) return false;
		Log.d("iab", "onActivityResult("+requestCode+","+resultCode+","+data);
		return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
	
	// *************************************
	// ************ Internal Methods ********
	// **************************************
	private static ArrayList<String> m_skus;
	
	static void PurchasePremiumSuccess() {
		Log.d("iab", "Purchase premium successful");
		Globals.HasUnlockedFull = true;
		// Persisted so that the next Init's preference read restores the unlock.
		SlideUtil.SetPreference(m_activity, "HasUnlockedFull", true);
		try {
			Toast.makeText(m_activity, R.string.purchase_success, Toast.LENGTH_LONG).show();
		} catch (Exception ex) {}
	}

	static void PurchasePackSuccess(String sku) {
		Log.d("iab", "Purchase pack successful: "+sku);
		// Pack unlocks are stored as "UnlockedPack_" plus the SKU.
		SlideUtil.SetPreference(m_activity, "UnlockedPack_"+sku, true);
		try {
			Toast.makeText(m_activity, R.string.purchase_pack_success, Toast.LENGTH_LONG).show();
		} catch (Exception ex) {}
	}
	
	// *************************************
	// ************ Listeners ********
	// **************************************
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			try {
		    	Log.d("iab", "Query inventory finished.");
		        // Is it a failure?
		        if (result.isFailure()) {
		        	Log.d("iab", "Failed to query inventory: " + result);
		    		return;
		    	}
		    	Log.d("iab", "Query inventory was successful.");
		    	
		        for (String sku : m_skus) { // go through all possible SKU's
		        	// SKUs without details are skipped entirely.
		        	if (inventory.hasDetails(sku)) {
		        		SkuDetails skuDetails = inventory.getSkuDetails(sku);
		        		Log.d("iab", sku + "," + skuDetails.getPrice() + "," + inventory.hasPurchase(sku));
						if (sku.equals(Globals.SKU_PREMIUM) && inventory.hasPurchase(sku)) {
							Log.d("iab", "premium in inventory -> unlock");
							Globals.HasUnlockedFull = true;
							SlideUtil.SetPreference(m_activity, "HasUnlockedFull", true);
						} else if (sku.startsWith("pack_") && PackManager.Packs.containsKey(sku) && !inventory.hasPurchase(sku)) {
							PackManager.Packs.get(sku).Price = skuDetails.getPrice();
						} else if (sku.equals(Globals.SKU_XMAS_LEGACY) && inventory.hasPurchase(sku)) {
							Log.d("iab", sku + " in inventory -> unlock");
							// The legacy SKU unlocks under the fixed pack name "pack_bg_xmas", not
							// under its own SKU.
							SlideUtil.SetPreference(m_activity, "UnlockedPack_pack_bg_xmas", true);
						} else if (inventory.hasPurchase(sku) && PackManager.Packs.containsKey(sku)) {
							Log.d("iab", sku + " in inventory -> unlock");
							SlideUtil.SetPreference(m_activity, "UnlockedPack_"+sku, true);
						}
		        	}
		        }
			} catch (Exception ex) { 
				Log.d("iab", SlideUtil.Stack2String(ex));  
			}
	    }
	};
	
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	// A result with no purchase or SKU returns before anything is logged.
        	if (purchase == null || purchase.getSku() == null) return;
        	String sku = purchase.getSku(); 
            Log.d("iab", "Purchase finished: " + result + ", purchase: " + sku);
            if (result.isSuccess()) {
            	if (sku.equals(Globals.SKU_PREMIUM)) {
            		PurchasePremiumSuccess();
            	} else if (PackManager.Packs.containsKey(sku)) {
            		PurchasePackSuccess(sku);
            	}
            } else {
                Log.d("iab", "Purchase failed.");
            }
        }
    };
    
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("iab", "Consumption finished. Purchase: " + purchase.getSku() + ", result: " + result.isSuccess());
			result.isSuccess();
		}
		
	};
	
	public static void CheckFullVersionIfMissing(Activity activity) {
		// Skips the package lookup once unlocked by any route.
		if (Globals.HasUnlockedFull) return; // no need to check
		if (IsFullVersionInstalled(activity)) {
			Globals.HasUnlockedFull = true;
			// The toast appears only the first time an unlocker grants access.
			if (!SlideUtil.GetPreference(activity, "ShownUnlockedFromUnlocker", false)) {
				Toast.makeText(activity, SlideUtil.GetString(activity, R.string.purchase_success), Toast.LENGTH_LONG).show();
				SlideUtil.SetPreference(activity, "ShownUnlockedFromUnlocker", true); 
			}
		}
	}
	
	public static boolean IsFullVersionInstalled(Activity activity) {
		try {
			PackageManager pm = activity.getPackageManager();
			// Requires an unlocker package signed with the same certificate as this app; if the
			// package is absent, the result is not a match.
			if (pm.checkSignatures(activity.getPackageName(), "slide.photoWallpaper.unlocker") != PackageManager.SIGNATURE_MATCH) {
				return false;
			}
			PackageInfo pinfo = pm.getPackageInfo("slide.photoWallpaper.unlocker", 0);
			Resources res = pm.getResourcesForApplication(pinfo.applicationInfo);
		    // Reads four strings from the unlocker's resources using this app's resource IDs,
		    // trims three of them, and combines them as sA/2 + 3·sB + 2·sC − sD. The result must
		    // equal this app's "large" string parsed as a long. A failed lookup or parse is caught
		    // below and returns false.
		    String sA = res.getString(R.bool.ga_autoActivityTracking).substring(0, 4);
		    String sB = res.getString(R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent).substring(3);
		    String sC = res.getString(R.bool.abc_allow_stacked_button_bar).substring(1);
		    String sD = res.getString(R.bool.abc_config_actionMenuItemAllCaps);
		    long key = Long.parseLong(sA) / 2L + Long.parseLong(sB) * 3L + Long.parseLong(sC) * 2L - Long.parseLong(sD);
		    long verificationKey = Long.parseLong(activity.getResources().getString(R.string.large));
		    Log.d("iab", "" + (key == verificationKey));
		    return (key == verificationKey);
		} catch (Exception ex) {	
			return false;
		}
	}
	
}
