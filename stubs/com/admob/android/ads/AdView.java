// Stand-in for the ad SDK's banner: there is no ad server here, so every request fails. It tells
// its listener so once when attached to a window, then once every request interval while attached.
package com.admob.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private int			m_nPrimaryTextColor;
	private int			m_nSecondaryTextColor;
	private String		m_strKeywords;
	private int			m_nRequestInterval;
	private AdListener	m_pAdListener;

	private final Runnable m_pRefresh = new Runnable() {
		public void run() {
			if (m_pAdListener != null)
				m_pAdListener.onFailedToReceiveRefreshedAd(AdView.this);
			scheduleRefresh();
		}
	};

	public AdView(Context context) {
		super(context);
	}

	public void setPrimaryTextColor(int color) {
		m_nPrimaryTextColor = color;
	}

	public void setSecondaryTextColor(int color) {
		m_nSecondaryTextColor = color;
	}

	public void setKeywords(String keywords) {
		m_strKeywords = keywords;
	}

	// seconds between requests; 0 or less requests once
	public void setRequestInterval(int seconds) {
		m_nRequestInterval = seconds;
	}

	public void setAdListener(AdListener listener) {
		m_pAdListener = listener;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (m_pAdListener != null)
			m_pAdListener.onFailedToReceiveAd(this);
		scheduleRefresh();
	}

	protected void onDetachedFromWindow() {
		removeCallbacks(m_pRefresh);
		super.onDetachedFromWindow();
	}

	private void scheduleRefresh() {
		if (m_nRequestInterval > 0)
			postDelayed(m_pRefresh, m_nRequestInterval * 1000L);
	}
}
