/*
 * Backs the settings screen: it wires the back, phone, password and sign-out rows to click
 * handling, and sends changes to two toggles to the server as share-price and bargain display
 * flags. On each resume it shows the cached mobile number from GlobalInfo.g_user_info, then
 * requests fresh user info and, on success, replaces and saves that global before showing it
 * again. When the network is missing or the server does not confirm a change, each toggle request
 * puts its switch back through revertToggle, and m_bIgnoreCheck keeps that revert from sending a
 * new request. Sign-out posts a logout request and, on success, clears the stored password and the
 * global login token and opens the login screen.
 */
package com.raldatec.weishang.fragment.individual;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.individual.ChangePasswordActivity;
import com.raldatec.weishang.activity.individual.ChangePhoneActivity;
import com.raldatec.weishang.activity.user.LoginActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.vo.UserInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    private LinearLayout llBack;
    private RelativeLayout rlPhone, rlChangePwd, rlSignOut;
    private TextView tvPhone;
    /**
     * Both switches map to a server value of 1 when checked and 2 when unchecked.
     */
    private ToggleButton m_tbShowPrice, m_tbShowBargain;
    /**
     * Set only inside revertToggle, so the toggle listeners can tell a programmatic revert from a
     * user tap; while it is true, a state change sends no request.
     */
    private boolean m_bIgnoreCheck = false;

    public SettingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    /**
     * init needs getView(), which is only non-null after onCreateView has returned the inflated
     * layout, so setup runs here rather than in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Shows the cached number first so the field is not empty while the request runs;
     * getUserInfo's callback calls setUserInfo again once the server answers. init has already run
     * in onActivityCreated, so tvPhone is assigned by this point.
     */
    @Override
    public void onResume() {
        // 设置手机号
        setUserInfo();

        // 获取用户信息
        getUserInfo();

        // umeng
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        // umeng
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    /**
     * 初始化界面
     */
    private void init() {
        llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);

        rlPhone = (RelativeLayout) getView().findViewById(R.id.rl_phone);
        rlPhone.setOnClickListener(this);

        rlChangePwd = (RelativeLayout) getView().findViewById(R.id.rl_password);
        rlChangePwd.setOnClickListener(this);

        rlSignOut = (RelativeLayout) getView().findViewById(R.id.rl_sign_out);
        rlSignOut.setOnClickListener(this);
        m_tbShowPrice = (ToggleButton) getView().findViewById(R.id.tb_show_price);
        m_tbShowBargain = (ToggleButton) getView().findViewById(R.id.tb_show_bargain);
        // Initial states are applied before the listeners are attached below, so these setChecked
        // calls send no request; with no shop info or a negative shop id, both toggles keep their
        // layout defaults.
        if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0) {
            // Only 1 turns a switch on; any other stored value, such as 2 or 0, leaves it off.
            if (GlobalInfo.g_shop_info.getShare_display_price() == 1) {
                m_tbShowPrice.setChecked(true);
            } else {
                m_tbShowPrice.setChecked(false);
            }
            if (GlobalInfo.g_shop_info.getDisplay_reserve() == 1) {
                m_tbShowBargain.setChecked(true);
            } else {
                m_tbShowBargain.setChecked(false);
            }
        }

        m_tbShowPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skipped while revertToggle is restoring the previous state, so undoing a
                // rejected change does not fire a second request.
                if (!m_bIgnoreCheck) {
                    setShareDispalyPrice(isChecked);
                }
            }
        });
        // Same guard as the price toggle, so a revert of the bargain switch is not sent to the
        // server.
        m_tbShowBargain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!m_bIgnoreCheck) {
                    setDisplayReserve(isChecked);
                }
            }
        });

        // Must be found here because setUserInfo, called from onResume, writes to it.
        tvPhone = (TextView) getView().findViewById(R.id.tv_phone_num);
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        // Leaves the field unchanged when there is no user or no mobile, so any number already
        // shown stays.
        if (GlobalInfo.g_user_info != null) {
            if (GlobalInfo.g_user_info.getMobile() != null) {
                tvPhone.setText(GlobalInfo.g_user_info.getMobile());
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // http param
        RequestParams params = HttpUtil.getHttpRequestBasicParam();

        // send
        MyHttpTool http = new MyHttpTool();
        // Failures and unexpected responses are ignored silently here; the screen keeps the cached
        // number.
        http.send(getActivity(), HttpRequest.HttpMethod.POST,
                "http://api.weishang.example/user/getUserInfo",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Only an HTTP 200 with a JSON body whose meta.status equals the success
                        // code reaches the update; every other outcome, including a parse
                        // exception caught below, changes nothing.
                        if (responseInfo != null) {
                            if (responseInfo.statusCode == 200) {
                                if (responseInfo.result != null) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(
                                                responseInfo.result);
                                        JSONObject jsonMeta = jsonResponse
                                                .optJSONObject("meta");
                                        if (jsonMeta != null) {
                                            String strStatus = jsonMeta
                                                    .optString("status");
                                            if (strStatus != null) {
                                                if ("N000000".equals(strStatus)) {
                                                    // parse data
                                                    JSONArray jsonArr = jsonResponse
                                                            .optJSONArray("data");
                                                    if (jsonArr != null) {
                                                        if (jsonArr.length() > 0) {
                                                            // Only the first entry of the data array is used;
                                                            // missing keys give user_id 0 and an empty mobile,
                                                            // because optInt and optString fall back to those
                                                            // defaults.
                                                            JSONObject jsonData = jsonArr
                                                                    .getJSONObject(0);
                                                            int user_id = jsonData
                                                                    .optInt("user_id");
                                                            String mobile = jsonData
                                                                    .optString("mobile");

                                                            // The global is replaced rather than updated, so any
                                                            // other fields of a previous UserInfo are dropped.
                                                            GlobalInfo.g_user_info = new UserInfo();
                                                            GlobalInfo.g_user_info.setUser_id(user_id);
                                                            GlobalInfo.g_user_info
                                                                    .setMobile(mobile);

                                                            // 保存
                                                            String strFilePath = FilePathUtil
                                                                    .getUserInfoFilePath(getActivity());
                                                            // Writes the new object to the user-info file path
                                                            // so the saved copy matches the global before the
                                                            // field is refreshed.
                                                            FileIOUtil.saveObject(
                                                                    strFilePath,
                                                                    GlobalInfo.g_user_info);

                                                            // 设置
                                                            setUserInfo();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * 设置分享时是否显示价格
     */
    private void setShareDispalyPrice(boolean bFlag) {
        // The switch has already flipped by the time this runs, so with no network it is set back
        // to !bFlag, the state it had before the tap.
        if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
            // no network
            ToastTool.showWarningTips(getActivity(),
                    R.string.string_error_no_network);
            revertToggle(m_tbShowPrice, !bFlag);
            return;
        }

        // http param
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        // Checked is sent as "1" and unchecked as "2"; for example, turning price display on posts
        // share_display_price=1.
        if (bFlag == true) {
            params.addBodyParameter("share_display_price", "1");
        } else {
            params.addBodyParameter("share_display_price", "2");
        }
        // Captured for the callback, whose own local bFlag shadows the parameter name.
        final boolean bChecked = bFlag;

        // send
        MyHttpTool http = new MyHttpTool();
        // The switch already shows the requested state while the request is in flight, and it is
        // only reverted if the callback reports a failure.
        http.send(getActivity(), HttpRequest.HttpMethod.POST,
                "http://api.weishang.example/user/setShareDispalyPrice",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Becomes true once the response was read, whether the change was accepted
                        // or the server's own error was shown; it stays false only when the
                        // response could not be read, which leads to the generic message below.
                        boolean bFlag = false;
                        if (responseInfo != null) {
                            if (responseInfo.statusCode == 200) {
                                if (responseInfo.result != null) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(
                                                responseInfo.result);
                                        JSONObject jsonMeta = jsonResponse
                                                .optJSONObject("meta");
                                        if (jsonMeta != null) {
                                            String strStatus = jsonMeta
                                                    .optString("status");
                                            if (strStatus != null) {
                                                String strInfo = jsonMeta
                                                        .optString("info");
                                                if ("N000000".equals(strStatus)) {
                                                    bFlag = true;
                                                    if (GlobalInfo.g_shop_info != null) {
                                                        // Mirrors the accepted value into the shop info so a
                                                        // later init shows it; for example, unchecking
                                                        // stores 2.
                                                        GlobalInfo.g_shop_info.setShare_display_price(bChecked ? 1 : 2);
                                                    }
                                                } else {
                                                    // Marked as handled so only the server's info text
                                                    // is shown and not the generic failure message as
                                                    // well.
                                                    bFlag = true;
                                                    ToastTool.showErrorTips(
                                                            getActivity(),
                                                            strInfo);
                                                    revertToggle(m_tbShowPrice, !bChecked);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // Reached for a non-200 status, a null body, missing meta or a JSON parse
                        // error; for example, a body that is not JSON throws, is caught, and ends
                        // here with the switch reverted.
                        if (bFlag == false) {
                            ToastTool.showErrorTips(getActivity(),
                                    R.string.string_error_setting_failed);
                            revertToggle(m_tbShowPrice, !bChecked);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport-level failures get the same generic message and revert as an
                        // unreadable response.
                        ToastTool.showErrorTips(getActivity(),
                                R.string.string_error_setting_failed);
                        revertToggle(m_tbShowPrice, !bChecked);
                    }
                });
    }

    /**
     * 设置是否显示议价
     */
    private void setDisplayReserve(boolean bFlag) {
        // Same flow as setShareDispalyPrice, applied to the bargain switch and the display_reserve
        // parameter.
        if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
            // no network
            ToastTool.showWarningTips(getActivity(),
                    R.string.string_error_no_network);
            revertToggle(m_tbShowBargain, !bFlag);
            return;
        }

        // http param
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        // As with price display, checked sends "1" and unchecked sends "2".
        if (bFlag == true) {
            params.addBodyParameter("display_reserve", "1");
        } else {
            params.addBodyParameter("display_reserve", "2");
        }
        final boolean bChecked = bFlag;


        // send
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST,
                "http://api.weishang.example/user/setDisplayReserve",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        boolean bFlag = false;
                        if (responseInfo != null) {
                            if (responseInfo.statusCode == 200) {
                                if (responseInfo.result != null) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(
                                                responseInfo.result);
                                        JSONObject jsonMeta = jsonResponse
                                                .optJSONObject("meta");
                                        if (jsonMeta != null) {
                                            String strStatus = jsonMeta
                                                    .optString("status");
                                            if (strStatus != null) {
                                                String strInfo = jsonMeta
                                                        .optString("info");
                                                if ("N000000".equals(strStatus)) {
                                                    bFlag = true;
                                                    if (GlobalInfo.g_shop_info != null) {
                                                        // Stores 1 for checked and 2 for unchecked, matching
                                                        // the values init reads to set the switch.
                                                        GlobalInfo.g_shop_info.setDisplay_reserve(bChecked ? 1 : 2);
                                                    }
                                                } else {
                                                    // Flagged so the server's info text replaces the
                                                    // generic failure message instead of adding to it.
                                                    bFlag = true;
                                                    ToastTool.showErrorTips(
                                                            getActivity(),
                                                            strInfo);
                                                    revertToggle(m_tbShowBargain, !bChecked);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // Only unreadable responses get here; the switch returns to !bChecked, its
                        // state before the tap.
                        if (bFlag == false) {
                            ToastTool.showErrorTips(getActivity(),
                                    R.string.string_error_setting_failed);
                            revertToggle(m_tbShowBargain, !bChecked);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastTool.showErrorTips(getActivity(),
                                R.string.string_error_setting_failed);
                        revertToggle(m_tbShowBargain, !bChecked);
                    }
                });
    }

    /**
     * 恢复开关状态
     */
    private void revertToggle(ToggleButton tb, boolean bChecked) {
        // setChecked calls the change listener synchronously when the state differs, so the flag
        // is raised only around that call; the listener sees it and skips the request, and
        // clearing it right after lets later user taps be sent again.
        m_bIgnoreCheck = true;
        tb.setChecked(bChecked);
        m_bIgnoreCheck = false;
    }

    /**
     * 退出登录
     */
    private void signOut() {
        // Unlike the toggles there is no switch state to restore, so without network it only warns
        // and returns.
        if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
            // no network
            ToastTool.showWarningTips(getActivity(),
                    R.string.string_error_no_network);
            return;
        }

        // http param
        RequestParams params = HttpUtil.getHttpRequestBasicParam();

        // send
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST,
                "http://api.weishang.example/public/userLogout", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        boolean bFlag = false;
                        if (responseInfo != null) {
                            if (responseInfo.statusCode == 200) {
                                if (responseInfo.result != null) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(
                                                responseInfo.result);
                                        JSONObject jsonMeta = jsonResponse
                                                .optJSONObject("meta");
                                        if (jsonMeta != null) {
                                            String strStatus = jsonMeta
                                                    .optString("status");
                                            if (strStatus != null) {
                                                String strInfo = jsonMeta
                                                        .optString("info");
                                                // Any readable meta status counts as handled:
                                                // success logs out and anything else shows the
                                                // server's info text, so the generic logout error
                                                // appears only when the response could not be read.
                                                bFlag = true;
                                                // On success the account password under the
                                                // YIJI_WEISHANG preferences is overwritten with null
                                                // before the login page is shown.
                                                if ("N000000".equals(strStatus)) {
                                                    // logout succeeded
                                                    ToastTool.showSuccessTips(
                                                            getActivity(),
                                                            R.string.string_success_logout);

                                                    // clear password
                                                    new SharedPreferencesHelper(
                                                            getActivity(),
                                                            "YIJI_WEISHANG")
                                                            .putValue(
                                                                    "PREFERENCE_ITEM_ACCOUNT_PASSWORD",
                                                                    null);

                                                    // show login page
                                                    showLoginPage();
                                                } else {
                                                    ToastTool.showErrorTips(
                                                            getActivity(),
                                                            strInfo);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        if (bFlag == false) {
                            ToastTool.showErrorTips(getActivity(),
                                    R.string.string_error_logout_failed);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures leave the session untouched and only report the
                        // logout error.
                        ToastTool.showErrorTips(getActivity(),
                                R.string.string_error_logout_failed);
                    }
                });
    }

    /**
     * 显示登录页面
     */
    private void showLoginPage() {
        // clear global login token
        GlobalInfo.g_loginToken = null;

        // show login page
        Intent intent = new Intent();
        // The login token is cleared before the activity starts; the current activity is not
        // finished here, so it stays on the back stack.
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each row registered in init has its own case, and any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.ll_back: {
                // Back is passed to the host activity's back handling rather than handled in the
                // fragment.
                getActivity().onBackPressed();
                break;
            }
            case R.id.rl_phone: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChangePhoneActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_password: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_sign_out: {
                signOut();
                break;
            }

            default: {
            }
        }
    }

}
