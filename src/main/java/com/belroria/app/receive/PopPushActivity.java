/*
 * Handles taps on system notifications delivered through the push SDK's popup activity. The extras
 * map is turned into a model type and an item id, which are passed to CategoryClick.click to open
 * the matching screen, and the activity then finishes.
 */
package com.belroria.app.receive;

import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.belroria.app.util.CategoryClick;
import com.telnonix.utils.L;

import java.util.Map;

import org.json.JSONObject;

public class PopPushActivity extends AndroidPopupActivity {
    static final String TAG = "MyMessageReceiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        L.e( TAG + ":PopPushActivity -> onSysNoticeOpened: " +  " " + title + "," + summary + "," + extraMap.toString());
        try {
            // Missing model or item_id keys become empty strings. An empty model reaches the
            // default branch of CategoryClick.click, which goes to the home screen.
            JSONObject jsonObject = new JSONObject(extraMap);
            String  tempModel = jsonObject.has("model")?jsonObject.getString("model"):"";
            String  itemId = jsonObject.has("item_id")?jsonObject.getString("item_id"):"";

            CategoryClick.click(this, tempModel, itemId,"");
            // Runs only if click returns without throwing; after an exception the activity stays
            // open.
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
