package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * The start, doing the host's part: runs the stub server on a loopback port (-Dport, else a free
 * one), points the app at it through the PREF_MAIN_URL_KEY setting, launches ActivityLauncher under
 * Robolectric and prints the visible texts of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("port", 0));
		CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_MAIN_URL_KEY, server.baseUrl());
		Activity activity = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("== server " + server.baseUrl());
		if (dialog != null && dialog.isShowing()) {
			print(dialog.getWindow().getDecorView());
		} else if (next != null) {
			// The screen the launcher opened, started the way the host would.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			print(Robolectric.buildActivity(screen, next).setup().get().getWindow().getDecorView());
		} else {
			print(activity.getWindow().getDecorView());
		}
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
