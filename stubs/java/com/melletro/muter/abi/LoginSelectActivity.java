package com.melletro.muter.abi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.melletro.muter.R;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.enc.AES;

import org.json.JSONObject;

/**
 * STAND-IN for the sign-in service (phone and third-party login), which can't be had: one button signs
 * this device in at the app's server (user/login), which answers the account; it is stored as the
 * signed-in user and the screen returns RESULT_OK.
 */
public class LoginSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button login = new Button(this);
        login.setText(R.string.login_stand_in);
        login.setGravity(Gravity.CENTER);
        login.setOnClickListener(v -> login());
        setContentView(login);
    }

    private void login() {
        android.content.SharedPreferences prefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String params = RequestParamsBuilder.getInstance().buildParams(prefs, this);
        OkNetUtil.getInstance().post(CommonData.LOGIN_URL, AES.encrypt(params), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject user = new JSONObject(PU.decrypt(response, CommonData.AESKey, "utf-8"));
                    prefs.edit().putBoolean(CommonData.USER_STATUS, true)
                            .putString(CommonData.USER_ID, user.getString("uid"))
                            .putString(CommonData.USER_NICKNAME, user.optString("nickname"))
                            .putString(CommonData.USER_PHONENUMBER, user.optString("phone"))
                            .putInt(CommonData.USER_SEX, user.optInt("sex"))
                            .apply();
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (Exception e) {
                    ToastUtil.show(LoginSelectActivity.this, R.string.server_exception);
                }
            }

            @Override
            public void onFailed(String msg) {
                ToastUtil.show(LoginSelectActivity.this, R.string.umcsdk_network_error);
            }
        });
    }
}
