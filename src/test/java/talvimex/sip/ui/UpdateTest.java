/*
 * Tests the update check that UpdateService runs. From the more-settings screen it shows a
 * checking dialog, then the installed and server versions with notes; OK downloads the package
 * into the app's files folder and starts a VIEW intent to install it. The home also starts a check
 * as it opens, with a flag asking for no result dialog; checkAtStart runs such a service to the
 * end and counts the dialogs it showed. Raising the installed version name to 1.0.1 makes both
 * versions equal.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.ConstValues;

public class UpdateTest extends AppTestCase {
	@Test
	public void checkFindsNewerVersionThenDownloadsAndInstalls() throws Exception {
		loggedIn("13800138000", "123456");
		// The home's own check as it opens is not this one.
		shadowOf(start(TabHomeActivity.class)).clearStartedServices();
		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		more.findViewById(R.id.layout_update).performClick();
		// The checking dialog shows at the click, before any service has run.
		assertEquals(more.getString(R.string.text_checking_update), dialogMessage());
		Intent service = shadowOf(more).getNextStartedService();
		// Robolectric only records started services, so the test builds the recorded one and runs
		// it with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		// The installed 1.0.0 is older than the server's 1.0.1, so the offer lists both versions
		// and the server's notes.
		waitForDialog("当前版本：1.0.0，最新版本：1.0.1\n修复已知问题\n提升通话稳定性");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clickDialogOk();
		AtomicReference<Intent> install = new AtomicReference<>();
		// Every started intent is drained and the VIEW one is kept, since other starts can come
		// before it.
		waitFor(() -> {
			for (Intent i; (i = nextStarted(more)) != null;)
				if (Intent.ACTION_VIEW.equals(i.getAction()))
					install.set(i);
			return install.get() != null;
		});
		assertEquals("application/vnd.android.package-archive", install.get().getType());
		File apk = new File(install.get().getData().getPath());
		// In the app's own folder, where no other app can replace it before the install.
		assertEquals(more.getFilesDir(), apk.getParentFile());
		assertEquals("hidecall-1.0.1.apk", apk.getName());
		// The file holds exactly the bytes served by the stub server.
		assertEquals("stub package 1.0.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	/** Runs the check that the home starts as it opens; returns how many dialogs it showed. */
	private static int checkAtStart(Intent it) {
		// The default passed is true, so an intent missing the flag fails here.
		assertFalse(it.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true));
		int shown = ShadowDialog.getShownDialogs().size();
		// get() returns the service instance, whose stop is awaited next.
		UpdateService service = Robolectric.buildService(UpdateService.class, it).create().startCommand(0, 1).get();
		// The service stops itself once the check is done.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Idling the main looper lets any dialog posted by the service show before the count.
		shadowOf(Looper.getMainLooper()).idle();
		// Only dialogs shown during this check are counted.
		return ShadowDialog.getShownDialogs().size() - shown;
	}

	@Test
	public void checkAtStartOffersTheUpdateOnceLoggedOutOrIn() {
		String offer = "当前版本：1.0.0，最新版本：1.0.1\n修复已知问题\n提升通话稳定性";
		ActivityController<TabHomeActivity> home = Robolectric.buildActivity(TabHomeActivity.class).setup();
		// Logged out: the login that the home opened shows the offer, the home does not.
		ActivityController<ActivityLogin> login = Robolectric
				.buildActivity(ActivityLogin.class, shadowOf(home.get()).getNextStartedActivityForResult().intent).setup();
		assertEquals(1, checkAtStart(shadowOf(home.get()).getNextStartedService()));
		assertEquals(offer, dialogMessage());
		login.pause().stop().destroy();
		home.pause().stop().destroy();

		loggedIn("13800138000", "123456");
		// The home's start-up check intent is kept and run twice below, once per installed
		// version.
		Intent check = shadowOf(start(TabHomeActivity.class)).getNextStartedService();
		// The offer still shows exactly once with the dialer opened on top of the home.
		start(ActivityDialer.class);
		assertEquals(1, checkAtStart(check));
		assertEquals(offer, dialogMessage());

		// With the installed version equal to the server's, the same check shows no dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.1";
		assertEquals(0, checkAtStart(check));
	}

	@Test
	public void sameVersionShowsNoUpdateDialog() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.1";
		loggedIn("13800138000", "123456");
		// The home's own check as it opens is not this one.
		shadowOf(start(TabHomeActivity.class)).clearStartedServices();
		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		more.findViewById(R.id.layout_update).performClick();
		Robolectric.buildService(UpdateService.class, shadowOf(more).getNextStartedService()).create().startCommand(0, 1);
		// A manual check with equal versions shows the no-update message instead of an offer.
		waitForDialog(more.getString(R.string.download_no_update));
	}
}
