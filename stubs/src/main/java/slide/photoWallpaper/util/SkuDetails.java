// Stand-in for the app store's billing service: it always answers unpaid (see IabHelper).
package slide.photoWallpaper.util;

public class SkuDetails {
	private String m_price;

	public SkuDetails(String price) {
		m_price = price;
	}

	public String getPrice() {
		return m_price;
	}
}
