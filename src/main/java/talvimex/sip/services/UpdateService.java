/*
 * Runs a one-shot update check in the background. Each start command that carries an intent spawns
 * a thread that asks CallApiService for the update document. The thread pulls the version,
 * download URL and description out of their tags and broadcasts the result under ACTION_UPDATE,
 * with the show-result-dialog flag copied from the starting intent. The service then stops itself.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.solreren.services.CallApiService;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class UpdateService extends Service {
	public static final String THIS_FILE = "Update Service";
	/**
	 * 在这里封装访问接口的service
	 */
	private CallApiService mCallApiService;
	
	public UpdateService() {
		mCallApiService = new CallApiService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable, so it is driven only through start intents.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts the service, starts no check. The dialog flag
		// defaults to true when the extra is absent.
		if(intent != null){
			boolean bShowResultDialog = intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
			startUpdateService(bShowResultDialog);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startUpdateService(final boolean bShowResultDialog) {
		new Thread("startUpdate") {
			@Override
			public void run() {
				mCallApiService.getUpdate(new HttpThirdApiResponseCallback() {
					@Override
					public void apiResponse(String apiUrl, final String result) {
						UpdateInfo updateInfo = null;
						if (!StringTools.isNull(result)) {
							String current_version = StringTools.getValue(result, "<current_version>", "</current_version>");
							String download_url = StringTools.getValue(result, "<download_url>", "</download_url>");
							String version_description = StringTools.getValue(result, "<version_description>", "</version_description>");
							// All three values must be non-empty and all six tags present.
							// Otherwise updateInfo stays null, and receivers still get the
							// broadcast, with a null DATA_UPDATEINFO extra.
							if (!StringTools.isNull(current_version)
									&& !StringTools.isNull(download_url)
									&& !StringTools.isNull(version_description)
									&& result.indexOf("<current_version>") >= 0
									&& result.indexOf("</current_version>") >= 0 
									&& result.indexOf("<download_url>") >= 0
									&& result.indexOf("</download_url>") >= 0
									&& result.indexOf("<version_description>") >= 0
									&& result.indexOf("</version_description>") >= 0) {
								updateInfo = new UpdateInfo();
								updateInfo.setVersion(current_version);
								updateInfo.setUrl(download_url);
								updateInfo.setDescription(version_description);
							}
						} 
						Intent intent = new Intent(ConstValues.ACTION_UPDATE);
						intent.putExtra(ConstValues.DATA_UPDATEINFO, updateInfo);
						intent.putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, bShowResultDialog);
						sendBroadcast(intent);
						
						// stopSelf with no start id stops the service even if another start
						// command arrived meanwhile.
						stopSelf();
					}
					
					@Override
					public void apiResponse(String apiUrl, ReturnData returnData) {
					}
				});
			}
		}.start();
	}

}
