/*
 * Checks that an unreachable server makes the change-password request end in the network-failure
 * dialog, while the account stays on the stub server.
 */
package cn.solreren.services;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Test;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;
import talvimex.sip.ui.ActivityChangePwd;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class CallApiServiceTest extends AppTestCase {
	/** No server at the address: the request hands null to its caller, which shows 网络不通畅. */
	@Test
	public void noServerGivesTheNetworkMessage() throws Exception {
		loggedIn("13912345678", "111111");
		int closedPort;
		// Binding port 0 lets the system pick a free port; closing the socket at once leaves a
		// port with nothing listening, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAIN_URL_KEY, "http://127.0.0.1:" + closedPort);
		ActivityChangePwd a = start(ActivityChangePwd.class);
		((EditText) a.findViewById(R.id.et_old_pwd)).setText("111111");
		((EditText) a.findViewById(R.id.et_new_pwd)).setText("222222");
		((EditText) a.findViewById(R.id.et_new_pwd_cfm)).setText("222222");
		a.findViewById(R.id.btn_ok).performClick();
		waitForDialog("网络不通畅！");
		// The account is still there after the failed attempt.
		assertTrue(server.hasUser("13912345678"));
	}
}
