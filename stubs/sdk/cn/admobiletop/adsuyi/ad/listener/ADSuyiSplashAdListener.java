// Stand-in for the ADSuyi ad SDK's splash ad listener (the stand-in only ever calls onAdFailed).
package cn.admobiletop.adsuyi.ad.listener;

import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiSplashAdListener {
	void onADTick(long millisLeft);

	void onAdSkip(ADSuyiAdInfo adInfo);

	void onAdReceive(ADSuyiAdInfo adInfo);

	void onAdExpose(ADSuyiAdInfo adInfo);

	void onAdClick(ADSuyiAdInfo adInfo);

	void onAdClose(ADSuyiAdInfo adInfo);

	void onAdFailed(ADSuyiError error);
}
