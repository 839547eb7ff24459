/*
 * Runs the splash screen: a background thread seeds the local database when a preference flag says
 * it has not been done, then decides whether to show a splash ad. Every route ends by sending
 * INIT_SUCCESS to mHandler, which opens TabHomeActivity and finishes this screen. Routes include
 * an ad closing or failing, no ad being allowed, the first-run protocol being accepted, or the
 * permission result. On first run the thread skips the ad step entirely, so only the protocol
 * dialog built in onCreate can move the user on. The user-ad-time and ad-config preferences
 * written here are read elsewhere through the same preferences wrapper.
 */
package talvimex.sip.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.admobiletop.adsuyi.ad.ADSuyiSplashAd;
import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiAdSize;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.solreren.hidecall.R;
import cn.solreren.services.ApiConfig;
import cn.solreren.services.CallApiService;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;
import cn.solreren.services.TimeTools;

import com.google.gson.JsonObject;

import talvimex.sip.db.DBAdapter;
import talvimex.sip.utils.AdTools;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityLauncher extends Activity {


    private CallApiService mCallApiService = new CallApiService();

    private FrameLayout flContainer;
    private TextView skipView;

    private final int INIT_SUCCESS = 0;
    private final int INIT_ERROR = 1;
    private ADSuyiSplashAd adSuyiSplashAd;

    /**
     * Created in a field initializer on the UI thread, so it is bound to the main looper;
     * background callbacks can post to it safely. INIT_SUCCESS copies the launch intent's data URI
     * onto the home intent and then finishes, so Back does not return to the splash screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case INIT_SUCCESS:
                    Intent it = new Intent(ActivityLauncher.this, TabHomeActivity.class);
                    it.setData(getIntent().getData());
                    startActivity(it);
                    finish();
                    break;
                case INIT_ERROR:
                    Toast.makeText(ActivityLauncher.this, "初始化失败！", Toast.LENGTH_LONG).show();
                    finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        flContainer = (FrameLayout) this.findViewById(R.id.flContainer);
        skipView = (TextView) findViewById(R.id.tvSkip);

        // Database seeding and preference reads run off the UI thread. Anything that touches
        // views, such as showAd building the ad container, is posted back with runOnUiThread.
        new Thread("init") {
            @Override
            public void run() {
                super.run();

                // 初始化数据库数据（仅第一次运行）
                boolean init_table_type = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_INIT_DATA_KEY);
                // The flag is false on a fresh install, so the default rows are inserted. The
                // adapter is opened before insertData and closed right after.
                if (!init_table_type) {
                    DBAdapter adapter = new DBAdapter(ActivityLauncher.this);
                    adapter.open();
                    adapter.insertData();
                    adapter.close();
                }

                boolean isFirstRun = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue
                        (CallBackPreferencesWrapper.IS_FRIST_RUN);
                // Only a returning user reaches the ad path. On first run the protocol dialog
                // below is the sole way forward.
                if (!isFirstRun) {
                	getAdConfig();
                	// The balance query needs both a stored username and a stored call key.
                	// ActivityLogin saves both on a successful login; without them the code goes
                	// straight to showAd.
                	if (!StringTools.isNull(CallBackPreferencesWrapper.getInstance().getUsername())
							&& !StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_KEY))) {
						mCallApiService.getMoney(CallBackPreferencesWrapper.getInstance().getUsername(), new HttpThirdApiResponseCallback() {
							@Override
							public void apiResponse(String apiUrl, String returnData) {

								// The last ten characters are taken as a time string. For a
								// 25-character reply, substring(15) keeps characters 15 to 24. The
								// parsed millisecond value is stored as a string. A parse failure
								// is swallowed, leaving the previous value in place.
								if (!StringTools.isNull(returnData) && returnData.length() > 10) {
									String timeStr = returnData.substring(returnData.length() - 10);

									try {
										long endTime = TimeTools.getTime(timeStr);
										CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_USER_AD_TYPE, "" + endTime);
									} catch (Exception e) {
									}
								}
								// Runs whether or not the reply was usable. If showAd returns
								// false, the home screen opens at once; otherwise the ad
								// listener's close or failure callback does it.
								runOnUiThread(new Runnable() {
									public void run() {
										if (!showAd()) {
											mHandler.sendEmptyMessage(INIT_SUCCESS);
										}
									}
								});
							}

							@Override
							public void apiResponse(String apiUrl, ReturnData returnData) {

							}
						});

					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								if (!showAd()) {
									mHandler.sendEmptyMessage(INIT_SUCCESS);
								}
							}
						});
					}
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                StringTools.getSpanNameString("hello", "h");
            }
        }.start();

    //首次启动需要的准入协议
        if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN)) {
            // Reads the same first-run flag as the thread. OK sends INIT_SUCCESS; cancel finishes
            // the activity without opening anything.
            DialogProtocol dialogProtocol = new DialogProtocol(ActivityLauncher.this, new DialogProtocol.TalvimexDialogListener() {
                @Override
                public void onOkClick() {
                    mHandler.sendEmptyMessage(INIT_SUCCESS);
                }

                @Override
                public void onCancelClick() {
                    finish();
                }
            });
            dialogProtocol.show();
            }
    }



	/**
     * 获取广告配置
     */
    private void getAdConfig() {
    	// Fire-and-forget: the caller does not wait for this reply. The "msg" value is stored as
    	// the ad type only when "status" parses to exactly 1. A missing status or any other code
    	// leaves the previously stored value untouched.
    	mCallApiService.getAdSetting(new HttpThirdApiResponseCallback() {
			@Override
            public void apiResponse(String apiUrl, String response) {
				JsonObject jObject = GsonTools.fromJson(response, JsonObject.class);
				Integer status = GsonTools.parseJsonNodeAsInt(jObject, "status");
				String condition = GsonTools.parseJsonNodeAsString(jObject, "msg");
				
				
                if (status != null && status.equals(1)) {
                	CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_AD_TYPE, condition);
                }
				
			}
			
			@Override
			public void apiResponse(String apiUrl, ReturnData returnData) {
			}
		});
    }

    /**
     * Starts loading only when AdTools allows it. The return value tells the caller whether the ad
     * listener has taken over navigation.
     */
    private boolean showAd() {
        boolean canShow = AdTools.canShowAd();
        if (canShow) {
            loadAd();

        }
        return canShow;
    }

    private void loadAd() {
        adSuyiSplashAd = new ADSuyiSplashAd(this, flContainer);
        // 尺寸按照您的实际需要传入，并非需要充满屏幕
        int width = getResources().getDisplayMetrics().widthPixels;
        // The ad gets the full screen width and the height minus 50 pixels. For example, a
        // 1080×2340 display gives a 1080×2290 ad.
        int height = getResources().getDisplayMetrics().heightPixels - 50;
        ADSuyiExtraParams adSuyiExtraParams = new ADSuyiExtraParams
                .Builder()
                .adSize(new ADSuyiAdSize(width, height))
                .build();
        // 设置位置等参数
        adSuyiSplashAd.setLocalExtraParams(adSuyiExtraParams);
        // 设置是否需要沉浸式，true表示沉浸式，false反之
        adSuyiSplashAd.setImmersive(false);
        // 设置监听
        adSuyiSplashAd.setListener(new ADSuyiSplashAdListener() {
            @Override
            public void onADTick(long l) {
                Log.d("ActivityLauncher", "倒计时剩余时长" + l);
            }

            @Override
            public void onAdSkip(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d("ActivityLauncher", "广告跳过回调，不一定准确，埋点数据仅供参考... ");
            }

            @Override
            public void onAdReceive(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d("ActivityLauncher", "广告获取成功回调... ");
            }

            @Override
            public void onAdExpose(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d("ActivityLauncher", "广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败");
            }

            @Override
            public void onAdClick(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d("ActivityLauncher", "广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败");
            }

            // Closing the ad is the normal exit from the ad path. It must send INIT_SUCCESS or the
            // user would stay on the splash screen.
            @Override
            public void onAdClose(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d("ActivityLauncher", "广告关闭回调，需要在此进行页面跳转");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(INIT_SUCCESS);
                }
            }

            // A failed load also proceeds to the home screen, so a missing ad never blocks
            // startup.
            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                if (adSuyiError != null) {
                    Log.d("ActivityLauncher", "onAdFailed----->" + adSuyiError.toString());
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(INIT_SUCCESS);
                }
            }
        });
        // 开始加载开屏广告
        adSuyiSplashAd.loadAd(ApiConfig.SPLASH_AD_POS_ID);
    }

    /**
     * Ties requestPermissions to onRequestPermissionsResult; the result is handled only when the
     * code is 101.
     */
    private int REQUEST_CODE_CONTACT = 101;

    /**
     * 检查并且获取所需要的权限
     *
     * @return true 如果发起了权限申请 false 如果已经拥有全部权限
     */
    private boolean checkPermission() {
        //检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    // 需要的权限

                    Manifest.permission.WRITE_EXTERNAL_STORAGE,

                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,

                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
            };

            // Stops at the first permission that is not granted and requests the whole array in
            // one call. Below API 23 nothing is checked, and false is returned.
            for (int i = 0; i < permissions.length; i++) {
                if (this.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 权限申请结果
     *
     * @param requestCode  申请码
     * @param permissions  权限
     * @param grantResults 结果（允许/拒绝）
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_CODE_CONTACT) {
            // Starts as true, so a null or empty grantResults array, which the system can deliver
            // when the request is interrupted, is treated as fully granted.
            boolean granted = true;
            //判断是否所有的权限都已经授予了
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            if (granted) {
                //已经授权
                mHandler.sendEmptyMessage(INIT_SUCCESS);
            } else {
                //未授权
                TalvimexDialog cf = new TalvimexDialog(ActivityLauncher.this,
                        new TalvimexDialog.TalvimexDialogListener() {
                            @Override
                            public void onOkClick() {
                                mHandler.sendEmptyMessage(INIT_SUCCESS);
                            }

                            @Override
                            public void onCancelClick() {
                                finish();
                            }
                        }, "提示", "您拒绝了应用所需的权限，应用可能会出现异常！", true, false, true);
                // OK moves on to the home screen anyway despite the refusal; cancel closes the
                // app.
                cf.show();
                cf.setOKString("继续运行");
                cf.setCancelString("退出应用");
            }
        }
        // Runs for every request code, after the code-101 handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
