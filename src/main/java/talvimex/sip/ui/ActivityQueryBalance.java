/*
 * Shows the balance ("话费查询") screen for the stored phone number, with a native-ad list below it
 * when ads are allowed. onCreate inflates the layout, binds views in viewInit, starts the balance
 * request and then calls showAd, which loads ads only if AdTools.canShowAd permits. query sends
 * the number to CallApiService.getBalance and splits the plain-text reply into balance and
 * validity on the UI thread. The recharge button switches TabHomeActivity to its recharge tab and
 * closes this screen. The call-list row opens ActivityCallLogList.
 */
package talvimex.sip.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.admobiletop.adsuyi.ad.ADSuyiNativeAd;
import cn.admobiletop.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiAdSize;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.solreren.hidecall.R;
import cn.solreren.hidecall.models.NativeAdSampleData;
import cn.solreren.services.ApiConfig;
import cn.solreren.services.CallApiService;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;

import java.util.ArrayList;
import java.util.List;

import talvimex.sip.utils.AdTools;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityQueryBalance extends MyBaseActivity implements View.OnClickListener{
	private TextView tvNumber, tvBalance, tvValidate;
	private CallApiService mCallApiService = new CallApiService();
	/**
	 * The ad loader, adapter and refreshLayout are created only in loadAd, so they stay null when
	 * ads are not allowed.
	 */
	private ADSuyiNativeAd adSuyiNativeAd;
	private NativeAdAdapter nativeAdAdapter;
	
	private MySmartRefreshLayout refreshLayout;
	/**
	 * Passed to refreshLayout.finish by the ad listener; nothing here assigns it, so it keeps the
	 * int default 0.
	 */
	private int refreshType;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		viewInit();
		// Must follow viewInit, since query writes placeholders straight into tvBalance and
		// tvValidate.
		query();
		this.showAd();
	}
	
	/**
	 * Returns whether ads are allowed and loads them only in that case; onCreate ignores the
	 * returned value.
	 */
	private boolean showAd()
	{
		boolean show = AdTools.canShowAd();
		if(show)
		{
			loadAd();
		}
		
		return show;
	}
	
	private void loadAd()
	{
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		
		refreshLayout = (MySmartRefreshLayout) findViewById(R.id.refreshLayout);
		nativeAdAdapter = new NativeAdAdapter(this);
		recyclerView.setAdapter(nativeAdAdapter);
		
			
        adSuyiNativeAd = new ADSuyiNativeAd(ActivityQueryBalance.this);
			
        // Both ad sizes use the full screen width in pixels; the first size passes 0 as its second
        // dimension.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ADSuyiExtraParams extraParams = new ADSuyiExtraParams.Builder()
                .adSize(new ADSuyiAdSize(screenWidth, 0))
                .nativeAdMediaViewSize(new ADSuyiAdSize(screenWidth))
                .nativeAdPlayWithMute(ApiConfig.NATIVE_AD_PLAY_WITH_MUTE)
                .build();
        adSuyiNativeAd.setLocalExtraParams(extraParams);
        adSuyiNativeAd.setListener(new ADSuyiNativeAdListener() {
            @Override
            public void onAdReceive(List<ADSuyiNativeAdInfo> list) {
                
            	Log.d("ActivityQueryBalance", "onAdReceive: " + list.size());
            	// Each ADSuyiNativeAdInfo is wrapped in a NativeAdSampleData in list order and the
            	// batch is appended to the adapter. An empty list still ends the refresh with
            	// success true.
            	List<NativeAdSampleData> dataList = new ArrayList<>();
                for(int i=0;i<list.size();i++){
                	ADSuyiNativeAdInfo nativeAdInfo = list.get(i);
                    NativeAdSampleData sampleData = new NativeAdSampleData(nativeAdInfo);
                    dataList.add(sampleData);
                }
                nativeAdAdapter.addData(dataList);
                refreshLayout.finish(refreshType,true,false);
            }

            @Override
            public void onAdExpose(ADSuyiNativeAdInfo nativeAdInfo) {
                Log.d("ActivityQueryBalance", "onAdExpose: " + nativeAdInfo.hashCode());
            }

            @Override
            public void onAdClick(ADSuyiNativeAdInfo nativeAdInfo) {
                Log.d("ActivityQueryBalance", "onAdClick: " + nativeAdInfo.hashCode());
            }

            @Override
            public void onAdClose(ADSuyiNativeAdInfo nativeAdInfo) {
                Log.d("ActivityQueryBalance", "onAdClose: " + nativeAdInfo.hashCode());
                // A closed ad is removed from the adapter by its info object, as is an ad that
                // fails to render below.
                nativeAdAdapter.removeData(nativeAdInfo);
            }

            @Override
            public void onAdFailed(ADSuyiError error) {
                // The null check guards only the log line; the refresh is ended with success false
                // either way.
                if(error != null){
                	Log.d("ActivityQueryBalance", "onAdFailed: " + error.toString());
                }
                refreshLayout.finish(refreshType,false,false);
            }

            @Override
            public void onRenderFailed(ADSuyiNativeAdInfo adSuyiNativeAdInfo, ADSuyiError adSuyiError) {
            	Log.d("ActivityQueryBalance", "onRenderFailed: " + adSuyiError.toString());
            	nativeAdAdapter.removeData(adSuyiNativeAdInfo);
            }
        });
        adSuyiNativeAd.setSceneId(ApiConfig.NATIVE_AD_SCENE_ID);
        // Loading starts only after the size params, listener and scene id are set, so this
        // request's callbacks reach the listener above.
        adSuyiNativeAd.loadAd(ApiConfig.NATIVE_AD_POS_ID, ApiConfig.NATIVE_AD_COUNT);
	}
	
	@Override
	protected void viewInit()
	{
		super.viewInit();
		showBackButton();//显示返回按钮
		setMyTitle("话费查询");
		this.tvNumber = (TextView) findViewById(R.id.tv_number);
		// The displayed number comes from CallBackPreferencesWrapper, the same source query sends
		// to the server.
		this.tvNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		this.tvBalance = (TextView) findViewById(R.id.tv_balance);
		this.tvValidate = (TextView) findViewById(R.id.tv_validate);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		findViewById(R.id.layout_call_list).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_recharge:
			// If there is no TabHomeActivity instance, no tab is switched, but this screen still
			// finishes.
			if(TabHomeActivity.getInstance() != null)
			{
				TabHomeActivity.getInstance().selectRechargesTab();
			}
			finish();
			break;
		case R.id.layout_call_list:
			Intent intent = new Intent(this, ActivityCallLogList.class);
			startActivity(intent);
			break;
		}
		
	}
	
	private void query()
	{
		// The "正在查询..." placeholders stay until the callback replaces them.
		tvBalance.setText("正在查询...");
		tvValidate.setText("正在查询...");
		this.mCallApiService.getBalance(CallBackPreferencesWrapper.getInstance().getPhoneNumber(),
				"y",
				new HttpThirdApiResponseCallback() {

			@Override
			public void apiResponse(String apiUrl, final String result)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						// A null or empty reply per StringTools.isNull shows "网络错误" and clears the
						// validity field.
						if(StringTools.isNull(result)){
							tvBalance.setText("网络错误");
							tvValidate.setText("");
						}else{
							// A comma at index above 0 splits the reply: "12.50,abc" is cut at the
							// comma by StringTools.getValue into balance and validity text. A
							// reply with no comma, or one starting with it such as ",abc", is
							// shown whole as the balance.
							if(result.indexOf(",") > 0){
								String balance = StringTools.getValue(result, "", ",");
								String vailDate = StringTools.getValue(result, ",", "");
								tvBalance.setText(balance);
								tvValidate.setText(vailDate);
							}else{
								tvBalance.setText(result);
								tvValidate.setText("");
							}
						}
					}
				});
			}
			
			@Override
			public void apiResponse(String apiUrl, ReturnData returnData)
			{
			}
		});
		
	}

}
