// Stand-in for the WeChat open SDK's request base; the app receives none (see WXAPIFactory).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
