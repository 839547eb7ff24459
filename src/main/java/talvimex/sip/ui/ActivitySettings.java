/*
 * Presents a dial-settings screen whose rows send the user elsewhere: two rows open further
 * screens, one opens a settings dialog, and the left navigation button closes the screen. onCreate
 * must inflate the layout before initView looks the views up by id. The activity itself is the one
 * click listener for every registered view, and onClick tells them apart by view id.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solreren.hidecall.R;

public class ActivitySettings extends Activity implements View.OnClickListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);        
        initView();
    }    
    
    // 界面控件初始化
	private void initView() {
		// The left navigation button is made visible here and registered below, where its click
		// calls finish().
		findViewById(R.id.btn_nav_left).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.sys_title_txt)).setText(getString(R.string.fun_dial_setting));

		findViewById(R.id.layout_set_callanswer).setOnClickListener(this);
		findViewById(R.id.layout_set_callshow).setOnClickListener(this);
		findViewById(R.id.layout_choose_dial).setOnClickListener(this);
		findViewById(R.id.layout_areacode).setOnClickListener(this);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
	}
	
    /**
     * 实现OnClickListener接口
     */
    @Override
    public void onClick(View v) {
    	// Dispatches on the clicked view's id; an id with no case falls through the switch and
    	// does nothing.
    	switch (v.getId()) {
    		case R.id.btn_nav_left:
    			finish();
    			break;
    		case R.id.layout_set_callanswer:// 外呼号码通道（呼叫设置）	
    		{
    			Intent mIntent = new Intent(this, ActivitySetAnswer.class);
    			startActivity(mIntent);
    		}
    			break;
    		case R.id.layout_set_callshow:// 呼叫显示（呼叫通道）
    		{
    			// A new dialog is built on each tap, with this activity as its context.
    			new DialogSettingTC(this).show();
    		}
    		break;
    		case R.id.layout_choose_dial: break;// 设置拨号方式
    		case R.id.layout_areacode:// 号码畅拨（添加、修改或删除区号，并获取本地区号和默认区号） 
    		{
    			Intent mIntent = new Intent(this, ActivitySetCode.class);
				startActivity(mIntent);
    		}
				break;
    	}
    }
}
