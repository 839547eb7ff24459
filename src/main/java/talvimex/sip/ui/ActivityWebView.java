/*
 * Shows a web page below the title bar. startWebActivity puts the title and URL into the intent
 * under DATA_TITLE and DATA_URL, and onCreate reads both back, so the two keys must stay in step.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.solreren.hidecall.R;

/**
 * A web page under the title bar, with the title and the url it is started with.
 */
public class ActivityWebView extends MyBaseActivity {

	private static final String DATA_TITLE = "data.title";
	private static final String DATA_URL = "data.url";

	public static void startWebActivity(Context context, String title, String url) {
		Intent it = new Intent(context, ActivityWebView.class);
		it.putExtra(DATA_TITLE, title);
		it.putExtra(DATA_URL, url);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// viewInit must follow setContentView, because it looks up the title bar views in this
		// layout; before that, setMyTitle does nothing.
		setContentView(R.layout.activity_web_view);
		viewInit();
		showBackButton();
		setMyTitle(getIntent().getStringExtra(DATA_TITLE));

		WebView webView = (WebView) findViewById(R.id.web_view);
		// Links open inside this screen.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(DATA_URL));
	}
}
