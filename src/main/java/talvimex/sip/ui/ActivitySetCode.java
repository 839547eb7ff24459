/*
 * Edits the area code stored in CallBackPreferencesWrapper under PREF_AREA_CODE_KEY. The field is
 * prefilled with the saved value, and OK validates the entry, then saves or clears it, shows a
 * toast and closes the screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solreren.hidecall.R;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivitySetCode extends Activity implements View.OnClickListener {
	
	private EditText etAreaCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_set_areacode);
		
		initView();
	}
	
	private void initView() {
		
		findViewById(R.id.btn_nav_left).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.sys_title_txt)).setText(getString(R.string.fun_areacode));
		
		etAreaCode = (EditText) findViewById(R.id.et_area_code);
		etAreaCode.setText(CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				CallBackPreferencesWrapper.PREF_AREA_CODE_KEY));
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_nav_left:
			
			finish();
			break;
		case R.id.btn_ok:
			
			String areaCode = etAreaCode.getText().toString();
			if (!StringTools.isNull(areaCode)) {
				
				// A non-empty code must start with "0" and have at most five characters: "010" is
				// saved, while "10" and "012345" are rejected. A rejection returns before finish()
				// so the user can correct the entry.
				if (areaCode.length() > 5 || !areaCode.startsWith("0")) {
					
					Toast.makeText(
							ActivitySetCode.this,
							"区号输入错误，请重新输入！",
							Toast.LENGTH_LONG
							).show();

					return;
				}
				
				CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
						CallBackPreferencesWrapper.PREF_AREA_CODE_KEY, 
						areaCode);
				
				Toast.makeText(
						ActivitySetCode.this,
						"保存成功！",
						Toast.LENGTH_LONG
						).show();
			} else {
				
				// An empty field clears the setting by storing an empty string instead of keeping
				// the old code.
				CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
						CallBackPreferencesWrapper.PREF_AREA_CODE_KEY, 
						"");
				
				Toast.makeText(
						ActivitySetCode.this,
						"区号设置已取消！",
						Toast.LENGTH_LONG
						).show();
			}
			
			// Reached after both a save and a clear, but never after a rejected code.
			finish();
			break;
		}
	}
}
