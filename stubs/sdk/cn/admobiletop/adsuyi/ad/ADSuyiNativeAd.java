// Stand-in for the ADSuyi ad SDK's native ads: serves no ad; every load reports onAdFailed on the main thread.
package cn.admobiletop.adsuyi.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiNativeAdListener;

public class ADSuyiNativeAd {
	private ADSuyiNativeAdListener listener;

	public ADSuyiNativeAd(Activity activity) {
	}

	public void setLocalExtraParams(ADSuyiExtraParams params) {
	}

	public void setListener(ADSuyiNativeAdListener listener) {
		this.listener = listener;
	}

	public void setSceneId(String sceneId) {
	}

	public void loadAd(String posId, int count) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdFailed(new ADSuyiError(-1, "暂无广告"));
			}
		});
	}
}
