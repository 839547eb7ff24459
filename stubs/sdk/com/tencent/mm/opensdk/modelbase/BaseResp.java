// Stand-in for the WeChat open SDK's response base: the answer WeChat returns, 0 in errCode when it
// succeeded, and its type, which tells a payment's answer.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
