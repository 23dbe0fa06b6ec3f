// Stand-in for the ad SDK's listener type: there is no ad service here.
package com.admob.android.ads;

public interface AdListener {
	void onFailedToReceiveAd(AdView adView);
	void onFailedToReceiveRefreshedAd(AdView adView);
	void onReceiveAd(AdView adView);
	void onReceiveRefreshedAd(AdView adView);
}
