// Stand-in for the WeChat open SDK's constants: the type of a payment's answer.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
