// Stand-in for the app store's billing service: it always answers unpaid (see IabHelper).
package slide.photoWallpaper.util;

public class IabResult {
	public static final int OK = 0;
	public static final int UNAVAILABLE = 3;

	private int m_response;
	private String m_message;

	public IabResult(int response, String message) {
		m_response = response;
		m_message = message;
	}

	public boolean isSuccess() {
		return m_response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + m_message + " (response " + m_response + ")";
	}
}
