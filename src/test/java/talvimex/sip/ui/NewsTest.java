/*
 * Checks the content screens fed by the stub server. The headline on the more screen opens a
 * system news item by id, and the help, about and agreement rows open ActivityNews pages. Unknown
 * or missing ids fail, and the bundled agreement and privacy texts show without a request.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.solreren.hidecall.R;
import talvimex.sip.AppTestCase;

public class NewsTest extends AppTestCase {
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newsLineOpensTheNewsAndRowsOpenContentPages() {
		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		TextView news = (TextView) more.findViewById(R.id.tv_news);
		// The wait treats the attached click listener as the sign that the headline reply has been
		// handled.
		waitFor(() -> news.hasOnClickListeners());
		assertEquals("系统公告：新版本上线", news.getText().toString());
		news.performClick();
		Intent it = nextStarted(more);
		// The intent carries the headline's id as a string, here 60.
		assertEquals("60", it.getStringExtra("data.id"));
		ActivitySystemNews item = start(ActivitySystemNews.class, it);
		waitFor(() -> !text(item, R.id.tv_content).isEmpty());
		assertEquals("新版本已上线，欢迎更新使用。", text(item, R.id.tv_content));
		assertEquals("系统公告：新版本上线", text(item, R.id.sys_title_txt));

		more.findViewById(R.id.layout_help).performClick();
		ActivityNews help = start(ActivityNews.class, nextStarted(more));
		waitFor(() -> !text(help, R.id.tv_content).isEmpty());
		assertEquals("输入号码后点击拨打，平台回拨到您的手机，接听后即为您接通对方。", text(help, R.id.tv_content));
		assertEquals("使用帮助", text(help, R.id.sys_title_txt));

		more.findViewById(R.id.layout_about).performClick();
		ActivityNews about = start(ActivityNews.class, nextStarted(more));
		waitFor(() -> "关于我们".equals(text(about, R.id.sys_title_txt)));

		ActivityRegister register = start(ActivityRegister.class);
		register.findViewById(R.id.tv_protocol).performClick();
		// Tapping the agreement link on registration opens the same news screen with that page.
		ActivityNews agreement = start(ActivityNews.class, nextStarted(register));
		waitFor(() -> "用户协议".equals(text(agreement, R.id.sys_title_txt)));
		assertEquals("使用本软件即表示您同意本协议的全部条款。", text(agreement, R.id.tv_content));
	}

	@Test
	public void unknownIdShowsFailureAndNoIdCloses() {
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ActivityNews.class).putExtra("data.id", "99");
		start(ActivityNews.class, unknown);
		// Id 99 is unknown to the stub, so the failure toast carries the server's reason.
		waitFor(() -> "获取数据失败：内容不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toasts makes the second wait see a new toast rather than the first one.
		ShadowToast.reset();
		start(ActivitySystemNews.class, unknown);
		waitFor(() -> "获取数据失败：内容不存在".equals(ShadowToast.getTextOfLatestToast()));

		// Without an id, both screens finish at once and show a toast saying the id is missing.
		assertTrue(start(ActivityNews.class).isFinishing());
		assertTrue(start(ActivitySystemNews.class).isFinishing());
		assertEquals("id不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agreementAndPrivacyShowTheBundledTexts() {
		ActivityProtocol protocol = start(ActivityProtocol.class);
		assertEquals("用户协议", text(protocol, R.id.sys_title_txt));
		// These texts come from string resources, so no wait is needed.
		assertEquals(protocol.getString(R.string.protocol), text(protocol, R.id.tv_content));

		ActivityMoreSettings more = start(ActivityMoreSettings.class);
		more.findViewById(R.id.layout_provicy).performClick();
		ActivityProvicy provicy = start(ActivityProvicy.class, nextStarted(more));
		assertEquals("隐私声明", text(provicy, R.id.sys_title_txt));
		assertEquals(provicy.getString(R.string.provicy), text(provicy, R.id.tv_content));
	}
}
