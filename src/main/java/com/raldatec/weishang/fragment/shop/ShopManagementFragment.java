/*
 * Shows the current shop's banner, logo, badges, name, slogan and credit score, and routes taps to
 * shop editing or template selection. On every resume the header is first filled from the
 * in-memory GlobalInfo.g_shop_info, and then a network request replaces that global with server
 * data, saves it to the shop info file and redraws. The edit and decoration entries open only when
 * a shop with id zero or more is loaded; otherwise a tap retries the fetch.
 */
package com.raldatec.weishang.fragment.shop;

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
import com.raldatec.weishang.activity.shop.ShopDecorationActivity;
import com.raldatec.weishang.activity.shop.ShopEditActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ShopManagementFragment extends Fragment implements View.OnClickListener{
	private LinearLayout llBack;
	private ImageView iv_banner, iv_logo, iv_auth, iv_shopType, iv_level;
	private TextView tv_name, tv_shopLevel, tv_slogon;
	private RelativeLayout rl_shopInfo, rlShopDecoration, rl_classification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shop_management, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A shop id below zero counts as no shop loaded, so the header keeps whatever it showed
		// before.
		if(GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0) {
			setShopInfo();
		}
		// Fetching on every resume means the header shows server state after returning from the
		// edit or decoration screens.
		getShopInfo();
		MobclickAgent.onResume(getActivity());
	}
	
	/**************privateMethod*****************/
	private void init() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		//商店的广告banner
		iv_banner = (ImageView) getView().findViewById(R.id.iv_top_baner);
		ViewGroup.LayoutParams layoutParams = iv_banner.getLayoutParams();
		// The banner spans the screen width at one third of that height; for example, 1080 px wide
		// gives 360 px tall, with integer division truncating any remainder.
		layoutParams.width = GlobalInfo.g_screen_width;
		layoutParams.height = GlobalInfo.g_screen_width / 3;
		iv_banner.setLayoutParams(layoutParams);
		
		iv_logo = (ImageView) getView().findViewById(R.id.iv_shop_logo);		
		//商店的基本属性
		iv_auth = (ImageView) getView().findViewById(R.id.iv_shop_authentication);
		iv_shopType = (ImageView) getView().findViewById(R.id.iv_shop_type);
		iv_level = (ImageView) getView().findViewById(R.id.iv_shop_level);
		
		tv_name = (TextView) getView().findViewById(R.id.tv_shop_name);
		tv_shopLevel = (TextView) getView().findViewById(R.id.tv_shop_level);
		tv_slogon = (TextView) getView().findViewById(R.id.tv_shop_slogon);
		
		rl_shopInfo = (RelativeLayout) getView().findViewById(R.id.rl_shop_info);
		rl_shopInfo.setOnClickListener(this);
		rlShopDecoration = (RelativeLayout) getView().findViewById(R.id.rl_shop_decoration);
		rlShopDecoration.setOnClickListener(this);
		rl_classification = (RelativeLayout) getView().findViewById(R.id.rl_goods_classification);
		rl_classification.setOnClickListener(this);
	}
	
	private void setShopInfo() {
		if(GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0 ) {
			if(GlobalInfo.g_shop_info.getShop_name() != null) {
				tv_name.setText(GlobalInfo.g_shop_info.getShop_name());
			}
			
			if(GlobalInfo.g_shop_info.getShop_desc() != null) {
				tv_slogon.setText(GlobalInfo.g_shop_info.getShop_desc());
			}
			
			UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info.getDefault_img(), iv_banner, R.drawable.img_ad_default);
			
			if(GlobalInfo.g_shop_info.getLogo_path() != null 
					&& GlobalInfo.g_shop_info.getLogo_path().startsWith("http://")) {
				UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(GlobalInfo.g_shop_info.getLogo_path()), iv_logo, R.drawable.img_shop_logo_default);
			}else {
				UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info.getLogo_path(), iv_logo, R.drawable.img_shop_logo_default);
			}
			
			UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info.getAuth_images(), iv_auth, R.drawable.ic_shop_auth_no);
			
			// The type badge is shown only when the type image string is non-empty, and otherwise
			// it is removed from the layout.
			if(GlobalInfo.g_shop_info.getType_images() != null && GlobalInfo.g_shop_info.getType_images().length() > 0) {
				iv_shopType.setVisibility(View.VISIBLE);
				UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info.getType_images(), iv_shopType, R.drawable.ic_shop_type);
			}else {
				iv_shopType.setVisibility(View.GONE);
			}
			
			if(GlobalInfo.g_shop_info.getShopCredit() != null ) {
				// The score is followed by the integral label text; a score of 120 shows "120" and
				// then that label.
				tv_shopLevel.setText(new StringBuilder().append(GlobalInfo.g_shop_info.getShopCredit().getScore())
						.append(getResources().getString(R.string.string_integral)).toString());
			}
		}
	}
	
	/**
	 * 获取商店信息
	 */
	private void getShopInfo() {
		if(!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}
		
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.storefront.example/shop/getShopInfo", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// bFlag becomes true once any meta status is read, so a non-success status shows
				// no message and only unreadable responses reach the generic error.
				boolean bFlag = false;
				if(responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
					try {
						JSONObject jsonResponse = new JSONObject(responseInfo.result);
						JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
						if(jsonMeta != null ) {
							String strStatus = jsonMeta.optString("status");
							if(strStatus != null) {
								jsonMeta.optString("info");
								bFlag = true;
								if("N000000".equals(strStatus)) {
									JSONObject jsonData = jsonResponse.optJSONObject("data");
									if(jsonData != null) {
										// The parsed object replaces the global outright, but it
										// is saved and displayed only when its shop id is zero or
										// more.
										GlobalInfo.g_shop_info = new ShopInfo(jsonData);
										if(GlobalInfo.g_shop_info != null 
												&& GlobalInfo.g_shop_info.getShop_id() >= 0) {
											String strShopInfoPath = FilePathUtil.getShopInfoFilePath(getActivity());
											FileIOUtil.saveObject(strShopInfoPath, GlobalInfo.g_shop_info);
											setShopInfo();
										}
									}
								}
							}
						}
					}catch(Exception e) {
						ToastTool.showErrorTips(ShopManagementFragment.this.getActivity(), R.string.string_error_get_shop_info);
						// Setting the flag here keeps the error for a parse failure from being
						// shown twice.
						bFlag = true;
					}
				}
				if(!bFlag) {
					ToastTool.showErrorTips(ShopManagementFragment.this.getActivity(), R.string.string_error_get_shop_info);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastTool.showErrorTips(ShopManagementFragment.this.getActivity(), R.string.string_error_get_shop_info);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.ll_back:
			getActivity().onBackPressed();
			break;
		case R.id.rl_shop_info:
			// Editing opens only when a shop is loaded; otherwise the tap triggers another fetch.
			if(GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0) {
				intent = new Intent();
				intent.setClass(getActivity(), ShopEditActivity.class);
				startActivity(intent);
			}else {
				getShopInfo();
			}
			break;
		case R.id.rl_shop_decoration:// 商店装修
			if(GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0) {
				// Clearing this flag makes Done in ShopDecorationFragment finish directly instead
				// of offering to create goods.
				GlobalCache.g_flag_shop_decoration_first = false;
				intent = new Intent();
				intent.setClass(getActivity(), ShopDecorationActivity.class);
				startActivity(intent);
			}else {
				getShopInfo();
			}
			break;
		}
	}

}
