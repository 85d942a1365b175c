/*
 * Login-route screen that loads either LoginFragment or MainFragment into its container, chosen by
 * whether a stored token exists, and reports page-view analytics. When a login source extra is
 * present, entry is tracked with the source and start time. On destroy, a matching end event adds
 * the end time and the elapsed time. On destroy it also posts an intent tagged TO_NEXT_PAGE on
 * RxBus carrying the requested next-page path, if that extra is non-empty.
 */
package com.bravovel.freshstore.login;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bravovel.freshstore.R;
import com.bravovel.freshstore.base.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventTracker;
import unnamed.LoginChecker;
import unnamed.LoginFragment;
import unnamed.MainFragment;
import unnamed.RxBus;

@SensorsDataIgnoreTrackAppViewScreen
@Route(path = "/main/login")
public class LoginActivity extends BaseActivity {

    public String source; //登录来源
    public Long startTime; //开始加载时间
    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        // A null or empty token shows LoginFragment; any other token value shows MainFragment.
        if (TextUtils.isEmpty(LoginChecker.getToken())) {
            loadRootFragment(R.id.fl_container, new LoginFragment());
        } else {
            loadRootFragment(R.id.fl_container, new MainFragment());
        }

        source = getIntent().getStringExtra("key_login_source");
        // Recorded on every initViews call; onDestroy uses it to compute the elapsed time.
        startTime = System.currentTimeMillis();

        try {

            // The enter and end events use the same non-empty source check, so an end event is
            // only sent when the enter event was sent.
            if(source != null && !source.isEmpty()){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("source",source);
                jsonObject.put("startTime",startTime);
                SensorsDataAPI.sharedInstance().track("enterLoginPageView", jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onAfterLoad() {
        super.onAfterLoad();
        // Sent only while the user is not logged in.
        if (!LoginChecker.isLoggedIn()) {
            EventTracker.getInstance().track("sharePickPointId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            JSONObject jsonObject = new JSONObject();

            if(source != null && !source.isEmpty()) {
                jsonObject.put("source",source);
                jsonObject.put("startTime",startTime);
                jsonObject.put("endTime",System.currentTimeMillis());
                // Elapsed milliseconds: a start of 1000 and a destroy at 61000 give 60000.
                jsonObject.put("remainTime",System.currentTimeMillis() - startTime);
                SensorsDataAPI.sharedInstance().track("endLoginPageView", jsonObject);
            }

            // The path comes from the launching intent and is posted whether or not a source was
            // given.
            String path = getIntent().getStringExtra("key_login_next_page_path");
            if(path != null && !path.isEmpty()){
                Intent intent = new Intent();
                intent.putExtra("TAGNAME", "TO_NEXT_PAGE");
                intent.putExtra("path",path);
                RxBus.Companion.getInstance().post(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
