/*
 * Detail page for one content item, whose id arrives as the String extra "data.id". onCreate
 * rejects a missing id with a toast and finishes before any layout is inflated. Otherwise viewInit
 * binds the views and query fetches the item by id, then fills the title, text and formatted
 * creation time on the UI thread.
 */
package talvimex.sip.ui;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.solreren.hidecall.R;
import cn.solreren.hidecall.models.AdItem;
import cn.solreren.services.ApiConfig;
import cn.solreren.services.CallApiService;
import cn.solreren.services.GsonTools;
import cn.solreren.services.HttpThirdApiResponseCallback;
import cn.solreren.services.ReturnData;
import cn.solreren.services.TimeTools;

import com.google.gson.JsonObject;

import talvimex.sip.utils.StringTools;

public class ActivityNews extends MyBaseActivity{
    private CallApiService mCallApiService = new CallApiService();
    private TextView tvContent;
    private TextView tvTime;
    private String adId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adId = this.getIntent().getStringExtra("data.id");
        if (StringTools.isNull(adId)){
            Toast.makeText(this, "id不能为空", Toast.LENGTH_LONG).show();
            finish();
            // Returning right after finish skips setContentView, viewInit and query, so no request
            // is sent for a missing id.
            return;
        }
        setContentView(R.layout.activity_news);
        viewInit();
        query();
    }

    @Override
    protected void viewInit() {
        super.viewInit();
        showBackButton();
        tvContent = (TextView)findViewById(R.id.tv_content);
        tvTime = (TextView)findViewById(R.id.tv_time);
    }


    /**
     * Requests the content URL for adId. On status 1 with a mappable datas object the views are
     * filled; any other status shows a toast with the server's msg appended, which becomes the
     * text "null" when msg is absent. A null AdItem shows nothing and no toast.
     */
    private void query() {
        mCallApiService.get(ApiConfig.getContentUrl(adId), new HttpThirdApiResponseCallback() {
            @Override
            public void apiResponse(String apiUrl, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonObject obj = GsonTools.fromJson(result, JsonObject.class);
                        Integer status = GsonTools.parseJsonNodeAsInt(obj, "status");
                        String msg = GsonTools.parseJsonNodeAsString(obj, "msg");
                        if (status != null && status.equals(1)){
                            JsonObject datasObject =GsonTools.parseJsonNodeAsObject(obj, "datas");
                            AdItem adItem = GsonTools.fromJson(GsonTools.toJson(datasObject), AdItem.class);
                            if (adItem != null){
                                String title = adItem.getTitle();
                                // The title is only replaced when the item has one, so an empty
                                // title keeps the title set up in viewInit.
                                if (!StringTools.isNull(title)){
                                    setMyTitle(title);
                                }
                                tvContent.setText(adItem.getText());
                                // createTime is turned into display text by TimeTools before being
                                // shown.
                                tvTime.setText(TimeTools.getDateTimeString(adItem.getCreateTime()));
                            }
                        }else{
                            Toast.makeText(ActivityNews.this, "获取数据失败：" + msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Only the String overload carries the response here; this one is left empty.
            @Override
            public void apiResponse(String apiUrl, ReturnData returnData) {

            }
        });
    }

}
