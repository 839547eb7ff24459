package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;
import talvimex.sip.services.UpdateService;

public class UpdateTest extends AppTestCase {
	@Test
	public void checkFindsNewerVersionThenDownloadsAndInstalls() throws Exception {
		start(TabHomeActivity.class);
		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		more.findViewById(R.id.layout_update).performClick();
		assertEquals(more.getString(R.string.text_checking_update), dialogMessage());
		Intent service = shadowOf(more).getNextStartedService();
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		waitForDialog("当前版本：1.0.0，最新版本：1.0.1\n修复已知问题\n提升通话稳定性");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clickDialogOk();
		AtomicReference<Intent> install = new AtomicReference<>();
		waitFor(() -> {
			for (Intent i; (i = nextStarted(more)) != null;)
				if (Intent.ACTION_VIEW.equals(i.getAction()))
					install.set(i);
			return install.get() != null;
		});
		assertEquals("application/vnd.android.package-archive", install.get().getType());
		File apk = new File(install.get().getData().getPath());
		assertEquals("hidecall-1.0.1.apk", apk.getName());
		assertEquals("stub package 1.0.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void sameVersionShowsNoUpdateDialog() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.1";
		start(TabHomeActivity.class);
		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		more.findViewById(R.id.layout_update).performClick();
		Robolectric.buildService(UpdateService.class, shadowOf(more).getNextStartedService()).create().startCommand(0, 1);
		waitForDialog(more.getString(R.string.download_no_update));
	}
}
