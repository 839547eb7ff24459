/*
 * Holds the one ad object given at construction and hands it back unchanged. Nothing checks the
 * reference, so it may be null.
 */
package cn.solreren.hidecall.models;

import cn.admobiletop.adsuyi.ad.data.ADSuyiNativeAdInfo;

/**
 * One row of the native ad list: wraps one ad of the SDK.
 */
public class NativeAdSampleData
{
	private ADSuyiNativeAdInfo nativeAdInfo;

	public NativeAdSampleData(ADSuyiNativeAdInfo nativeAdInfo)
	{
		this.nativeAdInfo = nativeAdInfo;
	}

	public ADSuyiNativeAdInfo getNativeAdInfo()
	{
		return nativeAdInfo;
	}
}
