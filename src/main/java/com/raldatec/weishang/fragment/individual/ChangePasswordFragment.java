/*
 * Lets a signed-in user change their password by confirming a text-message code sent to the mobile
 * number shown on screen. The flow has three steps. When the fragment starts, it loads an image
 * code from the server. The user types that image code to ask for the SMS code. The user then
 * submits the SMS code together with a new password. The image-code response supplies a flag, kept
 * in Util.pid, that must go back with the SMS request, so the image has to load before the SMS
 * request can succeed. On a successful change, the saved password is cleared, the login token is
 * dropped and the login screen is opened.
 */
package com.raldatec.weishang.fragment.individual;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.user.LoginActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.CountDownButtonHelper;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.util.Util;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 *	修改密码
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener{
	private LinearLayout llBack;
    private TextView	 tvPhone;
    private EditText     etPwd;
    private EditText     etVerCode;
    /**
     * Text box where the user types the characters shown in the image code; its trimmed text is
     * sent as sms_code when requesting the SMS code.
     */
    private EditText et_graphical_verification;
    /**
     * Shows the image code and acts as its refresh button, since clicking it fetches a new image
     * and a new flag.
     */
    private ImageView iv_graphical_verification;
    /**
     * Image address from the last image-code response. It is static, so every instance of this
     * fragment shares it and each new load overwrites it.
     */
    private static String url;
    private Button		 btnVerCode;
    private Button		 btnSubmit;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // The layout is inflated without attaching it. Views are looked up later in init, because
        // getView() only returns this layout after onCreateView has finished.
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it needs getView() to be non-null.
        init();
    }
    
    /* (non-Javadoc)
     * 记录用户首次分析数据（用户页面停留时间）
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
    	// The analytics session is paused before the fragment's own pause, which mirrors onResume,
    	// where tracking resumes before super.
    	MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    /* (non-Javadoc)
     * 记录用户首次分析数据（用户页面停留时间）
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
    	MobclickAgent.onResume(getActivity());
        super.onResume();
    }
    
    /**
     * Binds every view and click listener, fills in the phone number and loads the first image
     * code. It must run once per view creation, before any click can reach onClick.
     */
    private void init() {

        llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);

        tvPhone = (TextView) getView().findViewById(R.id.tv_phone);

        etPwd = (EditText) getView().findViewById(R.id.et_password);
        etVerCode = (EditText) getView().findViewById(R.id.et_verification);
        iv_graphical_verification = (ImageView) getView().findViewById(R.id.iv_graphical_verification);
        iv_graphical_verification.setOnClickListener(this);
        et_graphical_verification = (EditText) getView().findViewById(R.id.et_graphical_verification);
        btnVerCode = (Button) getView().findViewById(R.id.btn_verification);
        btnVerCode.setOnClickListener(this);

        btnSubmit = (Button) getView().findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        // If there is no user info or mobile number, tvPhone keeps its layout text, and that text
        // is what later gets sent as the mobile number.
        if (GlobalInfo.g_user_info != null && GlobalInfo.g_user_info.getMobile() != null) {
            tvPhone.setText(GlobalInfo.g_user_info.getMobile());
        }
        // Loaded straight away so the user has an image code to type before pressing the SMS
        // button.
        getGraphicalVerificationCode();
    }

    /**
     * Asks the server to text a code to strPhone. The caller must already have checked that the
     * image code is non-empty. The countdown starts before the request and is stopped on every
     * failure path, so the button becomes usable again for a retry.
     */
    private void getVerificationCode(String strPhone) {
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);

        } else {
            // The button text switches between the two given strings while counting down; 60 and 1
            // are passed as the countdown length and its step.
            final CountDownButtonHelper helper = new CountDownButtonHelper(btnVerCode,
                    getResources().getString(R.string.string_get_verification_code), getResources().getString(R.string.string_surplus_time),
                    60, 1);
            // Nothing extra happens when the countdown ends; the helper is left to restore the
            // button itself.
            helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                @Override
                public void finish() {
                }
            });
            // Started before the request is sent, so double taps are blocked while the request is
            // in flight.
            helper.start();

            RequestParams params = HttpUtil.getHttpRequestBasicParam();
            params.addBodyParameter("sms_type", "4");
            params.addBodyParameter("mobile", strPhone);
            String stretgraphical = et_graphical_verification.getText().toString().trim();
            // The typed image code goes with the flag saved by getGraphicalVerificationCode. If no
            // image has loaded yet, Util.pid holds whatever value it had before.
            params.addBodyParameter("sms_code", stretgraphical);
            params.addBodyParameter("sms_code_flag", Util.pid);

            MyHttpTool http = new MyHttpTool();
            http.send(getActivity(),
                    HttpRequest.HttpMethod.POST,
                    "https://api.store.example/public/getMobileCode",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // bFlag becomes true only once a meta block with a status has been
                            // read. A non-200 reply, a null body or unparsable JSON all leave it
                            // false and fall through to the generic error toast.
                            boolean bFlag = false;

                            if (responseInfo != null && responseInfo.statusCode == 200
                                    && responseInfo.result != null) {
                                JSONObject jsonMeta;
                                String     strStatus;
                                try {
                                    jsonMeta = new JSONObject(responseInfo.result).optJSONObject("meta");
                                    if (jsonMeta != null) {
                                        strStatus = jsonMeta.optString("status");
                                        if (strStatus != null) {
                                            String strInfo;

                                            strInfo = jsonMeta.optString("info");

                                            // Set before checking the status, because both
                                            // branches below show their own message and the
                                            // generic toast must not be added on top.
                                            bFlag = true;
                                            if ("N000000".equals(strStatus)) {
                                                ToastTool.showSuccessTips(getActivity(), R.string.string_success_send_mobile_verification_code);
                                                // Moves the cursor to the SMS code box so the user
                                                // can type the code they receive.
                                                etVerCode.requestFocus();
                                            } else {
                                                // A server rejection, for example a wrong image
                                                // code, ends the countdown early so the user can try
                                                // again right away.
                                                helper.stop();
                                                ToastTool.showErrorTips(getActivity(), strInfo);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                }
                            }

                            if (!bFlag) {
                                helper.stop();
                                ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A network or HTTP failure also frees the button at once.
                            helper.stop();

                            ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
                        }
                    });
        }
    }

    /**
     * Checks the inputs in a fixed order: network, SMS code present, password present, password
     * length. Only the first problem found is reported, and focus moves to the matching field. The
     * image code is not checked here; it only matters for the SMS request.
     */
    private void submitData() {
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);

        } else {
            String strVerification = etVerCode.getText().toString().trim();
            if (strVerification.length() == 0) {
                ToastTool.showErrorTips(getActivity(), R.string.string_error_verification_code_missing);

                etVerCode.requestFocus();
            } else {
                String strPwd = etPwd.getText().toString().trim();
                if (strPwd.length() == 0) {
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_password_missing);

                    etPwd.requestFocus();
                } else {
                	//判断密码长度  最小为6，最大为16
                	if (strPwd.length()>=6 && strPwd.length()<=16) {
                		
                		// Reached only for a trimmed password of 6 to 16 characters inclusive. For
                		// example, "abc12" (5 characters) is rejected below, while a 16-character
                		// password is sent.
                		RequestParams params = HttpUtil.getHttpRequestBasicParam();
                		
                		// The value sent is the result of GlobalMethod.stringToMD5, not the typed
                		// text.
                		params.addBodyParameter("password", GlobalMethod.stringToMD5(strPwd));
                		params.addBodyParameter("code", strVerification);
                		
                		// Uses the same displayed number that the SMS code was sent to, so the
                		// server can match the code with the phone.
                		String strPhone = tvPhone.getText().toString().trim();
                		params.addBodyParameter("mobile", strPhone);
                		
                		MyHttpTool http = new MyHttpTool();
                		http.send(getActivity(),
                				HttpRequest.HttpMethod.POST,
                				"https://api.store.example/user/setPassword",
                				params,
                				new RequestCallBack<String>() {
                					@Override
                					public void onStart() {
                					}
                					
                					@Override
                					public void onLoading(long total, long current, boolean isUploading) {
                					}
                					
                					@Override
                					public void onSuccess(ResponseInfo<String> responseInfo) {
                						// Same pattern as the SMS request: any reply without a
                						// readable meta status ends in the generic change-failed
                						// toast.
                						boolean bFlag = false;
                						
                						if (responseInfo != null && responseInfo.statusCode == 200
                								&& responseInfo.result != null) {
                							JSONObject jsonMeta;
                							String     strStatus;
                							try {
                								jsonMeta = new JSONObject(responseInfo.result).optJSONObject("meta");
                								
                								if (jsonMeta != null) {
                									strStatus = jsonMeta.optString("status");
                									if (strStatus != null) {
                										String strInfo;
                										
                										strInfo = jsonMeta.optString("info");
                										
                										if ("N000000".equals(strStatus)) {
                											bFlag = true;
                											
                											ToastTool.showSuccessTips(getActivity(), R.string.string_success_change);
                											
                											// 清除已保存的密码
                											SharedPreferencesHelper helper
                											= new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");
                											// Clears the password remembered for automatic
                											// login, so the old password is not tried again.
                											helper.putValue("PREFERENCE_ITEM_ACCOUNT_PASSWORD", null);
                											
                											// The token is dropped and the login screen opens
                											// only after a confirmed success; on a server
                											// rejection the user stays here with the server's
                											// message.
                											showLoginPage();
                										} else {
                											bFlag = true;
                											ToastTool.showErrorTips(getActivity(), strInfo);
                										}
                									}
                								}
                								
                							} catch (Exception e) {
                							}
                						}
                						
                						if (!bFlag) {
                							ToastTool.showErrorTips(getActivity(), R.string.string_error_change_failed);
                						}
                					}
                					
                					@Override
                					public void onFailure(HttpException error, String msg) {
                						ToastTool.showErrorTips(getActivity(), R.string.string_error_change_failed);
                					}
                				});
                	} else {
                		// Shown with a plain Toast rather than ToastTool, and focus returns to the
                		// password box.
                		Toast.makeText(getActivity(), getResources().getString(R.string.string_error_password_length),Toast.LENGTH_SHORT).show();
                		etPwd.requestFocus();
                	}
                    
                }
            }
        }
    }

    /**
     * Logs the user out in memory by clearing the global token, then starts LoginActivity. The
     * current activity is not finished here, so it stays on the back stack.
     */
    private void showLoginPage() {
        GlobalInfo.g_loginToken = null;

        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to four actions: back, request SMS code, submit, and refresh image
        // code. Any other id is ignored.
        switch (v.getId()) {
        case R.id.ll_back:
            getActivity().onBackPressed();
            
            break;
        case R.id.btn_verification: {
            // The SMS request needs the image code, so an empty entry shows an error and returns
            // before any request or countdown starts.
            String et_graphical = et_graphical_verification.getText().toString().trim();
            if (et_graphical.length()==0) {
                ToastTool.showErrorTips(getActivity(), R.string.string_error_image_verification_code_missing);
                return;
            }

            String strPhone = tvPhone.getText().toString().trim();
            getVerificationCode(strPhone);
            break;
        }
        case R.id.btn_submit:
            submitData();
            
            break;
        case R.id.iv_graphical_verification:
            getGraphicalVerificationCode();
            break;

        default:
            break;
        }
    }
    /**
     * Fetches a new image code. On success it updates both the image and Util.pid, which
     * getVerificationCode sends back as sms_code_flag, so the image and flag always come from the
     * same response. Every refresh replaces both, which means any code typed for an earlier image
     * no longer matches.
     */
    private void getGraphicalVerificationCode() {
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
        } else {
            RequestParams params = HttpUtil.getHttpRequestBasicParam();
            MyHttpTool http = new MyHttpTool();
            http.send(getActivity(),
                    HttpRequest.HttpMethod.POST,
                    "https://api.store.example/Public/verify",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            // Stays false for a non-200 reply, a missing body, unparsable JSON or
                            // a missing meta status; in those cases the error toast below is
                            // shown.
                            boolean bFlag = false;

                            if (responseInfo != null && responseInfo.statusCode == 200
                                    && responseInfo.result != null) {
                                String strStatus;
                                try {
                                    JSONObject jsonResponse = new JSONObject(responseInfo.result);
                                    JSONObject jsonMeta;

                                    jsonMeta = jsonResponse.optJSONObject("meta");
                                    if (jsonMeta != null) {
                                        strStatus = jsonMeta.optString("status");
                                        if (strStatus != null) {
                                            String strInfo;

                                            strInfo = jsonMeta.optString("info");

                                            bFlag = true;
                                            if ("N000000".equals(strStatus)) {

                                                JSONObject jsonData = jsonResponse.optJSONObject("data");
                                                if (jsonData != null) {

                                                    // Saved in a shared static field so the later SMS
                                                    // request can send it without passing it through
                                                    // this fragment.
                                                    Util.pid = jsonData.getString("sms_code_flag");
                                                    url = jsonData.getString("url");
                                                    // The image is loaded from the small-image form of
                                                    // the returned address, and the default drawable is
                                                    // shown until it arrives or if loading fails.
                                                    UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(url), iv_graphical_verification, R.drawable.img_default_328);
                                                }
                                            } else {
                                                ToastTool.showErrorTips(getActivity(), strInfo);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                }
                            }

                            // Uses the same error text as a failed SMS send, because both belong
                            // to the step of getting a code.
                            if (!bFlag) {
                                ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                            ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
                        }
                    });
        }
    }
}
