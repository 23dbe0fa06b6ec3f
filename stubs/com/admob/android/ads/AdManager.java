// Stand-in for the ad SDK's settings: it keeps the test devices and serves no ads.
package com.admob.android.ads;

public class AdManager {
	private static String[] m_aryTestDevices;

	public static void setTestDevices(String[] testDevices) {
		m_aryTestDevices = testDevices;
	}
}
