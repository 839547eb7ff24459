// Stand-in for the ADSuyi ad SDK's native ad listener (the stand-in only ever calls onAdFailed).
package cn.admobiletop.adsuyi.ad.listener;

import java.util.List;

import cn.admobiletop.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiNativeAdListener {
	void onAdReceive(List<ADSuyiNativeAdInfo> list);

	void onAdExpose(ADSuyiNativeAdInfo adInfo);

	void onAdClick(ADSuyiNativeAdInfo adInfo);

	void onAdClose(ADSuyiNativeAdInfo adInfo);

	void onAdFailed(ADSuyiError error);

	void onRenderFailed(ADSuyiNativeAdInfo adInfo, ADSuyiError error);
}
