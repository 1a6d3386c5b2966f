/*
 * After registration, this screen tries a silent background login with the stored phone and
 * password so that GlobalInfo.g_loginToken is set before the user acts. The create-shop button
 * then goes one of three ways: straight to CreateShopActivity when a token exists, through a login
 * shown with a progress dialog when stored credentials exist, or to LoginActivity when they don't.
 * Both login paths build the same POST parameters and read the same meta/status/data reply. The
 * progress dialog and the button state are changed only through dlgHandler messages 0 (show) and 1
 * (hide).
 */
package com.raldatec.weishang.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.shop.CreateShopActivity;
import com.raldatec.weishang.activity.user.LoginActivity;
import com.raldatec.weishang.http.HttpRequestTool;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.MyActivityManager;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 注册成功
 */
public class RegisterSuccessFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onActivityCreated and read for the saved account name, password and push
     * registration id, so neither login method may run before that callback.
     */
    private SharedPreferencesHelper sp;
    // 提示框
    private LoadingDialog dlgWait;

    private LinearLayout llBack;
    /**
     * Disabled while loginAndJump's request is in flight and re-enabled on every reply, which
     * blocks a second tap from starting another login.
     */
    private Button btnCreate;

    public RegisterSuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_success, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MyActivityManager.getInstance().cleanWelcomeGuideCache();

        // The helper must exist before autoLogin on the next lines reads the stored credentials.
        sp = new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");

        llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        btnCreate = (Button) getView().findViewById(R.id.btn_create_shop);
        btnCreate.setOnClickListener(this);

        // Fire and forget: if this finishes before the user taps the button, the click takes the
        // direct path without another request.
        autoLogin();    // 自动登录
    }

    @Override
    public void onPause() {
        // Umeng session tracking; this pause call pairs with the resume call in onResume.
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_create_shop:
                // A non-empty token means a login has already succeeded. An empty string, which
                // optString returns for a missing token, counts as not logged in.
                if (GlobalInfo.g_loginToken != null && GlobalInfo.g_loginToken.length() > 0) {
                    openCreateShopPage();
                } else {
                    loginAndJump();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finishing the current activity keeps back navigation from returning to this success screen.
     */
    private void openCreateShopPage() {

        Intent intent = new Intent();
        intent.setClass(getActivity(), CreateShopActivity.class);

        startActivity(intent);
        getActivity().finish();
    }

    private void autoLogin() {
        // The only user-visible message on this path. Every later failure returns silently,
        // leaving the token unchanged.
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }

        String strPhone = sp.getValue("PREFERENCE_ITEM_ACCOUNT_NAME");
        String strPwd = sp.getValue("PREFERENCE_ITEM_ACCOUNT_PASSWORD");
        // With no stored credentials nothing is sent. Unlike loginAndJump, this path does not
        // redirect to LoginActivity.
        if (strPhone == null || strPwd == null || strPhone.length() <= 0 || strPwd.length() <= 0) {
            return;
        }

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("mobile", strPhone);
        // The stored plain password is sent only after GlobalMethod.stringToMD5, the same
        // transform loginAndJump uses.
        params.addBodyParameter("password", GlobalMethod.stringToMD5(strPwd));

        String strRegistrationID = sp.getValue("PREFERENCE_ITEM_JPUSH_REGISTRATION_ID");
        // The registration id is optional and is added only when it was saved.
        if (strRegistrationID != null) {
            params.addBodyParameter("registration_id", strRegistrationID);
        }

        MyHttpTool http = new MyHttpTool();
        http.send(
                getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/public/userLogin", params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Each early return leaves g_loginToken as it was, so a later tap falls
                        // back to loginAndJump and its visible error handling.
                        if (responseInfo == null || responseInfo.statusCode != 200 || responseInfo.result == null) {
                            return;
                        }

                        try {
                            JSONObject jsonResponse = new JSONObject(responseInfo.result);
                            JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                            if (jsonMeta == null) {
                                return;
                            }

                            String strStatus = jsonMeta.optString("status");
                            // optString yields "" rather than null for a missing key, so an absent
                            // status fails the equals check and returns here.
                            if (strStatus == null || !"N000000".equals(strStatus)) {
                                return;
                            }

                            JSONObject jsonData = jsonResponse.optJSONObject("data");
                            if (jsonData == null) {
                                return;
                            }

                            // Stores whatever token string the reply carries. A reply without one
                            // stores "", which onClick still treats as logged out.
                            GlobalInfo.g_loginToken = jsonData.optString("token");

                            HttpRequestTool.loadDataAfterLogin(getActivity());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    private void loginAndJump() {
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }

        String strPhone = sp.getValue("PREFERENCE_ITEM_ACCOUNT_NAME");
        String strPwd = sp.getValue("PREFERENCE_ITEM_ACCOUNT_PASSWORD");
        // Without saved credentials the user is sent to the login screen and this activity closes,
        // with no request made.
        if (strPhone == null || strPwd == null || strPhone.length() <= 0 || strPwd.length() <= 0) {

            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }

        // Message 0 shows the dialog and disables the button before the request is sent.
        dlgHandler.sendEmptyMessage(0);

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("mobile", strPhone);
        params.addBodyParameter("password", GlobalMethod.stringToMD5(strPwd));

        String strRegistrationID = sp.getValue("PREFERENCE_ITEM_JPUSH_REGISTRATION_ID");
        if (strRegistrationID != null) {
            params.addBodyParameter("registration_id", strRegistrationID);
        }

        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/public/userLogin", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Hides the dialog first, so it is dismissed on every success-path outcome,
                // including a parse error.
                dlgHandler.sendEmptyMessage(1);

                // Set to true once meta carries a status. It then picks the toast shown: an empty
                // JSON body has no meta, so bFlag stays false and the generic login-error string
                // appears. A status other than the success code shows the server's info text
                // instead.
                boolean bFlag = false;
                if (responseInfo == null || responseInfo.statusCode != 200 || responseInfo.result == null) {
                    if (!bFlag) {
                        ToastTool.showErrorTips(getActivity(), R.string.string_error_user_login);
                    }
                    return;
                }

                try {
                    JSONObject jsonResponse = new JSONObject(responseInfo.result);
                    JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                    if (jsonMeta != null) {

                        String strStatus = jsonMeta.optString("status");
                        if (strStatus != null) {

                            String strInfo = jsonMeta.optString("info");
                            bFlag = true;

                            if ("N000000".equals(strStatus)) {

                                JSONObject jsonData = jsonResponse.optJSONObject("data");
                                if (jsonData != null) {
                                    // The token is only replaced when a data object is present,
                                    // but the create-shop page opens either way once the status
                                    // matches.
                                    GlobalInfo.g_loginToken = jsonData.optString("token");
                                }

                                openCreateShopPage();
                            } else {
                                ToastTool.showErrorTips(getActivity(), strInfo);
                            }
                        }
                    }

                } catch (Exception e) {
                }

                if (!bFlag) {
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_user_login);
                }
            }

            // Network or HTTP failures restore the button through message 1 and show the generic
            // error.
            @Override
            public void onFailure(HttpException error, String msg) {
                dlgHandler.sendEmptyMessage(1);
                ToastTool.showErrorTips(getActivity(), R.string.string_error_user_login);
            }
        });
    }

    // 处理对话框
    private Handler dlgHandler = new Handler() {
        // Messages are handled on the thread whose looper this Handler was bound to when the
        // fragment was constructed. Message values other than 0 and 1 are ignored.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any dialog still showing is dismissed before being replaced, so dlgWait
                    // references at most one dialog.
                    if (dlgWait != null && dlgWait.isShowing()) {
                        dlgWait.dismiss();
                        dlgWait = null;
                    }

                    dlgWait = new LoadingDialog(getActivity());
                    dlgWait.show();
                    btnCreate.setEnabled(false);
                    break;
                case 1:
                    // Dismisses only while the activity is alive and not finishing, and the button
                    // is re-enabled in every case.
                    if (dlgWait != null && dlgWait.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        dlgWait.dismiss();
                        dlgWait = null;
                    }
                    btnCreate.setEnabled(true);
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to the window of a destroyed
        // activity.
        if (dlgWait != null && dlgWait.isShowing()) {
            dlgWait.dismiss();
            dlgWait = null;
        }
        super.onDestroy();
    }

}
