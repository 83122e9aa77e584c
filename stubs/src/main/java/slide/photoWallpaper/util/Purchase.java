// Stand-in for the app store's billing service: it always answers unpaid (see IabHelper).
package slide.photoWallpaper.util;

public class Purchase {
	private String m_sku;

	public Purchase(String sku) {
		m_sku = sku;
	}

	public String getSku() {
		return m_sku;
	}
}
