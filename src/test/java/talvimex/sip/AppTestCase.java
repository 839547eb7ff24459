/*
 * setUpApp runs before each test, so every test starts with fresh singletons and a reset stub
 * server. The static helpers let subclasses start activities, seed a logged-in user, pump the main
 * looper while background requests finish, and read or dismiss the app's dialogs. The waiting
 * helpers poll rather than block, because server replies arrive on other threads and are delivered
 * through the main looper.
 */
package talvimex.sip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.solreren.hidecall.R;
import stub.contacts.ContactsStubProvider;
import stub.server.StubServer;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * Base of the app's tests: one stub server for the whole run, the app pointed at it, the contacts
 * provider stand-in registered, and the app's singletons reset for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Static, so one server and its port last across tests and classes in the same JVM; reset is
	 * called before each test instead of restarting it.
	 */
	protected static StubServer server;

	@Before
	public void setUpApp() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port, which baseUrl and port then report.
			server = StubServer.start(0);
		}
		server.reset();
		// Setting each private static instance field to null by reflection drops the previous
		// test's objects; this relies on both classes having a static field named instance.
		for (Class<?> c : new Class<?>[] { CallBackPreferencesWrapper.class, AbstractCallBack.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Done after the reset, so the address goes into the fresh settings object.
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAIN_URL_KEY, server.baseUrl());
		// The number-location service has a fixed address: the proxy leads it to the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		PayTask.setResultForTest(null);
		WXAPIFactory.setInstalledForTest(false);
	}

	protected static CallBackPreferencesWrapper prefs() {
		return CallBackPreferencesWrapper.getInstance();
	}

	/** A user who has logged in before, as ActivityLogin leaves the settings. */
	protected static void loggedIn(String number, String pwd) {
		server.addUser(number, pwd);
		prefs().setPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN, false);
		prefs().setPhoneNumber(number);
		prefs().setUsername(number);
		prefs().setPassword(pwd);
		prefs().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_KEY, server.callKey(number));
		prefs().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_LOGIN_SUCCESS_KEY, true);
	}

	/** Runs the main looper until the condition holds; background work goes on meanwhile. */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 10 s, idling the main looper first on each pass so that
		// posted results land before the check.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return Robolectric.buildActivity(activityClass).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** The message of the newest TalvimexDialog shown, or null when no dialog shows. */
	protected static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so a stale dialog cannot satisfy waitForDialog.
		if (d == null || !d.isShowing())
			return null;
		TextView tv = (TextView) d.findViewById(R.id.dialog_textview_message);
		return tv == null ? null : tv.getText().toString();
	}

	/** Waits for a shown TalvimexDialog with that message. */
	protected static void waitForDialog(String message) {
		// Calling equals on message handles a null from dialogMessage.
		waitFor(() -> message.equals(dialogMessage()));
	}

	protected static void clickDialogOk() {
		// Idling afterwards runs whatever the OK click posted, such as finishing or starting an
		// activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
