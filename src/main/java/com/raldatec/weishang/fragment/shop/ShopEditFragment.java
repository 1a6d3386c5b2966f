/*
 * Edits the shop's logo, name, slogan, phone number and province/city; the shop type, owner name
 * and ID number are shown read-only. initData fills the form from GlobalInfo.g_shop_info, the shop
 * type list and the region list. Choosing a logo runs either camera then crop, or gallery with
 * crop; the result is written to imageUri, and setPicToView then marks the image as pending
 * upload. Submitting validates the input, shows a wait dialog via dlgHandler, and either fetches a
 * Qiniu token, uploads the logo and then posts the shop info, or posts the shop info directly.
 * Every failure after the dialog appears sends message 1 to close it and re-enable submit. Success
 * updates g_shop_info, writes it to the shop info file and finishes the activity.
 */
package com.raldatec.weishang.fragment.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.ChooseCityActivity;
import com.raldatec.weishang.activity.shop.ShopEditActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CityInfo;
import com.raldatec.weishang.vo.ProvinceInfo;
import com.raldatec.weishang.vo.ShopType;
import com.raldatec.weishang.widget.ActionSheetChoosePic;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 编辑店铺：修改店铺标志、名称、口号、联系电话和地址(店铺性质、真实姓名、身份证号只显示)
 */
public class ShopEditFragment extends Fragment implements View.OnClickListener {

	/**
	 * These request codes tell the results apart in onActivityResult, so they must stay distinct.
	 */
	private final static int TAKE_BIG_PICTURE = 1;
	private final static int CHOOSE_BIG_PICTURE = 2;
	private final static int CROP_BIG_PICTURE = 3;
	private final static int SHOP_EDIT_REQUEST_CHOOSE_CITY = 13;

	/**
	 * The crop output size in pixels; together with the 1:1 aspect ratio it yields a square
	 * 200×200 logo.
	 */
	private final static int outputX = 200;
	private final static int outputY = 200;

	private LinearLayout llBack;
	private LinearLayout llLogo;
	private ImageView ivLogo;
	private EditText etShopName;
	private EditText etSlogon;
	private TextView tvNature;
	private TextView tvUserName;
	private TextView tvUserIdNum;
	private EditText etTelNum;
	private LinearLayout llAddress;
	private TextView tvAddress;
	private Button btnSubmit;

	private LoadingDialog dlgWait;

	// 新选的标志图片(未上传)
	private boolean m_flagPic = false;
	private Uri imageUri;
	private String m_strLogoPathTemp;
	private UploadManager uploadManager;
	private String m_logo_server_url;

	private ProvinceInfo m_selectedProvince;
	private CityInfo m_selectedCity;

	/**
	 * Message 0 disables submit and shows a fresh wait dialog; message 1 re-enables submit and
	 * dismisses the dialog. The network callbacks send these messages rather than touching the
	 * views directly.
	 */
	private Handler dlgHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Any dialog still showing is dismissed first, so two wait dialogs never stack.
				if (dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				btnSubmit.setEnabled(false);
				dlgWait = new LoadingDialog(getActivity());
				dlgWait.show();
				break;
			case 1:
				btnSubmit.setEnabled(true);
				if (dlgWait != null && dlgWait.isShowing()
						&& getActivity() != null && !getActivity().isFinishing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shop_edit, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initCtrl();
		initData();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initCtrl() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llLogo = (LinearLayout) getView().findViewById(R.id.ll_logo);
		llLogo.setOnClickListener(this);
		ivLogo = (ImageView) getView().findViewById(R.id.iv_logo);
		etShopName = (EditText) getView().findViewById(R.id.et_shop_name);
		etSlogon = (EditText) getView().findViewById(R.id.et_shop_slogon);
		tvNature = (TextView) getView().findViewById(R.id.tv_shop_nature);
		tvUserName = (TextView) getView().findViewById(R.id.tv_user_name);
		tvUserIdNum = (TextView) getView().findViewById(
				R.id.tv_user_id_card_num);
		etTelNum = (EditText) getView().findViewById(R.id.et_tel_num);
		llAddress = (LinearLayout) getView().findViewById(R.id.ll_shop_address);
		llAddress.setOnClickListener(this);
		tvAddress = (TextView) getView().findViewById(R.id.tv_shop_address);
		btnSubmit = (Button) getView().findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	/**
	 * 显示现有的店铺信息
	 */
	private void initData() {
		// The upload manager is created before the null return, so uploadLogo can use it even when
		// no shop info is cached.
		uploadManager = new UploadManager();
		if (GlobalInfo.g_shop_info == null) {
			return;
		}

		if (GlobalInfo.g_shop_info.getShop_name() != null) {
			etShopName.setText(GlobalInfo.g_shop_info.getShop_name());
		}
		if (GlobalInfo.g_shop_info.getShop_desc() != null) {
			etSlogon.setText(GlobalInfo.g_shop_info.getShop_desc());
		}
		if (GlobalInfo.g_shop_info.getUser_name() != null) {
			tvUserName.setText(GlobalInfo.g_shop_info.getUser_name());
		}
		if (GlobalInfo.g_shop_info.getUser_id_num() != null) {
			tvUserIdNum.setText(GlobalInfo.g_shop_info.getUser_id_num());
		}
		if (GlobalInfo.g_shop_info.getService_phone() != null) {
			etTelNum.setText(GlobalInfo.g_shop_info.getService_phone());
		}
		// GlobalInfo.g_lShopType must be non-null here, or the loop throws. The first type whose
		// id matches supplies the label.
		for (ShopType shopType : GlobalInfo.g_lShopType) {
			if (shopType.getType_id() == GlobalInfo.g_shop_info.getType_id()) {
				tvNature.setText(shopType.getType_name());
				break;
			}
		}

		// 省/市
		if (GlobalInfo.g_adminInfo != null
				&& GlobalInfo.g_adminInfo.getList() != null) {
			// Only the province whose id matches the shop's is searched. The outer break ends the
			// search after that province whether or not a city matched. A matching province with
			// no city list is skipped by the continue.
			for (ProvinceInfo provinceInfo : GlobalInfo.g_adminInfo.getList()) {
				if (provinceInfo.getProvince_id() != GlobalInfo.g_shop_info
						.getProvince_id() || provinceInfo.getlCity() == null) {
					continue;
				}
				for (CityInfo cityInfo : provinceInfo.getlCity()) {
					if (cityInfo.getCity_id() == GlobalInfo.g_shop_info
							.getCity_id()) {
						tvAddress.setText(provinceInfo.getProvince_name() + "/"
								+ cityInfo.getCity_name());
						// The stored deepClone results are what uploadShopInfo later sends as
						// province_id and city_id.
						m_selectedProvince = (ProvinceInfo) provinceInfo
								.deepClone();
						m_selectedCity = (CityInfo) cityInfo.deepClone();
						break;
					}
				}
				break;
			}
		}

		String strLogo = GlobalInfo.g_shop_info.getLogo_path();
		if (strLogo != null && strLogo.startsWith("http://")) {
			strLogo = BitmapUtil.getSmallImageUrl(strLogo);
		}
		UniversalImageLoadTool.display_default(strLogo, ivLogo,
				R.drawable.img_shop_logo_default);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			getActivity().onBackPressed();
			break;
		case R.id.ll_logo:
			// The host must be a ShopEditActivity, or this cast throws. The activity is handed to
			// the picture sheet in all three roles.
			ShopEditActivity act = (ShopEditActivity) getActivity();
			ActionSheetChoosePic.showSheet(act, act, act);
			break;
		case R.id.ll_shop_address:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChooseCityActivity.class);
			startActivityForResult(intent, SHOP_EDIT_REQUEST_CHOOSE_CITY);
			break;
		case R.id.btn_submit:
			editShop();
			break;
		default:
			break;
		}
	}

	/*选图对话框取消*/
	public void onCancel(DialogInterface dialog) {

	}

	/*选图对话框：0拍照，1相册*/
	public void onClick(int whichButton) {
		// Each pick gets a new file named after the current milliseconds, so a new photo never
		// overwrites the last one. imageUri is shared by the camera output, the crop output and
		// setPicToView.
		String strPath = FilePathUtil.getPicturePath4Save(getActivity())
				+ File.separator + System.currentTimeMillis() + ".jpg";
		imageUri = Uri.fromFile(new File(strPath));
		switch (whichButton) {
		case 0: {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, TAKE_BIG_PICTURE);
			break;
		}
		case 1: {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			// The crop extras go on the gallery request, so the picker crops the image and writes
			// it to imageUri. Its result is then handled like a crop result.
			putCropExtras(intent);
			startActivityForResult(intent, CHOOSE_BIG_PICTURE);
			break;
		}
		default:
			break;
		}
	}

	/*裁剪参数(1:1，输出到imageUri)*/
	private void putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With "return-data" false, the cropped image is written to EXTRA_OUTPUT rather than
		// returned as a bitmap extra.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}

	/*显示选好的标志图片*/
	private void setPicToView() {
		// imageUri is null when no picture has been started in this fragment's life.
		if (imageUri == null) {
			return;
		}
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getActivity().getContentResolver().openInputStream(imageUri);
			// Both a missing file and undecodable data leave bitmap null, which leads to the error
			// toast below.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		if (bitmap != null) {
			ivLogo.setImageBitmap(bitmap);
			// The file path of imageUri is kept for uploadLogo. m_flagPic makes the next submit
			// upload the logo first.
			m_strLogoPathTemp = imageUri.getPath();
			m_flagPic = true;
		} else {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_upload_shop_logo_failed);
		}
		// The gallery is notified whether or not decoding succeeded.
		BitmapUtil.notifySystemGallery(getActivity(), imageUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. imageUri may already point at a new, empty file from the
		// latest pick.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_BIG_PICTURE: {
				// 拍照后裁剪
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(imageUri, "image/*");
				putCropExtras(intent);
				startActivityForResult(intent, CROP_BIG_PICTURE);
				break;
			}
			case CHOOSE_BIG_PICTURE:
			case CROP_BIG_PICTURE:
				setPicToView();
				break;
			case SHOP_EDIT_REQUEST_CHOOSE_CITY: {
				// For RESULT_OK, the city chooser is expected to return a non-null data intent,
				// because data is dereferenced here without a check.
				Bundle bdl = data.getExtras();
				if (bdl != null) {
					ProvinceInfo tempProvince = (ProvinceInfo) bdl
							.getSerializable("selected_province");
					CityInfo tempCity = (CityInfo) bdl
							.getSerializable("selected_city");
					// A result missing either the province or the city is ignored, and the
					// previous selection stays.
					if (tempProvince != null && tempCity != null) {
						m_selectedProvince = (ProvinceInfo) tempProvince
								.deepClone();
						m_selectedCity = (CityInfo) tempCity.deepClone();
						tvAddress.setText(tempProvince.getProvince_name() + "/"
								+ tempCity.getCity_name());
					}
				}
				break;
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存修改
	 */
	private void editShop() {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}
		// A name that is empty after trimming is rejected. The slogan may be empty.
		if (etShopName.getText().toString().trim().length() == 0) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_shop_name_missing);
			etShopName.requestFocus();
			return;
		}
		if (etTelNum.getText().toString().trim().length() == 0) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_shop_phone_num_missing);
			etTelNum.requestFocus();
			return;
		}

		// The wait dialog appears before any async work starts. Every path below ends by sending
		// message 1.
		dlgHandler.sendEmptyMessage(0);
		// 有新标志时先上传标志
		if (m_flagPic) {
			getQiniuToken();
		} else {
			uploadShopInfo();
		}
	}

	/*获取七牛上传token后上传标志*/
	private void getQiniuToken() {
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				HttpUtil.G_SERVER_URL_GET_QINIU_TOKEN, params,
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
						if (responseInfo != null
								&& responseInfo.statusCode == 200
								&& responseInfo.result != null) {
							try {
								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);
								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null
										&& "N000000".equals(jsonMeta
												.optString("status"))) {
									JSONObject jsonData = jsonResponse
											.optJSONObject("data");
									if (jsonData != null) {
										String domain = jsonData
												.optString("domain");
										String uptoken = jsonData
												.optString("uptoken");
										// optString returns "" for missing keys, so these length
										// checks catch an absent domain or token.
										if (domain.length() > 0
												&& uptoken.length() > 0) {
											uploadLogo(domain, uptoken);
											// This return skips the failure handling below, and
											// the dialog stays open while the upload runs.
											return;
										}
									}
								}
							} catch (Exception e) {
							}
						}
						dlgHandler.sendEmptyMessage(1);
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_upload_shop_logo_failed);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dlgHandler.sendEmptyMessage(1);
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_upload_shop_logo_failed);
					}
				});
	}

	/*上传标志，成功后提交店铺信息*/
	private void uploadLogo(final String domain, String token) {
		// The picked file may have been deleted since it was chosen, so its existence is checked
		// again here.
		if (m_strLogoPathTemp == null || !new File(m_strLogoPathTemp).exists()) {
			dlgHandler.sendEmptyMessage(1);
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_upload_shop_logo_failed);
			return;
		}
		// The key is passed as null, and the stored key is read from the response. The trailing
		// null means no extra upload options are given.
		uploadManager.put(m_strLogoPathTemp, null, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key,
							com.qiniu.android.http.ResponseInfo info,
							JSONObject response) {
						String keyTemp = null;
						if (info.statusCode == 200 && response != null) {
							keyTemp = response.optString("key");
						}
						if (keyTemp != null && keyTemp.length() > 0) {
							// The domain and key are joined directly, so the domain must already
							// end with its separator. For example, domain "D/" and key "k" give
							// "D/k".
							m_logo_server_url = domain + keyTemp;
							// Clearing the flag means that if the shop post fails, a retry reuses
							// m_logo_server_url instead of uploading the logo again.
							m_flagPic = false;
							uploadShopInfo();
						} else {
							dlgHandler.sendEmptyMessage(1);
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_upload_shop_logo_failed);
						}
					}
				}, null);
	}

	/*提交店铺信息*/
	private void uploadShopInfo() {
		// These values are final so the callback can pass the same values to saveShopInfoLocally.
		final String strShopName = etShopName.getText().toString().trim();
		final String strSlogon = etSlogon.getText().toString().trim();
		final String strTelNum = etTelNum.getText().toString().trim();

		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		// shop_id is left out when no shop info is cached.
		if (GlobalInfo.g_shop_info != null) {
			params.addBodyParameter("shop_id",
					"" + GlobalInfo.g_shop_info.getShop_id());
		}
		params.addBodyParameter("shop_name", strShopName);
		params.addBodyParameter("shop_desc", strSlogon);
		params.addBodyParameter("phone_num", strTelNum);
		// The region is sent only when both a province and a city are selected.
		if (m_selectedProvince != null && m_selectedCity != null) {
			params.addBodyParameter("province_id",
					"" + m_selectedProvince.getProvince_id());
			params.addBodyParameter("city_id", "" + m_selectedCity.getCity_id());
		}
		if (m_logo_server_url != null) {
			params.addBodyParameter("logo_path", m_logo_server_url);
		}

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				HttpUtil.G_SERVER_URL_EDIT_SHOP, params,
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
						// Message 1 is sent first, so the dialog closes on every outcome of a
						// reply that arrives.
						dlgHandler.sendEmptyMessage(1);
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
									String strInfo = jsonMeta.optString("info");
									bFlag = true;
									// On success, the local copy is updated and the screen
									// finishes. Any other status shows the server's info text.
									if ("N000000".equals(strStatus)) {
										saveShopInfoLocally(strShopName,
												strSlogon, strTelNum);
										ToastTool.showSuccessTips(getActivity(),
												R.string.string_success_edit_shop);
										getActivity().finish();
									} else {
										ToastTool.showErrorTips(getActivity(),
												strInfo);
									}
								}
							} catch (Exception e) {
							}
						}
						if (!bFlag) {
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_edit_shop);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dlgHandler.sendEmptyMessage(1);
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_edit_shop);
					}
				});
	}

	/*修改成功后更新本地店铺信息*/
	private void saveShopInfoLocally(String strShopName, String strSlogon,
			String strTelNum) {
		if (GlobalInfo.g_shop_info == null) {
			return;
		}
		GlobalInfo.g_shop_info.setShop_name(strShopName);
		GlobalInfo.g_shop_info.setShop_desc(strSlogon);
		GlobalInfo.g_shop_info.setService_phone(strTelNum);
		// This mirrors the conditions used when building the request, so the local copy matches
		// exactly what was sent.
		if (m_selectedProvince != null && m_selectedCity != null) {
			GlobalInfo.g_shop_info.setProvince_id(m_selectedProvince
					.getProvince_id());
			GlobalInfo.g_shop_info.setCity_id(m_selectedCity.getCity_id());
		}
		if (m_logo_server_url != null) {
			GlobalInfo.g_shop_info.setLogo_path(m_logo_server_url);
		}
		// The updated object is written to the shop info file path so the saved copy matches the
		// in-memory one.
		FileIOUtil.saveObject(FilePathUtil.getShopInfoFilePath(getActivity()),
				GlobalInfo.g_shop_info);
	}

	@Override
	public void onDestroy() {
		// A wait dialog still showing when the fragment is destroyed is dismissed here, so it does
		// not outlive the screen.
		if (dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		super.onDestroy();
	}
}
