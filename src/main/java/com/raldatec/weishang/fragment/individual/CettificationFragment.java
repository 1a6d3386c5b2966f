/*
 * Runs a three-page certification form: the first page takes a name, an ID number and two photos,
 * and the second and third pages take five photos each. On start it fetches the shop's current
 * certification record into GlobalInfo, shows the page that matches the shop type, fills in any
 * saved images and enables or locks the inputs according to the certification status. Tapping a
 * photo slot records which slot is meant and opens a camera or gallery sheet; the result is
 * decoded, scaled, saved as a new JPEG, and its path is stored in that slot's img_path field.
 * Submitting checks the page given by currentItem and then uploads each local photo one after
 * another with UploadManager and a token fetched from the server, collecting image URLs in slot
 * order. When every slot has a URL, the page's form is posted and the host activity finishes on
 * success. Progress runs through a single ProgressDialog, which is updated through m_uiHandler.
 */
package com.raldatec.weishang.fragment.individual;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.MainActivity;
import com.raldatec.weishang.activity.individual.CertificationActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.ShopAuthenticateInfo;
import com.raldatec.weishang.widget.ActionSheetChoosePic;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment itself is the click listener for the twelve photo views, while the back bar, the
 * tab labels, the submit button and the dialog buttons each use their own anonymous listener.
 */
public class CettificationFragment extends Fragment implements OnClickListener{
	
	private LinearLayout llBack;
	
	/**
	 * Tab labels above the pager; clicking one only sets the pager page, and the cursor animation
	 * then comes from onPageSelected.
	 */
	private TextView textView1, textView2, textView3;
	/**
	 * Page views in tab order, so a list index, a ViewPager position and a currentItem value all
	 * name the same page.
	 */
	private List<View> lView = new ArrayList<View>();
	private ViewPager vp_content;
	
	private ImageView iv_cursor;
	private int bmWidth;// 动画图片宽度
	private int offSet;// 偏移量
	/**
	 * Besides driving the cursor animation, this value decides which form the submit button
	 * validates and which form uploadContent posts once the photo uploads have finished.
	 */
	private int currentItem;// 当前页卡编号
	
	private ViewPagerAdapter m_adapter;
	
	// 个人
	private EditText etDealerName;
	private EditText etDealerIdNum;
	
	private ImageView ivDealerPic1;
	private ImageView ivDealerPic2;
	
	/**
	 * Slot codes run 1–2 for the first page, 11–15 for the second and 21–25 for the third; they
	 * only need to be distinct so that showAndSavePic can route a saved photo to the right field
	 * and view.
	 */
	private final int IMAGE_ITEM_DEALER_PIC1 = 1;
	private final int IMAGE_ITEM_DEALER_PIC2 = 2;
	
	// 中间商
	private ImageView ivAgencyPic1;
	private ImageView ivAgencyPic2;
	private ImageView ivAgencyPic3;
	private ImageView ivAgencyPic4;
	private ImageView ivAgencyPic5;
	
	private final int IMAGE_ITEM_AGENCY_PIC1 = 11;
	private final int IMAGE_ITEM_AGENCY_PIC2 = 12;
	private final int IMAGE_ITEM_AGENCY_PIC3 = 13;
	private final int IMAGE_ITEM_AGENCY_PIC4 = 14;
	private final int IMAGE_ITEM_AGENCY_PIC5 = 15;
	
	// 生产商
	private ImageView ivFactoryPic1;
	private ImageView ivFactoryPic2;
	private ImageView ivFactoryPic3;
	private ImageView ivFactoryPic4;
	private ImageView ivFactoryPic5;
	
	private final int IMAGE_ITEM_FACTORY_PIC1 = 21;
	private final int IMAGE_ITEM_FACTORY_PIC2 = 22;
	private final int IMAGE_ITEM_FACTORY_PIC3 = 23;
	private final int IMAGE_ITEM_FACTORY_PIC4 = 24;
	private final int IMAGE_ITEM_FACTORY_PIC5 = 25;
	
	/**
	 * Each path is a local file written by showAndSavePic, a server URL copied in by updateData,
	 * or null when the slot is still empty; uploadImg tells the first two apart by an "http"
	 * prefix.
	 */
	private String img_path_dealer_1;
	private String img_path_dealer_2;
	 
	private String img_path_agency_1;
	private String img_path_agency_2;
	private String img_path_agency_3;
	private String img_path_agency_4;
	private String img_path_agency_5;
	 
	private String img_path_factory_1;
	private String img_path_factory_2;
	private String img_path_factory_3;
	private String img_path_factory_4;
	private String img_path_factory_5;
	
	/**
	 * Set by onClick(View) before the picker opens and read by showAndSavePic after the result
	 * comes back; 0 matches no slot, so a photo saved while it is 0 is kept on disk but assigned
	 * to nothing.
	 */
	private int m_selected_image_item = 0;

	private Button btnSubmit;
	
	/**
	 * Fixed path where the camera writes. It is replaced by the picked file's path after a gallery
	 * choice, and set back by the next openCamera.
	 */
	private String m_strImgPathTemp;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_BIG_PICTURE = 1;
	private static final int CHOOSE_BIG_PICTURE = 2;
	/**
	 * File URI handed to the camera as its output target; it points at m_strImgPathTemp.
	 */
	private Uri imageUri;
	
	// 七牛上传相关参数
	private String m_qiniuDomain;
	private String m_qiniuToken;
	private UploadManager uploadManager;
	
	// 最大保存大小
	private static final int cerPhotoMaxSaveSideLen = 1600;
	
	/**
	 * Created in updateData; each authenticate method refills it in slot order, and
	 * m_lServerPicPath receives one URL per slot in that same order, so the upload methods can
	 * read URLs by fixed index.
	 */
	private ArrayList<String> m_lPicPath;
	private ArrayList<String> m_lServerPicPath;
	/**
	 * Index of the next slot that uploadImg will handle; it advances by one only when a slot's URL
	 * has been added.
	 */
	private int m_indexPicUpload = 0;
	/**
	 * Set to the number of photos plus one, so photo uploads alone never reach 100; with two
	 * photos the bar reads 33 and then 66, and the form post sends 100.
	 */
	private int m_uploadCount = 0;
	
	/**
	 * Besides showing progress, a showing dialog marks an upload as running, which is how
	 * getQiniuToken decides whether to continue into uploadImg.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Dismisses any dialog already showing first, so only one upload dialog exists; it is not
	 * cancelable, so the user cannot close it while the upload chain is still running.
	 */
	private void showProgressDialog(){
		if(progressDialog!=null && progressDialog.isShowing()){
	    	progressDialog.dismiss();
	    	progressDialog = null;
	    }
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getResources().getString(R.string.string_message_uploading));
		progressDialog.setMax(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Ignores values outside 0–100 and calls made when no dialog is showing.
	 */
	private void setProgress(int progress){
		if(progressDialog!=null 
				&& progressDialog.isShowing() 
				&& progress>=0 
				&& progress<=100){
			progressDialog.setProgress(progress);
		}
	}
	
	/**
	 * Setting the field to null matters, because later checks read a null or hidden dialog as no
	 * upload in progress.
	 */
	private void hideProgressDialog(){
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_certification, container, false);
	}
	
	/**
	 * init runs here rather than in onCreateView because it reads getView() and getActivity(), and
	 * both are in place at this point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	@Override
	public void onPause() {
		// Session timing is reported to MobclickAgent on pause and on resume.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
    @Override
    public void onResume() {
    	MobclickAgent.onResume(getActivity());
        super.onResume();
    }
	
	/**
	 * Wires the views, sizes the photo slots, locks every input, then starts two requests: the
	 * certification record, which unlocks inputs through updateData, and an upload token fetched
	 * ahead of any submit.
	 */
	private void init(){
		llBack = (LinearLayout)getView().findViewById(R.id.ll_back);
		
		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		iv_cursor = (ImageView)getView().findViewById(R.id.iv_cursor);
		textView1 = (TextView)getView().findViewById(R.id.textView1);
		textView2 = (TextView)getView().findViewById(R.id.textView2);
		textView3 = (TextView)getView().findViewById(R.id.textView3);
		
		// Pages are inflated without a parent; ViewPagerAdapter adds and removes them on the pager
		// as the pager asks.
		View v1 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_certificate_dealer, null);
		View v2 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_certificate_agency, null);
		View v3 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_certificate_factory, null);	
		
		lView.add(v1);
		lView.add(v2);
		lView.add(v3);
		
		// Must run before the page listener below is created, because that listener's one and two
		// fields read offSet and bmWidth when it is constructed; called later, both distances
		// would be computed from zeros.
		initCursor();
		
		vp_content = (ViewPager)getView().findViewById(R.id.vp_content);
		m_adapter = new ViewPagerAdapter(lView);
		vp_content.setAdapter(m_adapter);
		vp_content.setOnPageChangeListener(new OnPageChangeListener() {
			
			// Distance between the centres of neighbouring tabs; with a screen 1080 wide and a
			// cursor image 160 wide, offSet is 100, one is 360 and two is 720.
			int one = offSet * 2 + bmWidth;// 页卡1 -> 页卡2 偏移量
	        int two = one * 2;// 页卡1 -> 页卡3 偏移量
	        
			// Builds a move from the previous page's offset to the new one; the offsets are
			// relative to the start set by initCursor's matrix, and fillAfter keeps the cursor
			// where it stops. Selecting the page that is already current leaves animation null, so
			// nothing moves.
			public void onPageSelected(int arg0) {
				Animation animation = null;
	            switch (arg0) {
	            case 0:
	                if (currentItem == 1) {
	                    animation = new TranslateAnimation(one, 0, 0, 0);
	                } else if (currentItem == 2) {
	                    animation = new TranslateAnimation(two, 0, 0, 0);
	                }
	                break;
	            case 1:
	                if (currentItem == 0) {
	                    animation = new TranslateAnimation(0, one, 0, 0);
	                } else if (currentItem == 2) {
	                    animation = new TranslateAnimation(two, one, 0, 0);
	                }
	                break;
	            case 2:
	                if (currentItem == 0) {
	                    animation = new TranslateAnimation(0, two, 0, 0);
	                } else if (currentItem == 1) {
	                    animation = new TranslateAnimation(one, two, 0, 0);
	                }
	                break;
	            }
	            // Updated on every selection, including programmatic ones from the tab labels and
	            // updateData, so currentItem always follows the visible page.
	            currentItem = arg0;
	            if(animation!=null){
		            animation.setFillAfter(true);
		            animation.setDuration(150);
		            iv_cursor.startAnimation(animation);
	            }
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
		 
		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(0); //切换到卡片1
			}
		});
		
		textView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(1); //切换到卡片2
			}
		});
		
		textView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(2); //切换到卡片3
			}
		});
		
		// Fixed file the camera writes into; showAndSavePic reads it and writes the result to a
		// separate timestamped file.
		m_strImgPathTemp = FilePathUtil.getPicturePath4Save(getActivity()) + File.separator + "id_photo_temp.jpg";
		
		// 获取照片大小相关参数
		int pic_wid = (int)((GlobalInfo.g_screen_width*2.0/3.0) - (20.0f*GlobalInfo.g_screen_density));
		int pic_hei = (int)(pic_wid*0.67);
		
		// 个人
		etDealerName = (EditText)v1.findViewById(R.id.et_real_name);
		etDealerIdNum = (EditText)v1.findViewById(R.id.et_id_num);
		
		ivDealerPic1 = (ImageView) v1.findViewById(R.id.iv_dealer_pic_1);
		ivDealerPic1.setOnClickListener(this);
		// The layout's own params object is changed and then set back, so that the new size is
		// applied to the view.
		LayoutParams lp1 = ivDealerPic1.getLayoutParams();
		lp1.width = pic_wid;
		lp1.height = pic_hei;
		ivDealerPic1.setLayoutParams(lp1);
		
		ivDealerPic2 = (ImageView) v1.findViewById(R.id.iv_dealer_pic_2);
		ivDealerPic2.setOnClickListener(this);
		LayoutParams lp2 = ivDealerPic2.getLayoutParams();
		lp2.width = pic_wid;
		lp2.height = pic_hei;
		ivDealerPic2.setLayoutParams(lp2);
		
		// 中间商
		ivAgencyPic1 = (ImageView) v2.findViewById(R.id.iv_agency_pic_1);
		ivAgencyPic1.setOnClickListener(this);
		LayoutParams lp11 = ivAgencyPic1.getLayoutParams();
		lp11.width = pic_wid;
		lp11.height = pic_hei;
		ivAgencyPic1.setLayoutParams(lp11);
		
		ivAgencyPic2 = (ImageView) v2.findViewById(R.id.iv_agency_pic_2);
		ivAgencyPic2.setOnClickListener(this);
		LayoutParams lp12 = ivAgencyPic2.getLayoutParams();
		lp12.width = pic_wid;
		lp12.height = pic_hei;
		ivAgencyPic2.setLayoutParams(lp12);
		
		ivAgencyPic3 = (ImageView) v2.findViewById(R.id.iv_agency_pic_3);
		ivAgencyPic3.setOnClickListener(this);
		LayoutParams lp13 = ivAgencyPic3.getLayoutParams();
		lp13.width = pic_wid;
		lp13.height = pic_hei;
		ivAgencyPic3.setLayoutParams(lp13);
		
		ivAgencyPic4 = (ImageView) v2.findViewById(R.id.iv_agency_pic_4);
		ivAgencyPic4.setOnClickListener(this);
		LayoutParams lp14 = ivAgencyPic4.getLayoutParams();
		lp14.width = pic_wid;
		lp14.height = pic_hei;
		ivAgencyPic4.setLayoutParams(lp14);
		
		ivAgencyPic5 = (ImageView) v2.findViewById(R.id.iv_agency_pic_5);
		ivAgencyPic5.setOnClickListener(this);
		LayoutParams lp15 = ivAgencyPic5.getLayoutParams();
		lp15.width = pic_wid;
		lp15.height = pic_hei;
		ivAgencyPic5.setLayoutParams(lp15);
		
		// 生产商
		ivFactoryPic1 = (ImageView) v3.findViewById(R.id.iv_factory_pic_1);
		ivFactoryPic1.setOnClickListener(this);
		LayoutParams lp21 = ivFactoryPic1.getLayoutParams();
		lp21.width = pic_wid;
		lp21.height = pic_hei;
		ivFactoryPic1.setLayoutParams(lp21);
		
		ivFactoryPic2 = (ImageView) v3.findViewById(R.id.iv_factory_pic_2);
		ivFactoryPic2.setOnClickListener(this);
		LayoutParams lp22 = ivFactoryPic2.getLayoutParams();
		lp22.width = pic_wid;
		lp22.height = pic_hei;
		ivFactoryPic2.setLayoutParams(lp22);
		
		ivFactoryPic3 = (ImageView) v3.findViewById(R.id.iv_factory_pic_3);
		ivFactoryPic3.setOnClickListener(this);
		LayoutParams lp23 = ivFactoryPic3.getLayoutParams();
		lp23.width = pic_wid;
		lp23.height = pic_hei;
		ivFactoryPic3.setLayoutParams(lp23);
		
		ivFactoryPic4 = (ImageView) v3.findViewById(R.id.iv_factory_pic_4);
		ivFactoryPic4.setOnClickListener(this);
		LayoutParams lp24 = ivFactoryPic4.getLayoutParams();
		lp24.width = pic_wid;
		lp24.height = pic_hei;
		ivFactoryPic4.setLayoutParams(lp24);
		
		ivFactoryPic5 = (ImageView) v3.findViewById(R.id.iv_factory_pic_5);
		ivFactoryPic5.setOnClickListener(this);
		LayoutParams lp25 = ivFactoryPic5.getLayoutParams();
		lp25.width = pic_wid;
		lp25.height = pic_hei;
		ivFactoryPic5.setLayoutParams(lp25);
		
		// The submit button validates the page being shown; on Wi-Fi the authentication starts at
		// once, and otherwise a yes/no dialog asks before any upload begins. A failed check only
		// shows a warning.
		btnSubmit = (Button)getView().findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(currentItem){
				case 0:
					if(checkDealerData()){
						if(GlobalMethod.isWifiAvailable(getActivity())){
							authenticateDealer();
						}else{
							// The dialog is shown before its window content is set, so that the
							// custom layout replaces the default content of a window that already
							// exists.
							final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
							dialog.show();
					
							final Window window = dialog.getWindow(); 
			                window.setContentView(R.layout.dialog_yes_no);
			                
			                TextView tvNotice = (TextView)window.findViewById(R.id.tv_notice);
			                tvNotice.setText(getResources().getString(R.string.string_notice_wifi_not_available));
			                
			                TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
			                TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
			                
			                // Starts the upload and then closes the confirmation; the upload's own
			                // progress dialog takes over from here.
			                tvOK.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									authenticateDealer();
									dialog.cancel();
								}
							});
			                
			                tvCancel.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.cancel();
								}
							});
						}
					}else{
						ToastTool.showWarningTips(getActivity(), R.string.string_error_content_missing);
					}
				break;
				
				case 1:
					if(checkAgencyData()){
						if(GlobalMethod.isWifiAvailable(getActivity())){
							authenticateAgency();
						}else{
							final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
							dialog.show();
					
							final Window window = dialog.getWindow(); 
			                window.setContentView(R.layout.dialog_yes_no);
			                
			                TextView tvNotice = (TextView)window.findViewById(R.id.tv_notice);
			                tvNotice.setText(getResources().getString(R.string.string_notice_wifi_not_available));
			                
			                TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
			                TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
			                
			                tvOK.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									authenticateAgency();
									dialog.cancel();
								}
							});
			                
			                tvCancel.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.cancel();
								}
							});
						}
					}else{
						ToastTool.showWarningTips(getActivity(), R.string.string_error_content_missing);
					}
				break;

				case 2:
					if(checkFactoryData()){
						if(GlobalMethod.isWifiAvailable(getActivity())){
							authenticateFactory();
						}else{
							final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
							dialog.show();
					
							final Window window = dialog.getWindow(); 
			                window.setContentView(R.layout.dialog_yes_no);
			                
			                TextView tvNotice = (TextView)window.findViewById(R.id.tv_notice);
			                tvNotice.setText(getResources().getString(R.string.string_notice_wifi_not_available));
			                
			                TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
			                TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
			                
			                tvOK.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									authenticateFactory();
									dialog.cancel();
								}
							});
			                
			                tvCancel.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.cancel();
								}
							});
						}
					}else{
						ToastTool.showWarningTips(getActivity(), R.string.string_error_content_missing);
					}
				break;
				}
			}
		});
		
		// Every input starts locked; only updateData unlocks them, so if the record request fails
		// nothing on the form can be edited or submitted.
		setEnabledFalse();
		
		// 获取个人信息
		getShopAuthenticateInfo();
		
		// The token is fetched right away so that a first submit can skip that request; since no
		// progress dialog is showing yet, the callback only stores the token and domain.
		uploadManager = new UploadManager();
        getQiniuToken();
	}
	
	private void getShopAuthenticateInfo(){
		// Posts only the shared base parameters. On a 200 response whose meta status is N000000
		// and that has a data object, the record is parsed into GlobalInfo and the form is
		// refreshed; any other status, a failed request or a parse exception shows an error toast.
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		
		MyHttpTool http = new MyHttpTool();
		String strURL = "https://api.shop.example/certificate/getAuthenticate";
		http.send(getActivity(), HttpRequest.HttpMethod.POST, strURL, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A non-200 status or a null body falls through without any toast, and so does a
				// response that lacks meta or data.
				if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null){
					try {
						JSONObject jsonResponse = new JSONObject(responseInfo.result);
						JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
						
						if(jsonMeta!=null){
							String strStatus = jsonMeta.optString("status");
							if(strStatus!=null){
								if("N000000".equals(strStatus)){
									JSONObject jsonData = jsonResponse.optJSONObject("data");
									
									if(jsonData!=null){
										GlobalInfo.g_shop_authenticate_info = new ShopAuthenticateInfo(jsonData);
										updateData();
									}
								}else{
									ToastTool.showErrorTips(getActivity(), R.string.string_error_get_certification_info);
								}
							}
						}
						
					} catch (Exception e) {
						ToastTool.showErrorTips(getActivity(), R.string.string_error_get_certification_info);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastTool.showErrorTips(getActivity(), R.string.string_error_get_certification_info);
			}
		});
	}
	
	/**
	 * 认证
	 */
	private void authenticateDealer(){
		// Only the network is checked here; the page contents were already checked by the submit
		// handler and are checked again in uploadContent.
		if(!GlobalMethod.isNetworkAvailable(getActivity())){
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		}else{
			// 提交照片信息
			m_lServerPicPath.clear();
			m_lPicPath.clear();
			// The order is front then back; uploadDealerInfo reads the server URLs at index 0 and
			// 1 in that same order.
			m_lPicPath.add(img_path_dealer_1);
			m_lPicPath.add(img_path_dealer_2);
			
			m_indexPicUpload = 0;
	    	// The extra count reserves the final progress step for the form post.
	    	m_uploadCount = m_lPicPath.size()+1;
	    	
	    	showProgressDialog();
	    	
	    	// When no token is held yet, the fetch continues into uploadImg itself, because the
	    	// progress dialog is now showing.
	    	if(m_qiniuDomain==null || m_qiniuToken==null){
	    		getQiniuToken();
	    	}else{
	    		uploadImg();
	    	}
		}
	}
	
	/**
	 * Same flow as authenticateDealer, with five slots in the order licence, inspection,
	 * organization, ID front, ID back, which uploadAgencyInfo reads by index 0–4.
	 */
	private void authenticateAgency(){
		if(!GlobalMethod.isNetworkAvailable(getActivity())){
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		}else{
			// 提交照片信息
			m_lServerPicPath.clear();
			m_lPicPath.clear();
			m_lPicPath.add(img_path_agency_1);
			m_lPicPath.add(img_path_agency_2);
			m_lPicPath.add(img_path_agency_3);
			m_lPicPath.add(img_path_agency_4);
			m_lPicPath.add(img_path_agency_5);
			
			m_indexPicUpload = 0;
	    	m_uploadCount = m_lPicPath.size()+1;
	    	
	    	showProgressDialog();
	    	if(m_qiniuDomain==null || m_qiniuToken==null){
	    		getQiniuToken();
	    	}else{
	    		uploadImg();
	    	}
		}
	}
	
	/**
	 * Same five-slot order as the second page; uploadFactoryInfo reads the URLs by the same
	 * indices.
	 */
	private void authenticateFactory(){
		if(!GlobalMethod.isNetworkAvailable(getActivity())){
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		}else{
			// 提交照片信息
			m_lServerPicPath.clear();
			m_lPicPath.clear();
			m_lPicPath.add(img_path_factory_1);
			m_lPicPath.add(img_path_factory_2);
			m_lPicPath.add(img_path_factory_3);
			m_lPicPath.add(img_path_factory_4);
			m_lPicPath.add(img_path_factory_5);
			
			m_indexPicUpload = 0;
	    	m_uploadCount = m_lPicPath.size()+1;
	    	
	    	showProgressDialog();
	    	if(m_qiniuDomain==null || m_qiniuToken==null){
	    		getQiniuToken();
	    	}else{
	    		uploadImg();
	    	}
		}
	}
	
	// 获取七牛上传token
    private void getQiniuToken() {
    	// Requests an upload token and a URL domain from the server. Both are stored only when
    	// they are non-empty; otherwise the old values, possibly null, remain.
    	RequestParams params = HttpUtil.getHttpRequestBasicParam();
    	
    	MyHttpTool http = new MyHttpTool();
        String strQRCodeURL = "https://api.shop.example/basic/getUptoken";
        http.send(getActivity(), HttpRequest.HttpMethod.POST, strQRCodeURL, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	// Stays false unless a non-empty domain and a non-empty token were both received;
            	// every other outcome ends in the failure branch below.
            	boolean bFlag = false;
            	
                if (responseInfo != null
                        && responseInfo.statusCode == 200
                        && responseInfo.result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);

                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");

                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");

                            if (strStatus != null) {
                                if ("N000000".equals(strStatus)) {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");

                                    if (jsonData != null) {
                                    	String domain = jsonData.optString("domain");
                                    	String uptoken = jsonData.optString("uptoken");
                                    	
                                    	if(domain!=null && domain.length()>0
                                    			&& uptoken!=null && uptoken.length()>0){
                                    		bFlag = true;
                                    		
                                    		m_qiniuDomain = domain;
                                    		m_qiniuToken = uptoken;
                                    		
                                    		// Continues only an upload that is waiting for this
                                    		// token; the eager fetch made in init has no dialog
                                    		// showing and just stores the values.
                                    		if (progressDialog != null && progressDialog.isShowing()) {
                                				uploadImg();
                        					}
                                    	}
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Errors surface only while an upload dialog is showing, so a failed
                        // background fetch at startup stays silent.
                        if (progressDialog!=null && progressDialog.isShowing()) {
                        	hideProgressDialog();
                        	ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);
                        }
                    }
                }
                
                if(!bFlag){
                    if (progressDialog != null && progressDialog.isShowing()) {
                    	hideProgressDialog();
                    	ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                	hideProgressDialog();
                	ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);
                }
            }
        });
    }
	
	private void uploadImg(){
		// Handles one slot per call and chains to the next, either directly for URLs or from the
		// upload callback for files, so uploads run strictly one after another and
		// m_lServerPicPath keeps slot order; once the index passes the last slot, the form is
		// posted.
		if(m_indexPicUpload<m_lPicPath.size()){
			String strPath = m_lPicPath.get(m_indexPicUpload);
			
			// A slot that already holds a server URL, copied in by updateData, is reused without
			// uploading; for example, a resubmission that replaced only one of five photos uploads
			// just that one file.
			if(strPath.startsWith("http")){
				m_lServerPicPath.add(strPath);
				
				m_indexPicUpload++;
				
				int progress = 0;
				// Guards the division; with three steps and index 2 the result is (int)(200 / 3) =
				// 66.
				if(m_uploadCount>0){
					progress = (int)(m_indexPicUpload*100.0f/m_uploadCount);
				}
				
				// 更新进度条
				Message msg = new Message();
		        msg.what = AUTHENTICATION_HANDLER_MSG_SET_PROGRESS;
		        Bundle bundle = new Bundle();
		        bundle.putInt("progress", progress);
		        msg.setData(bundle);
		        m_uiHandler.sendMessage(msg);
				
				uploadImg();
			}else{
				File file = new File(strPath);
				if (file.exists()) {
					// No key is given; the callback takes the stored name from the response's key
					// field, and the last argument passes no upload options.
					uploadManager.put(strPath,
							null,
							m_qiniuToken,
							new UpCompletionHandler() {
								@Override
								public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
									// A slot succeeds only on status 200 with a non-empty key; any
									// other outcome hides the dialog, shows an error toast and
									// ends the chain with the remaining slots untouched.
									if (info.statusCode == 200) {
										boolean bFlag = false;
										
										if (response != null) {
											String keyTemp = response.optString("key");

											if (keyTemp != null&& keyTemp.length() > 0) {
												bFlag = true;
												
												// The URL is the plain concatenation of the two
												// strings, so any separator between them has to come
												// from the domain string itself.
												String img_url = m_qiniuDomain + keyTemp;
												
												m_lServerPicPath.add(img_url);
												
												m_indexPicUpload++;
												
												int progress = 0;
												if(m_uploadCount>0){
													progress = (int)(m_indexPicUpload*100.0f/m_uploadCount);
												}
												
												// 更新进度条
												Message msg = new Message();
										        msg.what = AUTHENTICATION_HANDLER_MSG_SET_PROGRESS;
										        Bundle bundle = new Bundle();
										        bundle.putInt("progress", progress);
										        msg.setData(bundle);
										        m_uiHandler.sendMessage(msg);
										        
												uploadImg();
											}
										}

										if (!bFlag) {
											hideProgressDialog();
											ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_authentication_img_failed);
										}
									} else {
										hideProgressDialog();
										ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_authentication_img_failed);
									}
								}
							},
							null);
				} else {
					// A local path whose file no longer exists ends the whole submission at this
					// slot.
					hideProgressDialog();
					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_authentication_img_failed);
				}
			}
		}else{
			uploadContent();
		}
	}
	
	private void uploadContent(){
		// Runs when every slot has been handled. It re-checks the page given by currentItem and
		// requires exactly 2 or 5 collected URLs to match; if either fails, the dialog is simply
		// hidden and no form is posted.
		switch(currentItem){
		case 0:
			if(checkDealerData() && m_lServerPicPath.size()==2){
	    		uploadDealerInfo();
	    	}else{
	    		hideProgressDialog();
	    	}
		break;
		
		case 1:
			if(checkAgencyData() && m_lServerPicPath.size()==5){
				uploadAgencyInfo();
			}else{
				hideProgressDialog();
			}
		break;

		case 2:
			if(checkFactoryData() && m_lServerPicPath.size()==5){
				uploadFactoryInfo();
			}else{
				hideProgressDialog();
			}
		break;
		}
	}
	
    private void uploadAgencyInfo(){
    	// Sends type 2 with the five URLs in slot order; any exception while the request is built,
    	// such as an index past the collected URLs, hides the dialog and shows the
    	// authentication-failed toast.
    	try{
    		RequestParams params = HttpUtil.getHttpRequestBasicParam();
    		params.addBodyParameter("type_id", "2");
    		params.addBodyParameter("business_licence_img", m_lServerPicPath.get(0));
    		params.addBodyParameter("inspection_img", m_lServerPicPath.get(1));
    		params.addBodyParameter("organization_img", m_lServerPicPath.get(2));
    		params.addBodyParameter("front_side_img", m_lServerPicPath.get(3));
    		params.addBodyParameter("reverse_side_img", m_lServerPicPath.get(4));
    		
    		MyHttpTool http = new MyHttpTool();
    		String strURL = "https://api.shop.example/certificate/authenticateMiddleman";
    		http.send(getActivity(), HttpRequest.HttpMethod.POST, strURL, params, new RequestCallBack<String>() {

    			@Override
    			public void onStart() {
    			}
    			
    			@Override
    			public void onLoading(long total, long current, boolean isUploading) {
    			}
    			
    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				boolean bFlag = false;
    				
    				if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null){
    					try{
    						JSONObject jsonResponse = new JSONObject(responseInfo.result);
    						
        					JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
        					
        					if(jsonMeta!=null){
        						String strStatus = jsonMeta.optString("status");
        						
        						if(strStatus!=null){
        							String strInfo = jsonMeta.optString("info");
        							
        							// Any meta status counts as an answer, so a rejection shows
        							// the server's info text and not the generic upload error
        							// below.
        							bFlag = true;
        							
        							if("N000000".equals(strStatus)){
        								// 提交成后，返回首页
        								Message msg = new Message();
        						        msg.what = AUTHENTICATION_HANDLER_MSG_SET_PROGRESS;
        						        Bundle bundle = new Bundle();
        						        bundle.putInt("progress", 100);
        						        msg.setData(bundle);
        						        m_uiHandler.sendMessage(msg);
        						        
        								hideProgressDialog();
        								
        								ToastTool.showSuccessTips(getActivity(), R.string.string_success_upload_info);
        								
        								// The flag is cleared before MainActivity starts, so this
        								// redirect happens once per setting of the flag.
        								if(GlobalCache.g_flag_certification_main){
        									GlobalCache.g_flag_certification_main = false;
        									
        									Intent intent = new Intent();
        			    					intent.setClass(getActivity(), MainActivity.class);
        			    					startActivity(intent);
        								}
        								
        								getActivity().finish();
        							}else{
        								hideProgressDialog();
        								ToastTool.showErrorTips(getActivity(), strInfo);
        							}
        						}
        					}
    					}catch(Exception ex){}
    				}
    				
    				// A parse exception swallowed above leaves bFlag false, so it shows the
    				// generic upload error.
    				if(!bFlag){
    					hideProgressDialog();
    					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_info);
    				}
    			}
    			
    			@Override
    			public void onFailure(HttpException error, String msg) {
    				hideProgressDialog();
    				ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_info);
    			}
    		});
    	}catch(Exception ex){
    		hideProgressDialog();
    		ToastTool.showErrorTips(getActivity(), R.string.string_error_authentication_failed);
    	}
    }
    
    private void uploadFactoryInfo(){
    	// Sends type 3; the parameter names and URL indices are the same as in the second page's
    	// post, and the response is handled the same way.
    	try{
    		RequestParams params = HttpUtil.getHttpRequestBasicParam();
    		params.addBodyParameter("type_id", "3");
    		params.addBodyParameter("business_licence_img", m_lServerPicPath.get(0));
    		params.addBodyParameter("inspection_img", m_lServerPicPath.get(1));
    		params.addBodyParameter("organization_img", m_lServerPicPath.get(2));
    		params.addBodyParameter("front_side_img", m_lServerPicPath.get(3));
    		params.addBodyParameter("reverse_side_img", m_lServerPicPath.get(4));
    		
    		MyHttpTool http = new MyHttpTool();
    		String strURL = "https://api.shop.example/certificate/authenticateMiddleman";
    		http.send(getActivity(), HttpRequest.HttpMethod.POST, strURL, params, new RequestCallBack<String>() {

    			@Override
    			public void onStart() {
    			}
    			
    			@Override
    			public void onLoading(long total, long current, boolean isUploading) {
    			}
    			
    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				boolean bFlag = false;
    				
    				if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null){
    					try{
    						JSONObject jsonResponse = new JSONObject(responseInfo.result);
    						
        					JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
        					
        					if(jsonMeta!=null){
        						String strStatus = jsonMeta.optString("status");
        						
        						if(strStatus!=null){
        							String strInfo = jsonMeta.optString("info");
        							
        							bFlag = true;
        							
        							if("N000000".equals(strStatus)){
        								// 提交成后，返回首页
        								Message msg = new Message();
        						        msg.what = AUTHENTICATION_HANDLER_MSG_SET_PROGRESS;
        						        Bundle bundle = new Bundle();
        						        bundle.putInt("progress", 100);
        						        msg.setData(bundle);
        						        m_uiHandler.sendMessage(msg);
        						        
        								hideProgressDialog();
        								
        								ToastTool.showSuccessTips(getActivity(), R.string.string_success_upload_info);
        								
        								if(GlobalCache.g_flag_certification_main){
        									GlobalCache.g_flag_certification_main = false;
        									
        									Intent intent = new Intent();
        			    					intent.setClass(getActivity(), MainActivity.class);
        			    					startActivity(intent);
        								}
        								
        								getActivity().finish();
        							}else{
        								hideProgressDialog();
        								ToastTool.showErrorTips(getActivity(), strInfo);
        							}
        						}
        					}
    					}catch(Exception ex){}
    				}
    				
    				if(!bFlag){
    					hideProgressDialog();
    					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_info);
    				}
    			}
    			
    			@Override
    			public void onFailure(HttpException error, String msg) {
    				hideProgressDialog();
    				ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_info);
    			}
    		});
    	}catch(Exception ex){
    		hideProgressDialog();
    		ToastTool.showErrorTips(getActivity(), R.string.string_error_authentication_failed);
    	}
    }
    
    private void uploadDealerInfo(){
    	// Sends type 1 with the trimmed name and ID text and the front and back URLs at index 0
    	// and 1. If updateData masked the fields, the masked text is what is sent.
    	try{
    		String strName = etDealerName.getText().toString().trim();
    		String strIDNum = etDealerIdNum.getText().toString().trim();
    		
    		RequestParams params = HttpUtil.getHttpRequestBasicParam();
    		params.addBodyParameter("type_id", "1");
    		params.addBodyParameter("truename", strName);
    		params.addBodyParameter("idcard", strIDNum);
    		params.addBodyParameter("front_side_img", m_lServerPicPath.get(0));
    		params.addBodyParameter("reverse_side_img", m_lServerPicPath.get(1));
    		
    		MyHttpTool http = new MyHttpTool();
    		String strURL = "https://api.shop.example/certificate/authenticateMiddleman";
    		http.send(getActivity(), HttpRequest.HttpMethod.POST, strURL, params, new RequestCallBack<String>() {

    			@Override
    			public void onStart() {
    			}
    			
    			@Override
    			public void onLoading(long total, long current, boolean isUploading) {
    			}
    			
    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				boolean bFlag = false;
    				
    				if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null){
    					try{
    						JSONObject jsonResponse = new JSONObject(responseInfo.result);
    						
        					JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
        					
        					if(jsonMeta!=null){
        						String strStatus = jsonMeta.optString("status");
        						
        						if(strStatus!=null){
        							String strInfo = jsonMeta.optString("info");
        							
        							bFlag = true;
        							
        							if("N000000".equals(strStatus)){
        								// 提交成后，返回首页
        								Message msg = new Message();
        						        msg.what = AUTHENTICATION_HANDLER_MSG_SET_PROGRESS;
        						        Bundle bundle = new Bundle();
        						        bundle.putInt("progress", 100);
        						        msg.setData(bundle);
        						        m_uiHandler.sendMessage(msg);
        						        
        								hideProgressDialog();
        								
        								ToastTool.showSuccessTips(getActivity(), R.string.string_success_upload_info);
        								
        								if(GlobalCache.g_flag_certification_main){
        									GlobalCache.g_flag_certification_main = false;
        									
        									Intent intent = new Intent();
        			    					intent.setClass(getActivity(), MainActivity.class);
        			    					startActivity(intent);
        								}
        								
        								getActivity().finish();
        							}else{
        								hideProgressDialog();
        								ToastTool.showErrorTips(getActivity(), strInfo);
        							}
        						}
        					}
    					}catch(Exception ex){}
    				}
    				
    				if(!bFlag){
    					hideProgressDialog();
    					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_info);
    				}
    			}
    			
    			@Override
    			public void onFailure(HttpException error, String msg) {
    				hideProgressDialog();
    				ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_info);
    			}
    		});
    	}catch(Exception ex){
    		hideProgressDialog();
    		ToastTool.showErrorTips(getActivity(), R.string.string_error_authentication_failed);
    	}
    }
	
	private boolean checkDealerData(){
		// True only when the trimmed name and ID are non-empty and both photo slots hold a
		// non-empty path, either local or URL; the nesting stops at the first missing piece.
		boolean bFlag = false;
		
		String strName = etDealerName.getText().toString().trim();
		if(strName.length()!=0){
			String strIDNum = etDealerIdNum.getText().toString().trim();
			if(strIDNum.length()!=0){
				if(img_path_dealer_1!=null 
						&& img_path_dealer_1.length()!=0
						&& img_path_dealer_2!=null 
						&& img_path_dealer_2.length()!=0){
					bFlag = true;
				}
			}
		}
		
		return bFlag;
	}
	
	private boolean checkAgencyData(){
		// True only when all five slot paths are non-null and non-empty; local paths and saved
		// URLs both count.
		boolean bFlag = false;
		
		if(img_path_agency_1!=null 
				&& img_path_agency_1.length()!=0
				&& img_path_agency_2!=null 
				&& img_path_agency_2.length()!=0
				&& img_path_agency_3!=null 
				&& img_path_agency_3.length()!=0
				&& img_path_agency_4!=null 
				&& img_path_agency_4.length()!=0
				&& img_path_agency_5!=null 
				&& img_path_agency_5.length()!=0){
			bFlag = true;
		}
		
		return bFlag;
	}
	
	private boolean checkFactoryData(){
		// Same five-slot rule as checkAgencyData, applied to the third page's fields.
		boolean bFlag = false;
		
		if(img_path_factory_1!=null 
				&& img_path_factory_1.length()!=0
				&& img_path_factory_2!=null 
				&& img_path_factory_2.length()!=0
				&& img_path_factory_3!=null 
				&& img_path_factory_3.length()!=0
				&& img_path_factory_4!=null 
				&& img_path_factory_4.length()!=0
				&& img_path_factory_5!=null 
				&& img_path_factory_5.length()!=0){
			bFlag = true;
		}
		
		return bFlag;
	}
	
	private void updateData(){
		// The upload lists are created only here, that is, once a certification record has been
		// received.
		m_lPicPath = new ArrayList<String>();
		m_lServerPicPath = new ArrayList<String>();

		if (GlobalInfo.g_shop_info != null
				&& GlobalInfo.g_shop_authenticate_info != null) {
			// Only the page for the shop's type is switched to and filled; types other than 1, 2
			// and 3 fill nothing.
			switch (GlobalInfo.g_shop_info.getType_id()) {
			case 1:
				vp_content.setCurrentItem(0);

				String strName = GlobalInfo.g_shop_authenticate_info.getTruename();
				String strID = GlobalInfo.g_shop_authenticate_info.getIdcard();
				// For status 2 the name and ID are shown masked, and for any other status they are
				// shown in full; the fields stay locked for status 2.
				if (GlobalInfo.g_shop_authenticate_info.getCert_status() == 2) {
					if (strName != null && strName.length() > 0) {
						// Keeps the first character and replaces each later one with an asterisk,
						// so a four-character name becomes its first character followed by three
						// asterisks.
						StringBuffer buf = new StringBuffer();
						for (int i = 0; i < strName.length(); i++) {
							if (i == 0) {
								buf.append(strName.substring(0, 1));
							} else {
								buf.append("*");
							}
						}

						etDealerName.setText(buf.toString());
					}

					// An ID is shown only when it is longer than 14 characters; positions 6
					// through 13 become asterisks, so an 18-character ID keeps its first 6 and
					// last 4 characters around 8 asterisks.
					if (strID != null && strID.length() > 14) {
						StringBuffer buf = new StringBuffer();
						for (int i = 0; i < strID.length(); i++) {
							if (i > 5 && i < 14) {
								buf.append("*");
							} else {
								buf.append(strID.substring(i, i + 1));
							}
						}

						etDealerIdNum.setText(buf.toString());
					}
				} else {
					if (strName != null && strName.length() > 0) {
						etDealerName.setText(strName);
					}

					// The unmasked branch uses the same length rule, so a shorter ID leaves the
					// field empty.
					if (strID != null && strID.length() > 14) {
						etDealerIdNum.setText(strID);
					}
				}

				// 正面照
				String strImg1 = GlobalInfo.g_shop_authenticate_info.getFront_side_img();
				// Storing the server URL as the slot path lets the check methods pass and lets
				// uploadImg reuse the image instead of uploading it again.
				if (strImg1 != null && strImg1.length() > 0) {
					img_path_dealer_1 = strImg1;

					UniversalImageLoadTool.display_default(
							strImg1, ivDealerPic1,
							R.drawable.img_id_card_front);
				}

				// 反面照
				String strImg2 = GlobalInfo.g_shop_authenticate_info.getReverse_side_img();
				if (strImg2 != null && strImg2.length() > 0) {
					img_path_dealer_2 = strImg2;

					UniversalImageLoadTool.display_default(
							strImg2, ivDealerPic2,
							R.drawable.img_id_card_back);
				}
				break;

			case 2:
				vp_content.setCurrentItem(1);

				// 营业执照照片
				String strImg11 = GlobalInfo.g_shop_authenticate_info .getBusiness_licence_img();
				if (strImg11 != null && strImg11.length() > 0) {
					img_path_agency_1 = strImg11;

					UniversalImageLoadTool.display_default(
							strImg11, ivAgencyPic1,
							R.drawable.img_certificate_copy);
				}

				// 年检证照片
				String strImg12 = GlobalInfo.g_shop_authenticate_info.getInspection_img();
				if (strImg12 != null && strImg12.length() > 0) {
					img_path_agency_2 = strImg12;

					UniversalImageLoadTool.display_default(
							strImg12, ivAgencyPic2,
							R.drawable.img_certificate_copy);
				}

				// 组织机构代码证照片
				String strImg13 = GlobalInfo.g_shop_authenticate_info.getOrganization_img();
				if (strImg13 != null && strImg13.length() > 0) {
					img_path_agency_3 = strImg13;

					UniversalImageLoadTool.display_default(
							strImg13, ivAgencyPic3,
							R.drawable.img_certificate_copy);
				}

				// 身份证正面照片
				String strImg14 = GlobalInfo.g_shop_authenticate_info.getFront_side_img();
				if (strImg14 != null && strImg14.length() > 0) {
					img_path_agency_4 = strImg14;

					UniversalImageLoadTool.display_default(
							strImg14, ivAgencyPic4,
							R.drawable.img_id_card_front);
				}

				// 身份证反面照片
				String strImg15 = GlobalInfo.g_shop_authenticate_info.getReverse_side_img();
				if (strImg15 != null && strImg15.length() > 0) {
					img_path_agency_5 = strImg15;

					UniversalImageLoadTool.display_default(
							strImg15, ivAgencyPic5,
							R.drawable.img_id_card_back);
				}
				break;

			case 3:
				vp_content.setCurrentItem(2);

				// 营业执照照片
				String strImg21 = GlobalInfo.g_shop_authenticate_info
						.getBusiness_licence_img();
				if (strImg21 != null && strImg21.length() > 0) {
					img_path_factory_1 = strImg21;

					UniversalImageLoadTool.display_default(
							strImg21, ivFactoryPic1,
							R.drawable.img_certificate_copy);
				}

				// 年检证照片
				String strImg22 = GlobalInfo.g_shop_authenticate_info
						.getInspection_img();
				if (strImg22 != null && strImg22.length() > 0) {
					img_path_factory_2 = strImg22;

					UniversalImageLoadTool.display_default(
							strImg22, ivFactoryPic2,
							R.drawable.img_certificate_copy);
				}

				// 组织机构代码证照片
				String strImg23 = GlobalInfo.g_shop_authenticate_info
						.getOrganization_img();
				if (strImg23 != null && strImg23.length() > 0) {
					img_path_factory_3 = strImg23;

					UniversalImageLoadTool.display_default(
							strImg23, ivFactoryPic3,
							R.drawable.img_certificate_copy);
				}

				// 身份证正面照片
				String strImg24 = GlobalInfo.g_shop_authenticate_info
						.getFront_side_img();
				if (strImg24 != null && strImg24.length() > 0) {
					img_path_factory_4 = strImg24;

					UniversalImageLoadTool.display_default(
							strImg24, ivFactoryPic4,
							R.drawable.img_id_card_front);
				}

				// 身份证反面照片
				String strImg25 = GlobalInfo.g_shop_authenticate_info
						.getReverse_side_img();
				if (strImg25 != null && strImg25.length() > 0) {
					img_path_factory_5 = strImg25;

					UniversalImageLoadTool.display_default(
							strImg25, ivFactoryPic5,
							R.drawable.img_id_card_back);
				}
				break;
			}

			// Statuses 0 and 1 unlock the form, and 1 also shows the rejection reason; statuses 2
			// and 4 keep it locked, and any other value leaves the locked state set by init.
			switch (GlobalInfo.g_shop_authenticate_info.getCert_status()) {
			case 0:
				setEnabledTrue();
				break;

			case 1:
				setEnabledTrue();
				showRejectInfoDlg();
				break;

			case 2:
				setEnabledFalse();
				break;

			case 4:
				setEnabledFalse();
				break;
			}
		}
	}
	
	private void showRejectInfoDlg(){
		// Shows cert_desc in the dialog when it is not null; otherwise the layout's own text
		// stays, and OK just closes the dialog.
		final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
		dialog.show();
    	
		final Window window = dialog.getWindow(); 
	    window.setContentView(R.layout.dialog_reject_info);
	    
	    if(GlobalInfo.g_shop_authenticate_info.getCert_desc()!=null){
	    	TextView tvContent = (TextView)window.findViewById(R.id.tv_content);
	    	tvContent.setText(GlobalInfo.g_shop_authenticate_info.getCert_desc());
	    }

	    TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
	    tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	private void initCursor(){
		 // The drawable is decoded only to read its width; offSet centres the cursor under the
		 // first third of the screen, so with a screen 1080 wide and an image 160 wide it is (360
		 // − 160) / 2 = 100.
		 bmWidth = BitmapFactory.decodeResource(getResources(), R.drawable.img_cursor_160).getWidth();// 获取图片宽度
         offSet = (GlobalInfo.g_screen_width / 3 - bmWidth) / 2;// 计算偏移量
         
         Matrix matrix = new Matrix();
         matrix.postTranslate(offSet, 0);
         // The matrix sets the cursor's resting x position, and the TranslateAnimation offsets in
         // onPageSelected are measured from it.
         iv_cursor.setImageMatrix(matrix);// 设置动画初始位置
         // Page 0 is the start, which matches the pager's first page.
         currentItem=0;
	}

	@Override
	public void onClick(View v) {
		// The view id picks which slot the next photo fills; the picker itself opens for any view
		// routed here.
		switch(v.getId()){
		case R.id.iv_dealer_pic_1:
			m_selected_image_item = IMAGE_ITEM_DEALER_PIC1;
			break;
			
		case R.id.iv_dealer_pic_2:
			m_selected_image_item = IMAGE_ITEM_DEALER_PIC2;
			break;	
			
		case R.id.iv_agency_pic_1:
			m_selected_image_item = IMAGE_ITEM_AGENCY_PIC1;
			break;
			
		case R.id.iv_agency_pic_2:
			m_selected_image_item = IMAGE_ITEM_AGENCY_PIC2;
			break;	
			
		case R.id.iv_agency_pic_3:
			m_selected_image_item = IMAGE_ITEM_AGENCY_PIC3;
			break;
			
		case R.id.iv_agency_pic_4:
			m_selected_image_item = IMAGE_ITEM_AGENCY_PIC4;
			break;	
			
		case R.id.iv_agency_pic_5:
			m_selected_image_item = IMAGE_ITEM_AGENCY_PIC5;
			break;
			
		case R.id.iv_factory_pic_1:
			m_selected_image_item = IMAGE_ITEM_FACTORY_PIC1;
			break;
			
		case R.id.iv_factory_pic_2:
			m_selected_image_item = IMAGE_ITEM_FACTORY_PIC2;
			break;
			
		case R.id.iv_factory_pic_3:
			m_selected_image_item = IMAGE_ITEM_FACTORY_PIC3;
			break;
			
		case R.id.iv_factory_pic_4:
			m_selected_image_item = IMAGE_ITEM_FACTORY_PIC4;
			break;
			
		case R.id.iv_factory_pic_5:
			m_selected_image_item = IMAGE_ITEM_FACTORY_PIC5;
			break;
			
		}
		
		// The host must be a CertificationActivity, because the cast fails otherwise; the activity
		// is passed as all three arguments of showSheet.
		CertificationActivity act = (CertificationActivity)getActivity();
		ActionSheetChoosePic.showSheet(act, act, act);
	}
	
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Button 0 opens the camera and 1 opens the gallery; any other index does nothing.
	 */
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0:// 拍照
			openCamera();
			break;
		case 1:// 相册
			openAlbum();
			break;
		}
	}
	
	/**
	 * 打开摄像头
	 */
	private void openCamera() {
		// 相册选图后临时路径指向用户的照片, 拍照前改回固定的临时文件, 免得删掉它
		m_strImgPathTemp = FilePathUtil.getPicturePath4Save(getActivity()) + File.separator + "id_photo_temp.jpg";
		// The path comes from a string concatenation and so is set before it is used here.
		if(m_strImgPathTemp!=null){
			File file = new File(m_strImgPathTemp);
			// Deleting the previous capture means the file read after a RESULT_OK is the one this
			// capture wrote.
			if (file.exists()) {
				file.delete();
			}
			
			imageUri = Uri.fromFile(file);
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
			// reads the file and not the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, TAKE_BIG_PICTURE);
		}
	}
	
	/**
	 * 打开相册
	 */
	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// The chosen item comes back as a content URI, which onActivityResult turns into a file
		// path.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}
	
	/**
	 * 显示和保存图片
	 */
	private void showAndSavePic(){
		// Decodes the photo at m_strImgPathTemp, fixes its rotation, scales it to at most 1600 on
		// a side, and saves it as a new JPEG tied to the selected slot; a missing file or a failed
		// decode does nothing.
		if(m_strImgPathTemp!=null){
			File file = new File(m_strImgPathTemp);
			if (file.exists()) {
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the dimensions, so that the sample size can be
					// chosen before any pixels are loaded.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(m_strImgPathTemp, options);
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// Integer division gives the shrink factor; for a 4000 × 3000 photo it is
					// max(2, 1) = 2, so the decode is 2000 × 1500, and images of 1600 or less give
					// 0, which BitmapFactory treats as 1.
					options.inSampleSize = Math.max(options.outWidth/cerPhotoMaxSaveSideLen, options.outHeight/cerPhotoMaxSaveSideLen);
					bitmap = BitmapFactory.decodeFile(m_strImgPathTemp, options);
					
					if(bitmap == null){
						// If the first decode returned null, one more try is made at twice the
						// sample size, and at least 2.
						options.inSampleSize = Math.max(2, options.inSampleSize*2);
						bitmap = BitmapFactory.decodeFile(m_strImgPathTemp, options);
					}
				} catch (Exception e) {
				}
				
				if(bitmap!=null){
					// Rotation is read from the source file's metadata, so a sideways capture is
					// turned upright before being scaled to the 1600 limit.
					int degree = BitmapUtil.readPictureDegree(m_strImgPathTemp);
					Bitmap addBitmap = BitmapUtil.rotateAndScale(bitmap, degree, cerPhotoMaxSaveSideLen, true);
					
					// A timestamped name gives each pick its own file, so the fixed camera file
					// can be reused and the slots never share a path.
					String imgPath = FilePathUtil.getPicturePath4Save(getActivity()) + File.separator + System.currentTimeMillis() + ".jpeg";
					File photoFile = new File(imgPath);
					boolean successful = BitmapUtil.saveBitmap2file(addBitmap, photoFile, CompressFormat.JPEG, 100);
					if(!successful){
						// A failed save is tried once more with the same arguments; if it fails
						// again the slot keeps its old path and image.
						successful = BitmapUtil.saveBitmap2file(addBitmap, photoFile, CompressFormat.JPEG, 100);
					}
					
					if (successful) {
						Uri uriTemp = Uri.fromFile(photoFile);
                        BitmapUtil.notifySystemGallery(getActivity(), uriTemp);
                        
						ImageView ivTemp = null;
						// A zero or unknown slot code matches no case, so ivTemp stays null and no
						// slot changes.
						switch (m_selected_image_item) {
						
						case IMAGE_ITEM_DEALER_PIC1: 
							img_path_dealer_1 = new String(imgPath);
							ivTemp = ivDealerPic1;
							break;
							
				        case IMAGE_ITEM_DEALER_PIC2: 
				        	img_path_dealer_2 = new String(imgPath);
							ivTemp = ivDealerPic2;
							break;
								
				        case IMAGE_ITEM_AGENCY_PIC1: 
							img_path_agency_1 = new String(imgPath);
							ivTemp = ivAgencyPic1;
							break;
							
						case IMAGE_ITEM_AGENCY_PIC2: 
							img_path_agency_2 = new String(imgPath);
							ivTemp = ivAgencyPic2;
							break;
							
						case IMAGE_ITEM_AGENCY_PIC3: 
							img_path_agency_3 = new String(imgPath);
							ivTemp = ivAgencyPic3;
							break;
							
						case IMAGE_ITEM_AGENCY_PIC4: 
							img_path_agency_4 = new String(imgPath);
							ivTemp = ivAgencyPic4;
							break;
							
						case IMAGE_ITEM_AGENCY_PIC5: 
							img_path_agency_5 = new String(imgPath);
							ivTemp = ivAgencyPic5;
							break;
							
						case IMAGE_ITEM_FACTORY_PIC1: 
							img_path_factory_1 = new String(imgPath);
							ivTemp = ivFactoryPic1;
							break;
							
						case IMAGE_ITEM_FACTORY_PIC2: 
							img_path_factory_2 = new String(imgPath);
							ivTemp = ivFactoryPic2;
							break;
							
						case IMAGE_ITEM_FACTORY_PIC3: 
							img_path_factory_3 = new String(imgPath);
							ivTemp = ivFactoryPic3;
							break;
							
						case IMAGE_ITEM_FACTORY_PIC4: 
							img_path_factory_4 = new String(imgPath);
							ivTemp = ivFactoryPic4;
							break;
							
						case IMAGE_ITEM_FACTORY_PIC5: 
							img_path_factory_5 = new String(imgPath);
							ivTemp = ivFactoryPic5;
							break;
						}
						
						if(ivTemp!=null){
							UniversalImageLoadTool.display_default("file://" + imgPath, ivTemp, R.drawable.img_default_504);
						}
					}
					
					// Only the rotated and scaled bitmap is recycled here; by then it has been
					// written to disk and is not shown directly.
					if(addBitmap!=null && !addBitmap.isRecycled()){
						addBitmap.recycle();
					}
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the slot keeps whatever it held before.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_BIG_PICTURE:
				showAndSavePic();
				break;
				
			case CHOOSE_BIG_PICTURE:
				try {
					ContentResolver resolver = getActivity().getContentResolver();
					// Looks up the file path of the chosen image through the DATA column; after
					// this, m_strImgPathTemp points at the user's own photo until openCamera sets
					// it back.
					Uri originalUri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = resolver.query(originalUri, filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						// 获得用户选择的图片的存储路径
						m_strImgPathTemp = cursor.getString(columnIndex);
					} finally {
						// 释放
						if (cursor != null) {
							cursor.close();
						}
					}
					
					showAndSavePic();
				} catch (Exception e) {
					// Any failure here, such as a null intent, no matching row or no path, is only
					// printed, and no slot changes.
					e.printStackTrace();
				}
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// ViewPager适配器
	private class ViewPagerAdapter extends PagerAdapter{

		/**
		 * Holds the same list that init filled; the adapter does not copy it.
		 */
		List<View> viewLists;
		
		public ViewPagerAdapter(List<View> lists){
			viewLists = lists;
		}
		
		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity check is enough to pair
			// a key with its view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			// The view is added to the pager and also returned as the key that isViewFromObject
			// compares.
			return viewLists.get(position);
		}
		
	}
	
	// 更新界面
	public static final int AUTHENTICATION_HANDLER_MSG_SET_PROGRESS = 12;
	
    /**
     * Handler() binds to the looper of the thread that creates the fragment; only the progress
     * message is handled, and other codes are ignored.
     */
    private Handler m_uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTHENTICATION_HANDLER_MSG_SET_PROGRESS: 
				// The value arrives in the message bundle under "progress" and is checked against
				// the 0–100 range in setProgress.
				int progress = msg.getData().getInt("progress");
				setProgress(progress);
				break;
			}
		}
	};
	
	/**
	 * Locks submit, both text fields and all twelve photo views; a disabled view does not deliver
	 * its click, so no slot picker can open.
	 */
	private void setEnabledFalse(){
		btnSubmit.setEnabled(false);
		
		etDealerName.setEnabled(false);
		etDealerIdNum.setEnabled(false);
		
		ivDealerPic1.setEnabled(false);
		ivDealerPic2.setEnabled(false);
		
		ivAgencyPic1.setEnabled(false);
		ivAgencyPic2.setEnabled(false);
		ivAgencyPic3.setEnabled(false);
		ivAgencyPic4.setEnabled(false);
		ivAgencyPic5.setEnabled(false);
		
		ivFactoryPic1.setEnabled(false);
		ivFactoryPic2.setEnabled(false);
		ivFactoryPic3.setEnabled(false);
		ivFactoryPic4.setEnabled(false);
		ivFactoryPic5.setEnabled(false);
	}
	
	/**
	 * Unlocks the same controls; updateData calls it for statuses 0 and 1.
	 */
	private void setEnabledTrue(){
		btnSubmit.setEnabled(true);
		
		etDealerName.setEnabled(true);
		etDealerIdNum.setEnabled(true);
		
		ivDealerPic1.setEnabled(true);
		ivDealerPic2.setEnabled(true);
		
		ivAgencyPic1.setEnabled(true);
		ivAgencyPic2.setEnabled(true);
		ivAgencyPic3.setEnabled(true);
		ivAgencyPic4.setEnabled(true);
		ivAgencyPic5.setEnabled(true);
		
		ivFactoryPic1.setEnabled(true);
		ivFactoryPic2.setEnabled(true);
		ivFactoryPic3.setEnabled(true);
		ivFactoryPic4.setEnabled(true);
		ivFactoryPic5.setEnabled(true);
	}
}
