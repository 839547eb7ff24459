// Stand-in for the ADSuyi ad SDK's native ad info: never handed out, since the stand-in serves no ad.
package cn.admobiletop.adsuyi.ad.data;

public interface ADSuyiNativeAdInfo extends ADSuyiAdInfo {
}
