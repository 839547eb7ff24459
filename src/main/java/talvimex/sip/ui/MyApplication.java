/*
 * Keeps the single Application object in a static field set in onCreate, so code without its own
 * context can reach the application context. It also answers API-level checks and package and SIM
 * queries. Until onCreate has run, getInstance returns null and getContext throws.
 */
package talvimex.sip.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The application: gives the process-wide context and facts about the app and the device.
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isCompatible(int apiLevel) {
		// True when the device runs the given API level or a later one.
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	/**
	 * The app's signing certificate as text, or "" when the package has none.
	 */
	@SuppressWarnings("deprecation")
	public String getCertInfo() {
		try {
			// info.signatures is filled in only because of the GET_SIGNATURES flag.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				// Only the first signature is used when the package has several.
				return info.signatures[0].toCharsString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * The SIM's number, or "" when it is unknown or may not be read.
	 */
	public String getPhoneNumber() {
		try {
			String number = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
