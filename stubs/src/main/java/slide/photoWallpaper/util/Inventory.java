// Stand-in for the app store's billing service: it always answers unpaid (see IabHelper).
package slide.photoWallpaper.util;

import java.util.HashMap;

public class Inventory {
	private HashMap<String, SkuDetails> m_skuMap = new HashMap<String, SkuDetails>();
	private HashMap<String, Purchase> m_purchaseMap = new HashMap<String, Purchase>();

	public boolean hasDetails(String sku) {
		return m_skuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return m_skuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return m_purchaseMap.containsKey(sku);
	}

	void addSkuDetails(String sku, SkuDetails details) {
		m_skuMap.put(sku, details);
	}

	void addPurchase(Purchase purchase) {
		m_purchaseMap.put(purchase.getSku(), purchase);
	}
}
