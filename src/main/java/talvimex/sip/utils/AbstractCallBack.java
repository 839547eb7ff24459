/*
 * Base for a shared object whose subclass implements call, getBalance, getLocal and getMainUrl,
 * with the application context and a native interface set up here. getInstance creates a
 * MyCallBack on first use and returns that same object afterwards.
 */
package talvimex.sip.utils;

import android.content.Context;

import talvimex.sip.ui.MyApplication;

public abstract class AbstractCallBack {
	protected static AbstractCallBack instance;
	protected Context context;
	protected INativeInterface iNative;

	protected AbstractCallBack() {
		context = MyApplication.getContext();
		iNative = new INativeInterface();
	}

	public static AbstractCallBack getInstance() {
		if (instance == null) {
			instance = new MyCallBack();
		}
		return instance;
	}

	public abstract String call(String number);

	public abstract String getBalance(String html);

	public abstract String getLocal(String number);

	public abstract String getMainUrl();

	/**
	 * Keeps only the text between <body> and </body>, matched case-sensitively. For example, "
	 * <html><body>5.00</body></html>" is trimmed, cut after <body> and before </body>, giving
	 * "5.00". Null or empty input is returned unchanged.
	 */
	public String parseHtml(String html) {
		if (null != html && html.length() >= 1) {
			html = html.trim();
			if (html.indexOf("<body>") >= 0)
				html = html.substring(html.indexOf("<body>") + "<body>".length());
			if (html.indexOf("</body>") >= 0)
				html = html.substring(0, html.indexOf("</body>"));
		}
		return html;
	}
}
