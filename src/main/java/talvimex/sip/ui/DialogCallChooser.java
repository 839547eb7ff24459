/*
 * Shows a chooser dialog with two fixed call options and two checkboxes that write straight to
 * shared preferences. It also has static helpers that place calls or probe the phone. Picking an
 * option matches the row's displayed string against string resources and hands off to the
 * ActivityDialer instance. Toggling a checkbox saves its state through CallBackPreferencesWrapper
 * and swaps its drawable. A static field holds the most recently built dialog until dismiss clears
 * it, so other code can reach the open chooser. The static helpers need no dialog instance and use
 * only the Context they are given.
 */
package talvimex.sip.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.solreren.hidecall.R;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class DialogCallChooser extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener{

	private TextView tvTitle;
	String title = null;
	private ListView itemList;
	private CheckBox cbIntercept;
	private CheckBox cbTc;
	
	

	/**
	 * Set by each constructor and cleared in dismiss, so it holds the latest dialog built and is
	 * null once that one is dismissed. Building a second dialog overwrites the reference without
	 * dismissing the first.
	 */
	private static DialogCallChooser instance;
	
	public static DialogCallChooser getInstance() {
		return instance;
	}

	
	/**
	 * Map keys shared by two methods: initList binds them to the row's picture and name views, and
	 * onItemClick reads the name back to tell the rows apart.
	 */
	private final String LIST_ITEM_IMAGE = "item_image";// 菜单项中的图片
	private final String LIST_ITEM_NAME = "item_name";// 菜单项描述


	/**
	 * Constructor for general-purpose.
	 * 
	 * @param context
	 */
	public DialogCallChooser(Context context) {
		super(context, R.style.MyDialog);
		// Must run before a content view is set, which here happens later in onCreate; Android
		// rejects a window feature request made after that point.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance=this;
	}
	
	/**
	 * Constructor information by parameters
	 * 
	 * @param context
	 *            -
	 * @param title
	 *            - title of the dialog
	 */
	public DialogCallChooser(Context context, String title) {
		super(context, R.style.MyDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		instance=this;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_call_chooser_list);
		initView();
	}

	

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.dialog_textview_title);
		// When StringTools.isNull reports the title as unset, the layout's own title text stays in
		// place.
		if (!StringTools.isNull(title))
			tvTitle.setText(title);
		itemList = (ListView) this.findViewById(R.id.customItemList);
		
		initList();

		itemList.setOnItemClickListener(this);
		
		cbIntercept = (CheckBox) this
				.findViewById(R.id.checkbox_settings_intercept);
		boolean bEnable = CallBackPreferencesWrapper.getInstance()
				.getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE);
		// The drawable is set by hand because custom on/off images replace the default button;
		// onCheckedChanged keeps them in step later.
		if(!bEnable){
			cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
		}
		else{
			cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
		}
		// The saved state is applied before the listener is attached, so loading it does not write
		// the same value straight back to preferences.
		cbIntercept.setChecked(bEnable);
		cbIntercept.setOnCheckedChangeListener(this);
		
		cbTc = (CheckBox) this
				.findViewById(R.id.checkbox_settings_tc);
		
		String tc = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY);
		// Any stored value other than TC_SHOW, including TC_HIDE or an unknown string, shows the
		// box unchecked.
		if(tc.equals(CallBackPreferencesWrapper.TC_SHOW)){
			cbTc.setButtonDrawable(R.drawable.checkbox_on);
		}
		else if(tc.equals(CallBackPreferencesWrapper.TC_HIDE)){
			cbTc.setButtonDrawable(R.drawable.checkbox_off);
		}
		else{
			cbTc.setButtonDrawable(R.drawable.checkbox_off);
		}
		cbTc.setChecked(tc.equals(CallBackPreferencesWrapper.TC_SHOW));
		cbTc.setOnCheckedChangeListener(this);
		
		this.findViewById(R.id.layout_settings_intercept).setOnClickListener(this);
		this.findViewById(R.id.layout_settings_tc).setOnClickListener(this);
		// The intercept row and layout_iv are both hidden, so the intercept checkbox is set up and
		// listened to but cannot be toggled from this dialog.
		this.findViewById(R.id.layout_iv).setVisibility(View.GONE);
		this.findViewById(R.id.layout_settings_intercept).setVisibility(View.GONE);
	}

	/**
	 * Builds two rows with the same icon. Their labels come from string resources, and onItemClick
	 * compares against those labels to decide what a tap does.
	 */
	private void initList() {
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
		item1.put(LIST_ITEM_NAME,
				getContext().getString(R.string.text_sip_callback));
		listItem.add(item1);
		
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
		item2.put(LIST_ITEM_NAME,
				getContext().getString(R.string.text_set_dail_96));
		listItem.add(item2);

		SimpleAdapter adapter = new SimpleAdapter(getContext(), listItem,
				R.layout.dialog_list_item, new String[] { LIST_ITEM_IMAGE,
						LIST_ITEM_NAME }, new int[] {
						R.id.custome_item_picture, R.id.custome_item_name });
		itemList.setAdapter(adapter);
	}

	/**
	 * Has no effect before onCreate, because tvTitle is only looked up there; passing the title to
	 * the constructor sets it up front.
	 */
	public void setDialogTitle(String title) {
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void setDialogTitle(int title) {
		if (tvTitle != null)
			tvTitle.setText(getContext().getString(title));
	}

	/*
	 * Override the dismiss method to know the dialog dismiss (non-Javadoc)
	 * 
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss() {
		// Clearing the static reference first means getInstance returns null from here on, even
		// while the window is still closing.
		instance=null;
		super.dismiss();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no ActivityDialer instance the tap is ignored and the dialog stays open.
		if (ActivityDialer.getInstance() != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hm = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			String name = (String) hm.get(LIST_ITEM_NAME);
			// Rows are told apart by label text, so if both string resources held the same text,
			// every tap would take the first branch.
			if (!StringTools.isNull(name)) {
				if (name.equals(getContext().getString(
						R.string.text_sip_callback))) {
					// With no stored phone number the chooser closes and a warning dialog on
					// TabHomeActivity offers to log out; its cancel button does nothing.
					if(StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPhoneNumber())){
						dismiss();
						new TalvimexDialog(TabHomeActivity.getInstance(),
								new TalvimexDialog.TalvimexDialogListener() {
									@Override
									public void onOkClick() {
										TabHomeActivity.getInstance().logout();
									}
									@Override
									public void onCancelClick() {//	当点击取消按钮时，执行
									}
								}, MyApplication.getContext().getString(R.string.title_warning), MyApplication.getContext().getString(R.string.set_number), true, false,true).show();
					}else{
						// The dialer instance is fetched again here because it comes from a static
						// lookup, not a saved reference.
						if (ActivityDialer.getInstance() != null)
							ActivityDialer.getInstance().startWapWait();
					}
				} else if(name.equals(getContext().getString(
						R.string.text_set_dail_96))){
					if (ActivityDialer.getInstance() != null)
					ActivityDialer.getInstance().start96Call();
				}
			}
			// Every handled tap ends here, so the dialog closes after either option runs; in the
			// missing-number case dismiss has already run once.
			dismiss();

		}
	}
	/**
	 * Looks up getITelephony on the TelephonyManager's runtime class and opens it with
	 * setAccessible. It then asks the returned ITelephony to place the call under this app's
	 * package name. Any reflection or remote failure reaches the caller as an exception.
	 */
	private static void CallPhoneAidl(Context ctx, String number) throws Exception {
        TelephonyManager tManager;
        tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        Method method_getITelephony;

            method_getITelephony = Class.forName(
                    tManager.getClass().getName()
                    ).getDeclaredMethod("getITelephony");
            method_getITelephony.setAccessible(true);

            ITelephony telephony = (ITelephony) method_getITelephony.invoke(tManager);

            telephony.call(ctx.getPackageName(), number);
    }
	@SuppressLint("NewApi")
	private static void callNumber(Context context, String phoneNumber) {
		// Copies the PREF_INTERCEPT_SET_KEY value into PREF_FIRST_INTERCEPT_KEY before the call is
		// fired; true stays true and false stays false.
		if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_INTERCEPT_SET_KEY)){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY,true);
		}else{
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY,false);
		}
		// An exception while firing the call intent means no call was placed: it is shown as a
		// failed call.
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			// Uri.fromParts escapes the number as the scheme-specific part, so a character such as
			// # is kept in the number rather than read as a URI fragment.
			intent.setData(Uri.fromParts("tel", phoneNumber, null));
			// The ACTION_CALL intent is wrapped in an immutable PendingIntent and sent at once. If
			// the PendingIntent has been cancelled, send throws and the catch below handles it.
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			pi.send();
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.call_fail, e.getMessage()), Toast.LENGTH_LONG).show();
			return;
		}
	}
	/**
	 * Places a call through the system dialer.
	 * 
	 * @param context
	 *            上下文
	 * @param newPhoneNumber
	 *            号码
	 */
	@SuppressLint("InlinedApi")
	public static void SystemCall(final Context context, final String newPhoneNumber) {
		// Public entry point that only forwards to callNumber, including its preference update and
		// the failure toast.
		callNumber(context, newPhoneNumber);
	}
	
	/**
	 * Returns true only if TelephonyManager has a public getSimStateGemini(int) and it runs for
	 * slots 0 and 1 without throwing. The returned states are ignored. Any failure prints its
	 * stack trace and yields false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean initIsDoubleTelephone(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Method isDouleSIM = null;
		try {
			isDouleSIM = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });
			isDouleSIM.invoke(mTelephonyManager, new Object[] { 0 });
			isDouleSIM.invoke(mTelephonyManager, new Object[] { 1 });
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// Tapping a row only flips its checkbox; onCheckedChanged then receives the change and
		// saves it.
		switch(v.getId()){
		case R.id.layout_settings_intercept:
			cbIntercept.setChecked(!cbIntercept.isChecked());
			break;
		case R.id.layout_settings_tc:
			cbTc.setChecked(!cbTc.isChecked());
			break;
		}
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The source box is picked by identity. Both branches save the new state first and then
		// swap to the matching on or off drawable.
		if(buttonView==cbIntercept){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE, isChecked);
			if(!isChecked){
				cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
			}
			else{
				cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
			}
		}
		else if(buttonView==cbTc){
			// Checked maps to TC_SHOW and unchecked to TC_HIDE, the two values initView reads
			// back.
			if(isChecked){
				CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY, CallBackPreferencesWrapper.TC_SHOW);
			}
			else{
				CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_TC_KEY, CallBackPreferencesWrapper.TC_HIDE);
			}
			if(!isChecked){
				cbTc.setButtonDrawable(R.drawable.checkbox_off);
			}
			else{
				cbTc.setButtonDrawable(R.drawable.checkbox_on);
			}
		}
	}

}
