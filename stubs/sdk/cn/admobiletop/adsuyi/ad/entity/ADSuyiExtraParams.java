// Stand-in for the ADSuyi ad SDK's extra load parameters: holds what the app sets; the stand-in serves no ad.
package cn.admobiletop.adsuyi.ad.entity;

public class ADSuyiExtraParams {
	private ADSuyiAdSize adSize;
	private ADSuyiAdSize nativeAdMediaViewSize;
	private boolean nativeAdPlayWithMute;

	private ADSuyiExtraParams() {
	}

	public static class Builder {
		private final ADSuyiExtraParams params = new ADSuyiExtraParams();

		public Builder adSize(ADSuyiAdSize size) {
			params.adSize = size;
			return this;
		}

		public Builder nativeAdMediaViewSize(ADSuyiAdSize size) {
			params.nativeAdMediaViewSize = size;
			return this;
		}

		public Builder nativeAdPlayWithMute(boolean mute) {
			params.nativeAdPlayWithMute = mute;
			return this;
		}

		public ADSuyiExtraParams build() {
			return params;
		}
	}
}
