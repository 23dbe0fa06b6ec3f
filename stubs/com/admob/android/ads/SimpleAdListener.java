// Stand-in for the ad SDK's do-nothing listener: there is no ad service here.
package com.admob.android.ads;

public class SimpleAdListener implements AdListener {
	public void onFailedToReceiveAd(AdView adView) {
	}

	public void onFailedToReceiveRefreshedAd(AdView adView) {
	}

	public void onReceiveAd(AdView adView) {
	}

	public void onReceiveRefreshedAd(AdView adView) {
	}
}
