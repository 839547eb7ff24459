/*
 * Receives the intent WeChat starts after a payment, passes it to the WeChat API object for
 * decoding and then closes itself. The API reports back through onReq and onResp. Only pay
 * responses are acted on: they always give a toast, and a success also gives an EventBus post.
 */
package cn.solreren.hidecall.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.solreren.hidecall.R;
import cn.solreren.services.DataChangeEvent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * WeChat returns a payment's result here. A success is posted as DataChangeEvent
 * "wx_pay_success", on which the recharge and pay screens close.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes from the stored preference, so it must be saved before WeChat returns
		// here. handleIntent decodes the intent and calls onReq or onResp on this handler.
		WXAPIFactory.createWXAPI(this, CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				CallBackPreferencesWrapper.PREF_WX_APP_ID)).handleIntent(getIntent(), this);
		// No layout is ever set; the activity exists only to receive the result and closes at
		// once.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Only errCode 0 counts as success. Every other code goes to the failure toast, which
			// formats errStr into its message.
			if (resp.errCode == 0) {
				Toast.makeText(this, R.string.wx_pay_success, Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new DataChangeEvent("wx_pay_success"));
			} else {
				Toast.makeText(this, getString(R.string.wx_pay_fail, resp.errStr), Toast.LENGTH_LONG).show();
			}
		}
	}
}
