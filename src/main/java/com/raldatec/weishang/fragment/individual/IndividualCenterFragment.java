/*
 * Shows the shop's profile header and a menu of entries on the personal center page, and refreshes
 * the data behind both on each resume. onResume first paints any cached shop info from GlobalInfo.
 * It then sends POST requests for fresh shop info and certification status. Their callbacks store
 * the results in the shared GlobalInfo fields, save the shop info to a file and repaint the views.
 * Taps are routed by view id in onClick: the top bar notifies the host activity, most rows start
 * an activity, and the invite row fetches a link and opens a share dialog.
 */
package com.raldatec.weishang.fragment.individual;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.individual.AboutUsActivity;
import com.raldatec.weishang.activity.individual.CertificationActivity;
import com.raldatec.weishang.activity.individual.FeedbackActivity;
import com.raldatec.weishang.activity.individual.SettingActivity;
import com.raldatec.weishang.fragment.MainFragment;
import com.raldatec.weishang.http.HttpRequestTool;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.Util;
import com.raldatec.weishang.vo.ShopAuthenticateInfo;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 个人中心第一个Fragment
 */
public class IndividualCenterFragment extends Fragment implements
		View.OnClickListener {

	// 顶部布局，点击时通知宿主Activity
	private LinearLayout m_llTopSettings;

	// 上半部分
	private ImageView iv_banner; // 顶部横幅图片
	private ImageView iv_logo; // logo图片
	private ImageView iv_auth; // 商家认证图标
	private ImageView iv_shopType; // 商家类型图标
	private ImageView iv_level; // 等级图标
	private TextView tv_name; // 名称
	private TextView tv_shopLevel; // 等级
	private TextView tv_slogon; // 标语

	// 布局中的五个页面
	private RelativeLayout rl_certification;
	private RelativeLayout rl_settings;
	private RelativeLayout rl_invite;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_about;

	// 认证
	private ImageView iv_arrowCer;
	/**
	 * Paired with iv_arrowCer: for statuses 0, 1, 2 and 4, setCertificationInfo shows one of the
	 * two and hides the other.
	 */
	private TextView tvCertification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_individual_center,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init() calls getView(), which is only non-null after onCreateView has returned. Running
		// it here, before onResume, ensures every field is set before onResume paints into it.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		// 获取顶部布局，点击时通知宿主Activity
		m_llTopSettings = (LinearLayout) getView().findViewById(
				R.id.ll_top_setting);
		// Every clickable row registers this fragment as its listener, so onClick tells them apart
		// by view id.
		m_llTopSettings.setOnClickListener(this);

		// 上半部分，横幅高度为屏幕宽度的三分之一
		this.iv_banner = (ImageView) getView().findViewById(R.id.iv_top_baner);
		ViewGroup.LayoutParams l = iv_banner.getLayoutParams();
		l.width = GlobalInfo.g_screen_width;
		// Keeps a 3:1 aspect ratio; on a 1080-pixel-wide screen the banner becomes 1080x360.
		// Integer division truncates, so a 1081-pixel width also gives 360.
		l.height = GlobalInfo.g_screen_width / 3;
		iv_banner.setLayoutParams(l);
		iv_logo = (ImageView) getView().findViewById(R.id.iv_shop_logo);
		iv_auth = (ImageView) getView().findViewById(R.id.iv_shop_authentication);
		iv_shopType = (ImageView) getView().findViewById(R.id.iv_shop_type);
		iv_level = (ImageView) getView().findViewById(R.id.iv_shop_level);
		// 获取文字
		tv_name = (TextView) getView().findViewById(R.id.tv_shop_name);
		tv_shopLevel = (TextView) getView().findViewById(R.id.tv_shop_level);
		tv_slogon = (TextView) getView().findViewById(R.id.tv_shop_slogon);
		
		// 商家认证
		rl_certification = (RelativeLayout) getView().findViewById(
				R.id.rl_certification);
		rl_certification.setOnClickListener(this);
		
		// 系统设置
		rl_settings = (RelativeLayout) getView().findViewById(R.id.rl_settings);
		rl_settings.setOnClickListener(this);
		
		// 邀请好友
		rl_invite = (RelativeLayout) getView().findViewById(R.id.rl_invite);
		rl_invite.setOnClickListener(this);
		
		// 意见反馈
		rl_feedback = (RelativeLayout) getView().findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);
		
		// 关于我们
		rl_about = (RelativeLayout) getView().findViewById(R.id.rl_about);
		rl_about.setOnClickListener(this);

		// 认证
		this.iv_arrowCer = (ImageView) getView().findViewById(
				R.id.iv_arrow_certification);
		this.tvCertification = (TextView) getView().findViewById(
				R.id.tv_certification);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 先显示已有的商家信息
		if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0) {
			// Paints cached data at once so the header is not empty while the request below is
			// running; setShopInfo repeats the same guard.
			setShopInfo();
		}
		
		// 从网络获取商家信息
		getShopInfo();

		// 获取商家认证信息
		this.getShopAuthenticateInfo();

		// The about info is requested only while GlobalInfo holds none. OfficialWechatFragment
		// reads its page address from that object.
		if(GlobalInfo.g_about_info == null){
			HttpRequestTool.getAboutInfo(getActivity());
		}
		
		MobclickAgent.onResume(getActivity()); // 统计时长
	}

	@Override
	public void onPause() {
		// Called before super.onPause, mirroring onResume, which calls MobclickAgent.onResume
		// after super.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	/**
	 * 获取商家认证信息
	 */
	private void getShopAuthenticateInfo() {

		// 参数
		RequestParams params = HttpUtil.getHttpRequestBasicParam();

		// 网络请求
		MyHttpTool http = new MyHttpTool();
		// Only basic parameters are sent. The certification status is replaced and repainted only
		// when meta.status is "N000000" and data is present. Any other outcome, including failures
		// and parse errors, shows no message and leaves the previous status on screen.
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				"http://api.shopserver.example/certificate/getAuthenticate",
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
						// optJSONObject returns null for a missing key instead of throwing, so a
						// response without "meta" simply falls through.
						if (responseInfo != null
								&& responseInfo.statusCode == 200
								&& responseInfo.result != null) {
							try {
								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);

								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null) {
									String strStatus = jsonMeta
											.optString("status");
									// optString returns an empty string for a missing key, so an
									// absent status just fails the equals test.
									if (strStatus != null
											&& "N000000"
													.equals(strStatus)) {
										// 获得返回的data
										JSONObject jsonData = jsonResponse
												.optJSONObject("data");
										if (jsonData != null) {
											GlobalInfo.g_shop_authenticate_info = new ShopAuthenticateInfo(
													jsonData);
											// This runs on the callback, after GlobalInfo has been
											// updated, so setCertificationInfo reads the new
											// value.
											setCertificationInfo();
										}
									}
								}
							} catch (Exception e) {

							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 刷新认证状态
	 */
	private void setCertificationInfo() {
		// If no certification info has been loaded yet, both views keep their layout defaults.
		if (GlobalInfo.g_shop_authenticate_info != null) {
			// Example: status 2 hides the arrow and shows string_authenticated. Any value other
			// than 0, 1, 2 or 4 leaves both views as they were.
			switch (GlobalInfo.g_shop_authenticate_info.getCert_status()) {
			case 0:
				iv_arrowCer.setVisibility(View.VISIBLE);
				tvCertification.setVisibility(View.GONE);
				break;
			case 1:
				iv_arrowCer.setVisibility(View.GONE);
				tvCertification.setVisibility(View.VISIBLE);
				tvCertification.setText(getActivity().getResources().getString(
						R.string.string_reject));
				break;
			case 2:
				iv_arrowCer.setVisibility(View.GONE);
				tvCertification.setVisibility(View.VISIBLE);
				tvCertification
						.setText(getActivity().getResources().getString(
								R.string.string_authenticated));
				break;
			case 4:
				iv_arrowCer.setVisibility(View.GONE);
				tvCertification.setVisibility(View.VISIBLE);		
				tvCertification
						.setText(getActivity().getResources().getString(
								R.string.string_authenticating));
				break;
			}
		}
	}
	
	/**
	 * Paints the header from GlobalInfo.g_shop_info. It is called from onResume with cached data
	 * and from the getShopInfo callback after a refresh. Name and slogan are only overwritten when
	 * non-null, so earlier text stays otherwise.
	 */
	private void setShopInfo()
	{
		if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0) {

			if (GlobalInfo.g_shop_info.getShop_name() != null) {
				tv_name.setText(GlobalInfo.g_shop_info.getShop_name());
			}
			if (GlobalInfo.g_shop_info.getShop_desc() != null) {
				tv_slogon.setText(GlobalInfo.g_shop_info.getShop_desc());
			}
			// The banner loads the shop's default image, with img_ad_default as the placeholder.
			UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info.getDefault_img(), iv_banner, R.drawable.img_ad_default);
			
			if (GlobalInfo.g_shop_info.getLogo_path() != null
					&& GlobalInfo.g_shop_info.getLogo_path().startsWith(
							"http://")) {
				UniversalImageLoadTool.display_default(
						BitmapUtil.getSmallImageUrl(GlobalInfo.g_shop_info
								.getLogo_path()), iv_logo, R.drawable.img_shop_logo_default);
			} else {
				UniversalImageLoadTool.display_default(
						GlobalInfo.g_shop_info.getLogo_path(), iv_logo,R.drawable.img_shop_logo_default);
			}
			// The auth icon falls back to ic_shop_auth_no.
			UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info
					.getAuth_images(), iv_auth, R.drawable.ic_shop_auth_no);
			// The type icon is hidden when the type image path is null or empty, so no placeholder
			// appears.
			if(GlobalInfo.g_shop_info.getType_images() != null && GlobalInfo.g_shop_info
					.getType_images().length() > 0){
				iv_shopType.setVisibility(View.VISIBLE);
				UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info
						.getType_images(), iv_shopType, R.drawable.ic_shop_type);
			}
			else{
				iv_shopType.setVisibility(View.GONE);
			}
			
			if(GlobalInfo.g_shop_info.getShopCredit() != null){
				// The score is joined with the string_integral text; a score of 120 shows "120"
				// followed by that text.
				tv_shopLevel.setText(GlobalInfo.g_shop_info.getShopCredit().getScore()+getResources().getString(R.string.string_integral));
			}
		}
	}

	/**
	 * 从网络获取商家信息
	 */
	private void getShopInfo() {
		// When offline, a warning toast is shown and no request is sent; any cached header stays
		// as painted.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}
		// 参数
		RequestParams params = HttpUtil.getHttpRequestBasicParam();

		// 网络请求
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				"http://api.shopserver.example/shop/getShopInfo", params,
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
						// bFlag becomes true as soon as a meta.status is read. Once set, the
						// generic error toast below is skipped even when the status is not the
						// success code.
						boolean bFlag = false;

						if (responseInfo != null
								&& responseInfo.statusCode == 200
								&& responseInfo.result != null) {
							try {

								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);

								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null) {
									String strStatus = jsonMeta
											.optString("status");
									if (strStatus != null) {
										jsonMeta.optString("info");
										bFlag = true;

										if ("N000000"
												.equals(strStatus)) {

											// 获得返回的data
											JSONObject jsonData = jsonResponse
													.optJSONObject("data");
											if (jsonData != null) {
												// GlobalInfo is replaced before the id check. The
												// saved file and the repaint only happen when the
												// new shop_id is at least 0.
												GlobalInfo.g_shop_info = new ShopInfo(
														jsonData);

												if (GlobalInfo.g_shop_info != null
														&& GlobalInfo.g_shop_info
																.getShop_id() >= 0) {
													String strShopInfoPath = FilePathUtil
															.getShopInfoFilePath(getActivity());
													// The object is saved to the path from
													// FilePathUtil.getShopInfoFilePath.
													FileIOUtil
															.saveObject(
																	strShopInfoPath,
																	GlobalInfo.g_shop_info);
													setShopInfo();
												}
											}
										}
									}

								}
							} catch (Exception e) {

								ToastTool
										.showErrorTips(
												getActivity(),
												R.string.string_error_get_shop_info);
							}
						}
						if (!bFlag) {
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_get_shop_info);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// Transport failures show the same error toast as an unreadable response.
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_get_shop_info);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_setting:
			// The host is told about the tap only if it implements
			// MainFragment.MainFragmentClickListener; otherwise the tap does nothing.
			if (getActivity() instanceof MainFragment.MainFragmentClickListener) {
				((MainFragment.MainFragmentClickListener) getActivity()).onButtonClick(MainFragment.MAIN_FRAGMENT_BUTTON_CODE_SETTINGS);
			}
			break;
		case R.id.rl_certification:
			// 已认证或认证中时不再进入认证页面
			if(!(GlobalInfo.g_shop_authenticate_info != null && (GlobalInfo.g_shop_authenticate_info.getCert_status() == 2 || GlobalInfo.g_shop_authenticate_info.getCert_status() == 4))){
				Intent intent = new Intent();
				intent.setClass(getActivity(), CertificationActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_settings:
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), SettingActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_invite:
			// Unlike the other rows, this one makes a network request before anything is shown.
			invitation();
			break;
		case R.id.rl_feedback:
			Intent intent3 = new Intent();
			intent3.setClass(getActivity(), FeedbackActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_about:
			Intent intent4 = new Intent();
			intent4.setClass(getActivity(), AboutUsActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}

	// 分享
	private void invitation() {
		// When offline, a warning toast is shown and no invite request is sent.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}
		// 参数
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		// 网络请求
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				"http://api.shopserver.example/User/getInviteUrl", params,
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
						// bFlag works as in getShopInfo: once a status has been read, the generic
						// submit-error toast is not shown.
						boolean bFlag = false;
						if (responseInfo != null
								&& responseInfo.statusCode == 200
								&& responseInfo.result != null) {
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
										bFlag = true;

										// On the success code, the url from data is passed to the
										// share dialog with two invitation strings. Any other
										// status shows the server's meta.info text as the error.
										if ("N000000"
												.equals(strStatus)) {
											JSONObject jsonData = jsonResponse
													.optJSONObject("data");
											String url = jsonData
													.optString("url");
											Util.showShareDlg(
													getActivity(),
													1,
													getResources()
															.getString(
																	R.string.string_invitation_1),
													getResources()
															.getString(
																	R.string.string_invitation_2),	
													url);
											// Writes the share url to the log.
											Log.e("log", url);
										} else {
											ToastTool.showErrorTips(
													getActivity(), strInfo);
										}
									}

								}
							} catch (Exception e) {

							}
						}
						if (!bFlag) {
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_submit);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure shows the same string_error_submit toast used when
						// no status could be read.
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_submit);
					}
				});

	}

}
