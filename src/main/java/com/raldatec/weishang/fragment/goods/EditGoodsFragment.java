/*
 * Lets a seller edit a goods listing that is either a local draft or an item already on the
 * server. For a server item with no data passed in, the details are fetched by id. Text watchers
 * and toggles copy each field into the shared m_goodsInfo as the user changes it, while m_lPicPath
 * backs the picture grid and ends with an "add_pic" entry that acts as the add cell. Publishing
 * runs dataCheck and fetches a Qiniu upload token if none is held. It then uploads local pictures
 * one at a time through a recursive chain and posts the whole form to the add or edit endpoint,
 * depending on the local flag. Saving instead writes the item back into the draft file, at the
 * index found while setting up.
 */
package com.raldatec.weishang.fragment.goods;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.AlbumActivity;
import com.raldatec.weishang.activity.CameraAdvancedActivity;
import com.raldatec.weishang.activity.ChooseCityActivity;
import com.raldatec.weishang.activity.goods.BrandListActivity;
import com.raldatec.weishang.activity.goods.CategoryL1Activity;
import com.raldatec.weishang.activity.goods.EditGoodsActivity;
import com.raldatec.weishang.activity.goods.GoodsDetailActivity;
import com.raldatec.weishang.activity.goods.GoodsPicPreviewActivity;
import com.raldatec.weishang.activity.goods.GoodsTagActivity;
import com.raldatec.weishang.activity.individual.CertificationActivity;
import com.raldatec.weishang.adapter.GoodsPicAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CityInfo;
import com.raldatec.weishang.vo.GoodsInfo;
import com.raldatec.weishang.vo.GoodsInfoSerializable;
import com.raldatec.weishang.vo.GoodsTagInfo;
import com.raldatec.weishang.vo.PhotoInfo;
import com.raldatec.weishang.vo.PhotoSerializable;
import com.raldatec.weishang.vo.ProvinceInfo;
import com.raldatec.weishang.vo.StringListSerializable;
import com.raldatec.weishang.widget.ActionSheetChoosePic;
import com.raldatec.weishang.widget.MyGridView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditGoodsFragment extends Fragment implements View.OnClickListener {
	
	private LinearLayout llBack;
	private Button m_btnPreview;
	private Button m_btnPublish;
	private Button m_btnSave;
	private EditText m_etGoodsName;
	private EditText m_etGoodsYear;
	private EditText m_etCategory;
	private EditText m_etModel;
	private EditText m_etPrice;
	private EditText m_etAddress;
	private EditText m_etProperty;
	private EditText m_etSpecialPrice;
	private EditText m_etCommisionRate;
	private EditText m_etCommision;
	private EditText m_etHours;
	private EditText m_etDesc;
	private LinearLayout m_llCategory;
	private LinearLayout m_llModel;
	private LinearLayout m_llAddress;
	private LinearLayout m_llProperty;
	private LinearLayout m_llSpecialPrice;
	private LinearLayout m_llCommision;
	private ToggleButton m_tbAgent;
	private ToggleButton m_tbShowPrice;
	private TextView m_tvPicDesc;
	private MyGridView m_gvPic;
	/**
	 * Horizontal upload progress dialog. Whether it is showing also tells the token callback that
	 * a publish is waiting for a token and should go on to upload.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Built over m_lPicPath itself together with m_uiHandler, so notifyDataSetChanged after each
	 * change to the list is enough to redraw, and the adapter can post messages back to the
	 * handler.
	 */
	private GoodsPicAdapter m_picAdapter;
	
	private ArrayList<String> m_lPicPath;
	/**
	 * Staging list for pictures about to be inserted. initData, setData and onActivityResult fill
	 * it; m_uiHandler consumes it and then clears it.
	 */
	private ArrayList<String> m_lPicPath4Add;
	/**
	 * Counts every entry of m_lPicPath, including the trailing add cell. Real pictures therefore
	 * number m_picSize - 1, and m_picSize - 1 is also the grid position of the add cell.
	 */
	private int m_picSize = 0;
	/**
	 * Position in m_lPicPath of the next entry uploadImg will handle; publishGoods resets it to 0
	 * before each attempt.
	 */
	private int m_indexPicUpload = 0;
	/**
	 * Divisor for upload progress. It is set to m_lPicPath.size(), so it includes the add cell.
	 */
	private int m_uploadCount = 0;
	
	private GoodsInfo m_goodsInfo;
	
	/**
	 * Created in initData; every picture upload goes through it.
	 */
	private UploadManager uploadManager;
	/**
	 * Domain and token come from the token request. Each uploaded picture's URL is this domain
	 * followed by the key the storage service returns.
	 */
	private String m_qiniuDomain;
	private String m_qiniuToken;
	/**
	 * Stops overlapping token requests; both the success and failure callbacks clear it.
	 */
	private boolean m_flagTokenRequesting = false;
	
	/**
	 * Set when the user accepts the certification dialog. After a successful publish, jumpPage
	 * then opens the certification screen before closing this page.
	 */
	private boolean m_flagCertification = false; 
	
	/**
	 * Request codes that onActivityResult switches on to tell which screen returned.
	 */
	private static final int GOODS_REQUEST_PHOTO 				= 1;
	private static final int GOODS_REQUEST_ALBUM 				= 2;	
	private static final int GOODS_REQUEST_CHOOSE_CITY		 	= 3;
	private static final int GOODS_REQUEST_CHOOSE_GOODS_TAG		= 4;
	private static final int GOODS_REQUEST_CHOOSE_FIRST_FIGURE	= 5;
	
	/**
	 * Message code for the first insertion of the add cell. The other codes m_uiHandler handles
	 * are declared in CreateGoodsFragment.
	 */
	public static final int HANDLER_MSG_ADD_GOODS_PIC_FIRST			= 100;
		
	/**
	 * Reads the edit arguments from the hosting activity's intent. Without the "bundle_goods_edit"
	 * bundle, m_flag_local stays false, m_goods_id stays -1 and m_goodsInfo stays null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bdl = getActivity().getIntent().getBundleExtra("bundle_goods_edit");
		if (bdl != null) {
			m_flag_local = bdl.getBoolean("goods_edit_flag_local");
			m_goods_id = bdl.getInt("goods_edit_id");
			
			m_goodsInfo = (GoodsInfo) bdl.getSerializable("goods_edit_data");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_edit_goods, container, false);
	}
		

	/**
	 * initCtrl must run first because initData uses the grid and views it binds. initData only
	 * queues the first picture message, which runs after this method returns and then loads the
	 * goods data. The token is fetched now so a later publish can start uploading at once.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initCtrl();
		
		initData();
		
		getQiniuToken();
		
	}	

	/**
	 * Runs on every resume, including the return from the category and brand screens. Those are
	 * started without asking for a result, so updateData picks their values up from GlobalCache
	 * here.
	 */
	@Override
	public void onResume() {
		
		updateData();
				
		// Marks the Umeng analytics page session; it is paired with MobclickAgent.onPause in
		// onPause.
		MobclickAgent.onResume(getActivity());
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		MobclickAgent.onPause(getActivity());
		
		super.onPause();
	}
	
	/**
	 * Called only from the first picture message, once the add cell is in the list. It uses data
	 * passed in the arguments, or else asks the server for it.
	 */
	private void getGoodsInfo() {
		
		if(m_goodsInfo != null) {
			setData();
		}else {
			requestGoodsDetailInfo();
		}
		
	}
	
	/**
	 * Binds every view and installs the listeners that keep m_goodsInfo in step with the form.
	 * Most watchers write to m_goodsInfo without a null check, so they rely on it being set before
	 * the user types.
	 */
	private void initCtrl() {		
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		m_btnPreview = (Button) getView().findViewById(R.id.btn_preview);
		m_btnPreview.setOnClickListener(this);
		m_btnPublish = (Button) getView().findViewById(R.id.btn_publish);
		m_btnPublish.setOnClickListener(this);
		m_btnSave = (Button) getView().findViewById(R.id.btn_save);
		m_btnSave.setOnClickListener(this);
		
		// A local draft shows a Publish button and a Save button. A server item shows Submit and
		// hides Save, because saveGoods only handles drafts.
		if(m_flag_local) {
			m_btnPublish.setText(getResources().getString(R.string.string_publish));
			m_btnSave.setVisibility(View.VISIBLE);
		}else {
			m_btnPublish.setText(getResources().getString(R.string.string_submit));
			m_btnSave.setVisibility(View.GONE);
		}
		
		m_llCategory = (LinearLayout) getView().findViewById(R.id.ll_goods_category);
		m_llCategory.setOnClickListener(this);
		m_etCategory = (EditText) getView().findViewById(R.id.et_goods_category);
		m_etCategory.setOnClickListener(this);
		
		m_llModel = (LinearLayout) getView().findViewById(R.id.ll_goods_model);
		m_llModel.setOnClickListener(this);
		m_etModel = (EditText) getView().findViewById(R.id.et_goods_model);
		m_etModel.setOnClickListener(this);
		
		m_llAddress = (LinearLayout) getView().findViewById(R.id.ll_goods_address);
		m_llAddress.setOnClickListener(this);
		m_etAddress = (EditText) getView().findViewById(R.id.et_goods_address);
		m_etAddress.setOnClickListener(this);
		
		m_llProperty = (LinearLayout) getView().findViewById(R.id.ll_goods_property);
		m_llProperty.setOnClickListener(this);
		m_etProperty = (EditText) getView().findViewById(R.id.et_goods_property);
		m_etProperty.setOnClickListener(this);
		
		m_llSpecialPrice = (LinearLayout) getView().findViewById(R.id.ll_special_sale);
		
		m_llCommision = (LinearLayout) getView().findViewById(R.id.ll_commision);
		
		m_tbAgent = (ToggleButton) getView().findViewById(R.id.tb_agent);
		m_tbAgent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Ignores toggle events that arrive before any goods data exists.
				if(m_goodsInfo == null) return;
				
				if(isChecked) {
					// Agent sales can only be turned on when the shop's cert_status is 2.
					// Otherwise the toggle is forced off and the certification dialog shown.
					// setChecked(false) re-enters this listener with isChecked false, which
					// repeats the reset without harm.
					if(GlobalInfo.g_shop_info == null || GlobalInfo.g_shop_info.getCert_status() != 2) {
						m_tbAgent.setChecked(false);
						m_goodsInfo.setIs_allow_agent(2);
						m_llCommision.setVisibility(View.GONE);
						showCertificationDlg();
						return;
					}
					m_goodsInfo.setIs_allow_agent(1);
					m_llCommision.setVisibility(View.VISIBLE);
				}else {
					// Agent flag codes are 1 for allowed and 2 for not allowed, and they are sent
					// to the server as they stand.
					m_goodsInfo.setIs_allow_agent(2);
					m_llCommision.setVisibility(View.GONE);
				}
			}
		});
		m_tbShowPrice = (ToggleButton) getView().findViewById(R.id.tb_show_price);
		m_tbShowPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(m_goodsInfo == null) return;
				
				if(isChecked) {
					// Display flag codes are 1 for showing the price and 2 for hiding it.
					m_goodsInfo.setIs_display_price(1);
				}else {
					m_goodsInfo.setIs_display_price(2);
				}
			
			}
		});
		
		m_gvPic = (MyGridView) getView().findViewById(R.id.gv_pics);		
		
		m_tvPicDesc = (TextView) getView().findViewById(R.id.tv_pic_desc);
		m_tvPicDesc.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams fpPicDesc = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels: the hint is offset by a quarter of the screen width plus 10 and
		// sits at the bottom of its FrameLayout.
		fpPicDesc.setMargins(GlobalInfo.g_screen_width / 4 + 10, 0, 0, 0);
		fpPicDesc.gravity = Gravity.BOTTOM;
		m_tvPicDesc.setLayoutParams(fpPicDesc);
		
		m_etGoodsName = (EditText) getView().findViewById(R.id.et_goods_name);
		m_etGoodsName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {		
				
				String strGoodsName = m_etGoodsName.getText().toString().trim();
				// An emptied name field is ignored, so m_goodsInfo keeps the last non-empty name.
				// dataCheck reads the field text itself, which is what rejects an empty name.
				if(strGoodsName.length() > 0) {
					m_goodsInfo.setGoods_name(strGoodsName);
				}
			}
		});
		m_etHours = (EditText) getView().findViewById(R.id.et_goods_hours);
		m_etHours.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String strHours = m_etHours.getText().toString().trim();				
				
				try {
					// Empty text stores 0, which is treated as unset. Text that does not parse as
					// an int, such as one too long, is swallowed and the previous value stays.
					if(strHours.length() > 0) {
						m_goodsInfo.setHours(Integer.parseInt(strHours));
					}else {
						m_goodsInfo.setHours(0);
					}
				}catch (Exception ex) {
				
				}
			
			}
		});
		
		m_etGoodsYear = (EditText) getView().findViewById(R.id.et_goods_year);
		m_etGoodsYear.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
								
				String strGoodsYear = m_etGoodsYear.getText().toString().trim();
				
				try {
					// Same rule as hours: empty stores 0, a parse failure keeps the old value.
					// dataCheck validates the year range only when it is above 0.
					if(strGoodsYear.length() > 0) {
						m_goodsInfo.setProduct_year(Integer.parseInt(strGoodsYear));
					}else {
						m_goodsInfo.setProduct_year(0);
					}
				}catch (Exception ex) {
					
				}
			}
		});
		
		m_etPrice = (EditText) getView().findViewById(R.id.et_goods_price);
		m_etPrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Consumes the one-shot m_flagTextChange that a sibling watcher raises before it
				// sets text, so this call does not start another round of recalculation.
				if(m_flagTextChange) {
					m_flagTextChange = false;
					return;
				}
				
				String strPrice = m_etPrice.getText().toString().trim();
				if(strPrice.length() > 0) {
					
					try {						
						double dPrice = Double.parseDouble(strPrice);
						// the price field is entered in units of ten thousand
						dPrice = GlobalMethod.doubleConvert(dPrice * 10000.0);
						m_goodsInfo.setPrice(dPrice);
						
						// The rate takes precedence. Price "1.5" gives 15000, and with rate 5 the
						// commission 750 is written into the commission field. With no rate text,
						// the rate is derived from the commission field instead: 750 on 15000
						// gives 5.
						String strRate = m_etCommisionRate.getText().toString().trim();
						if(strRate.length() > 0) {
							
							double dRate = Double.parseDouble(strRate);								
							// A rate outside 0 to 100 leaves the commission untouched, with no
							// error shown here.
							if(dRate < 0 || dRate > 100) return;
							
							// Raised just before setText, so the commission watcher clears it and
							// returns instead of recomputing the rate.
							m_flagTextChange = true;
							
							double dBonus = dPrice * dRate / 100;
							dBonus = GlobalMethod.doubleConvert(dBonus);
							m_etCommision.setText(String.valueOf(dBonus));
							m_goodsInfo.setCommission_fix(dBonus);
							
						}else {
							
							String strCommision = m_etCommision.getText().toString().trim();
							if(strCommision.length() > 0) {
								
								double dBonus = Double.parseDouble(strCommision);
								// A negative value, or a commission above the price, leaves the
								// rate field unchanged.
								if(dPrice < 0 || dBonus < 0 || dBonus > dPrice) return;
								
								m_flagTextChange = true;
								
								double dRate = 100 * dBonus / dPrice;
								dRate = GlobalMethod.doubleConvert(dRate);
								m_etCommisionRate.setText(String.valueOf(dRate));
								m_goodsInfo.setCommission_rate(dRate);
							}
						}
					}catch (Exception ex) {
					
					}
				}
			}
		});
		
		m_etSpecialPrice = (EditText) getView().findViewById(R.id.et_special_price);
		m_etSpecialPrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String strPrice = m_etSpecialPrice.getText().toString().trim();
				// Special price uses the same ten-thousand scaling as the main price. Empty text
				// keeps the previous value; onActivityResult resets it to 0 when the tag changes
				// away from 1.
				if(strPrice.length() > 0) {
					
					try {						
						double dPrice = Double.parseDouble(strPrice);
						dPrice = GlobalMethod.doubleConvert(dPrice * 10000.0);
						
						m_goodsInfo.setSpecial_price(dPrice);
						
					}catch (Exception ex) {
					
					}
				}
			}
		});
		
		m_etCommisionRate = (EditText) getView().findViewById(R.id.et_commision_rate);
		m_etCommisionRate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(m_flagTextChange) {
					m_flagTextChange = false;
					return;
				}
				
				String strRate = m_etCommisionRate.getText().toString().trim();
				try {
					double dRate = Double.parseDouble(strRate);
					
					// A rate outside 0 to 100 shows an error and refocuses the field without being
					// stored.
					if(dRate < 0 || dRate > 100) {
						ToastTool.showErrorTips(getActivity(), R.string.string_error_invalid_value);
	 					m_etCommisionRate.requestFocus();		
	 					return;
					}
					
					// The rate is stored even when the price is still empty. The commission is
					// derived only once a positive price exists.
					m_goodsInfo.setCommission_rate(dRate);
					
					String strPrice = m_etPrice.getText().toString().trim();
					if(strPrice.length() <= 0) {
						return;
					}
					
					double dPrice = Double.parseDouble(strPrice);
					dPrice = GlobalMethod.doubleConvert(dPrice * 10000.0);
					
					if(dPrice > 0) {
						
						// Raised before the commission setText so the commission watcher skips
						// that change.
						m_flagTextChange = true;
						
						double dBonus = dPrice * dRate / 100;
						m_etCommision.setText(String.valueOf(dBonus));
						m_goodsInfo.setCommission_fix(dBonus);
						
					}
				}catch (Exception ex) {
					
				}				
			}
		});
		
		m_etDesc = (EditText) getView().findViewById(R.id.et_goods_desc);
		m_etDesc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
								
				String strDesc = m_etDesc.getText().toString().trim();
				
				try {
					// Like the name, an emptied description is ignored and the last text stays in
					// m_goodsInfo.
					if(strDesc.length() > 0) {
						m_goodsInfo.setDescription(strDesc);
					}
				} catch (Exception e) {
					
				}
			}
		});
		
		m_etCommision = (EditText) getView().findViewById(R.id.et_commision);
		m_etCommision.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(m_flagTextChange) {
					m_flagTextChange = false;
					return;
				}
				
				String strCommision = m_etCommision.getText().toString().trim();
				try {
					// The commission is stored before it is checked against the price. A
					// commission above the price only shows an error and refocuses, and the rate
					// is not updated.
					double dBonus = Double.parseDouble(strCommision);
					m_goodsInfo.setCommission_fix(dBonus);
					
					String strPrice = m_etPrice.getText().toString().trim();
					if(strPrice.length() <= 0) {
						return;
					}
					
					double dPrice = Double.parseDouble(strPrice);
					dPrice = GlobalMethod.doubleConvert(dPrice * 10000.0);
					
					if(dPrice > 0) {
						
						if(dBonus > dPrice) {
							ToastTool.showErrorTips(getActivity(), R.string.string_error_invalid_value);
		 					m_etCommision.requestFocus();		
		 					return;
						}
						
						// Example: a commission of 750 on a price of 15000 gives 100 * 750 / 15000
						// = 5.
						double dRate = 100 * dBonus / dPrice;
						dRate = GlobalMethod.doubleConvert(dRate);
						
						// Raised before the rate setText so the rate watcher ignores this
						// programmatic change.
						m_flagTextChange = true;
						
						m_etCommisionRate.setText(String.valueOf(dRate));
						m_goodsInfo.setCommission_rate(dRate);
						
					}
				}catch (Exception ex) {
					
				}			
			}
		});
	}
	
	/**
	 * Creates the upload manager, finds where this draft sits in the draft file, and attaches the
	 * grid to m_lPicPath with only the add cell staged.
	 */
	private void initData() {		
		uploadManager = new UploadManager();
		
		// Only for a local draft whose data was passed in: the first entry in the draft file that
		// isSameGoods gives m_index_draft. If none matches it stays -1, and saveGoods then writes
		// nothing.
		if(m_flag_local && m_goodsInfo != null) {
			
			String strGoodsDraftPath = FilePathUtil.getGoodsInfoDraftFilePath(getActivity());
			File file = new File(strGoodsDraftPath);
			if(file.exists()) {
				GoodsInfoSerializable gis = (GoodsInfoSerializable)FileIOUtil.getObject(strGoodsDraftPath);
				List<GoodsInfo> listInfo = gis.getList();
				
				if(m_goodsInfo != null && listInfo != null && listInfo.size() > 0) {
					for(int i = 0; i < listInfo.size(); i++) {
						if(m_goodsInfo.isSameGoods(listInfo.get(i))) {
							m_index_draft = i;
							break;
						}
					}
				}
			}
		}
		
		m_lPicPath4Add = new ArrayList<String>();		
		m_lPicPath = new ArrayList<String>();		
		m_picSize = 0;
		// placeholder entry for the "add picture" cell at the end of the grid
		m_lPicPath4Add.add("add_pic");
		
		// The adapter gets m_lPicPath itself, so later inserts and removals need only
		// notifyDataSetChanged.
		m_picAdapter = new GoodsPicAdapter(getActivity(), m_lPicPath, m_uiHandler);		
		m_gvPic.setAdapter(m_picAdapter);
		m_gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// Position m_picSize - 1 is the add cell. Any other tap opens the preview with the
				// real pictures only (the loop stops before the last entry), the current cover
				// index and the tapped position. The chosen cover returns as
				// GOODS_REQUEST_CHOOSE_FIRST_FIGURE.
				if(position != m_picSize - 1) {
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), GoodsPicPreviewActivity.class);
					
					Bundle bdl = new Bundle();
					StringListSerializable lImagePath = new StringListSerializable();
					ArrayList<String> lTemp = new ArrayList<String>();
					for(int i = 0; i < m_lPicPath.size() - 1; i++) {
						lTemp.add(m_lPicPath.get(i));
					}
					lImagePath.setList(lTemp);
					
					bdl.putBoolean("browse_flag", false);
					bdl.putInt("first_figure", m_indexFirstFigure);
					bdl.putInt("current_index", position);
					bdl.putSerializable("path_list", lImagePath);	
					intent.putExtra("bundle_goods_pic_preview", bdl);
										
					startActivityForResult(intent, GOODS_REQUEST_CHOOSE_FIRST_FIGURE);
					
				}else {
					// The host is cast to EditGoodsActivity and passed as every listener of the
					// picture-source sheet.
					EditGoodsActivity act = (EditGoodsActivity) getActivity();
					ActionSheetChoosePic.showSheet(act, act, act);
				}
			
			}
		});
		
		// Queued instead of run directly, so the add cell and the goods data load on a later
		// main-loop pass, after onActivityCreated has finished.
		m_uiHandler.sendEmptyMessage(HANDLER_MSG_ADD_GOODS_PIC_FIRST);
		
	}
	
	/**
	 * Loading dialog shown while the goods details are fetched.
	 */
	private LoadingDialog dlgWait;
	/**
	 * Overrides dispatchMessage, not handleMessage. What 0 replaces any showing dialog with a new
	 * one; what 1 dismisses it only while the activity is not finishing. Other codes are ignored.
	 */
	private Handler dlgHandler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if(dlgWait != null && dlgWait.isShowing()) {
						dlgWait.dismiss();
						dlgWait = null;
					}
					
					dlgWait = new LoadingDialog(getActivity());
					dlgWait.show();
					break;
				case 1:
					
					if(dlgWait != null && dlgWait.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
						dlgWait.dismiss();
						dlgWait = null;
					}
					
					break;
				default:
					break;
			}

		};
	};
	
	/**
	 * Every change to the picture list passes through here on the main thread. Each add or remove
	 * case saves the path of the current cover before the change, then looks for it afterwards.
	 * That way the cover stays on the same picture when positions shift, and falls back to 0 if
	 * the picture is gone.
	 */
	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_MSG_ADD_GOODS_PIC_FIRST: {
					
					// On the first run m_lPicPath is empty, so the staged add cell is appended and
					// m_picSize becomes 1.
					if(m_lPicPath4Add != null && m_lPicPath4Add.size() > 0) {
						
						String strOld = null;
						// The saved cover path counts only when the index points at a real
						// picture, that is, below m_picSize - 1.
						if(m_indexFirstFigure < m_picSize - 1) {
							strOld = m_lPicPath.get(m_indexFirstFigure);
						}
						
						if(m_lPicPath.isEmpty()) {
							m_lPicPath.addAll(m_lPicPath4Add);
						}else {
							// Inserting at m_picSize - 1 places the new entries just before the
							// add cell.
							m_lPicPath.addAll(m_picSize - 1, m_lPicPath4Add);
						}
						m_picSize += m_lPicPath4Add.size();
						// The hint shows only while the add cell is the sole entry.
						if(m_picSize > 1) {
							m_tvPicDesc.setVisibility(View.GONE);		
						}else {
							m_tvPicDesc.setVisibility(View.VISIBLE);	
						}
						
						m_indexFirstFigure = 0;
						
						if(strOld != null) {
							
							for(int i = 0; i < m_picSize - 1; i++) {
								
								if(strOld.equals(m_lPicPath.get(i))) {
									m_indexFirstFigure = i;
									break;
								}
								
							}
						}
						
						m_picAdapter.setiFirstFigure(m_indexFirstFigure);
						m_picAdapter.notifyDataSetChanged();
						m_lPicPath4Add.clear();
						
						// The goods data is loaded only after the add cell exists, so the pictures
						// setData stages are inserted before it.
						getGoodsInfo();
					}					
					
					break;
				}
				
				// add pictures before the "add picture" cell
				case CreateGoodsFragment.HANDLER_MSG_ADD_GOODS_PIC: {
					
					// A later batch of staged pictures: from the camera, the album or setData.
					if(m_lPicPath4Add != null && m_lPicPath4Add.size() > 0) {
						
						String strOld = null;
						if(m_indexFirstFigure < m_picSize - 1) {
							strOld = m_lPicPath.get(m_indexFirstFigure);
						}else if(m_picSize <= 1 && m_indexFirstFigure < m_lPicPath4Add.size()) {
							strOld = m_lPicPath4Add.get(m_indexFirstFigure);
						}
						
						if(m_lPicPath.isEmpty()) {
							m_lPicPath.addAll(m_lPicPath4Add);
						}else {
							m_lPicPath.addAll(m_picSize - 1, m_lPicPath4Add);
						}
						m_picSize += m_lPicPath4Add.size();
						if(m_picSize > 1) {
							m_tvPicDesc.setVisibility(View.GONE);		
						}else {
							m_tvPicDesc.setVisibility(View.VISIBLE);	
						}
						
						m_indexFirstFigure = 0;
						
						if(strOld != null) {
							
							for(int i = 0; i < m_picSize - 1; i++) {
								
								if(strOld.equals(m_lPicPath.get(i))) {
									m_indexFirstFigure = i;
									break;
								}
								
							}
						}
						
						m_picAdapter.setiFirstFigure(m_indexFirstFigure);
						m_picAdapter.notifyDataSetChanged();
						m_lPicPath4Add.clear();
					}
					
					break;
				}
				
				// delete the picture at msg.arg1
				case CreateGoodsFragment.HANDLER_MSG_REMOVE_GOODS_PIC: {
					
					// msg.arg1 is a grid position; only positions below m_picSize are accepted.
					int index = msg.arg1;
					if(index < m_picSize) {

						String strOld = null;
						if(m_indexFirstFigure < m_picSize - 1) {
							strOld = m_lPicPath.get(m_indexFirstFigure);
						}
						
						m_lPicPath.remove(index);
						m_picSize--;
						if(m_picSize > 1) {
							// With more than one entry left, the hint is made INVISIBLE, which
							// keeps its space, where the add paths use GONE.
							m_tvPicDesc.setVisibility(View.INVISIBLE);	
						}else {
							m_tvPicDesc.setVisibility(View.VISIBLE);
						}
						
						m_indexFirstFigure = 0;
						
						if(strOld != null) {
							
							for(int i = 0; i < m_picSize - 1; i++) {
								
								if(strOld.equals(m_lPicPath.get(i))) {
									m_indexFirstFigure = i;
									break;
								}
								
							}
						}
						
						m_picAdapter.setiFirstFigure(m_indexFirstFigure);
						m_picAdapter.notifyDataSetChanged();
					}
						
					break;
				}
				
				// refresh the grid after the first figure changed
				case CreateGoodsFragment.HANDLER_MSG_SET_FIRST_GOODS_PIC: {
					
					// Only the cover index changed, set in onActivityResult, so the list is left
					// as it is and just redrawn.
					m_picAdapter.setiFirstFigure(m_indexFirstFigure);
					m_picAdapter.notifyDataSetChanged();
					
					break;
				}
				
				// upload progress
				case CreateGoodsFragment.HANDLER_MSG_SET_PROGRESS: {
					// Progress arrives as the "progress" int in the message bundle; setProgress
					// drops values outside 0 to 100.
					int progress = msg.getData().getInt("progress");
					
					setProgress(progress);
					
					break;
				}	
				
				
				default:
					break;
			}
		}
	};
	
	/**
	 * One-shot flag shared by the price, rate and commission watchers. A watcher raises it before
	 * it sets another of these fields, and the first watcher to see it clears it and returns. This
	 * stops the fields from recomputing each other in a loop.
	 */
	private boolean m_flagTextChange = false;	
	
	/**
	 * Last name that updateData built from brand and model. Comparing against it stops the same
	 * generated name from being applied again on every resume, which would overwrite the user's
	 * own edits.
	 */
	private String m_strAppliedGoodsName = null;
	
	/**
	 * Copies the brand, model and categories held in GlobalCache into m_goodsInfo and the form.
	 * Example: brand "A" and model "B" give "A/B" in the model field and "A B" as the name. Fields
	 * are written only when the cache holds values, so text from setData survives an empty cache.
	 */
	private void updateData() {
		
		String strGoodsName = "";		
		
		String strBrandModel = "";
		if(GlobalCache.g_brand_info != null) {
			m_goodsInfo.setBrand_id(GlobalCache.g_brand_info.getBrand_id());
			m_goodsInfo.setBrand_name(GlobalCache.g_brand_info.getBrand_name());
			strBrandModel += GlobalCache.g_brand_info.getBrand_name();
			strGoodsName += GlobalCache.g_brand_info.getBrand_name();
		}
		if(GlobalCache.g_brand_model_info != null) {
			m_goodsInfo.setModel_id(GlobalCache.g_brand_model_info.getModel_id());
			m_goodsInfo.setModel_name(GlobalCache.g_brand_model_info.getModel_name());
			
			if(strBrandModel.length() > 0) {
				strBrandModel += "/";
			}
			strBrandModel += GlobalCache.g_brand_model_info.getModel_name();
			
			if(strGoodsName.length() > 0) {
				strGoodsName += " ";
			}
			strGoodsName += GlobalCache.g_brand_model_info.getModel_name();
		}
		if(strBrandModel.length() > 0) {
			m_etModel.setText(strBrandModel);
		}
		
		String strCategory = "";
		if(GlobalCache.g_category_info_1 != null) {
			m_goodsInfo.setParent_id(GlobalCache.g_category_info_1.getCategory_id());
			m_goodsInfo.setCate_parent_name(GlobalCache.g_category_info_1.getCategory_name());
			strCategory += GlobalCache.g_category_info_1.getCategory_name();
		}
		if(GlobalCache.g_category_info_2 != null) {
			m_goodsInfo.setCate_id(GlobalCache.g_category_info_2.getCategory_id());
			m_goodsInfo.setCate_name(GlobalCache.g_category_info_2.getCategory_name());
			if(strCategory.length() > 0) {
				strCategory += "/";
			}
			strCategory += GlobalCache.g_category_info_2.getCategory_name();
			
		}
		if(strCategory.length() > 0) {
			m_etCategory.setText(strCategory);
		}
		
		// The name is replaced only when a new brand or model combination appears.
		if(strGoodsName.length() > 0 && !strGoodsName.equals(m_strAppliedGoodsName)) {
			m_strAppliedGoodsName = strGoodsName;
			m_etGoodsName.setText(strGoodsName);
			m_goodsInfo.setGoods_name(strGoodsName);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Each row and its EditText lead to the same chooser, so a tap on either works.
		switch (v.getId()) {
			case R.id.ll_back:
				getActivity().onBackPressed();
				break;
				
			case R.id.ll_goods_category:
				chooseCategory();
				break;
				
			case R.id.et_goods_category:
				chooseCategory();
				break;
				
			case R.id.ll_goods_model:
				chooseModel();
				break;
				
			case R.id.et_goods_model:
				chooseModel();
				break;
				
			case R.id.ll_goods_address:
				chooseAddress();
				break;
				
			case R.id.et_goods_address:
				chooseAddress();
				break;
				
			case R.id.ll_goods_property:
				chooseProperty();
				break;		
				
			case R.id.et_goods_property:
				chooseProperty();
				break;
				
			case R.id.btn_publish:
				publishGoods();
				break;
				
			case R.id.btn_save:
				saveGoods();
				break;								
		
			case R.id.btn_preview:
				previewGoods();
				break;
				
		
			default:
				break;
		}
	}
	
	/**
	 * Writes the edited draft back into the draft file. It runs only when dataCheck passes and
	 * goods_status is 0.
	 */
	private void saveGoods() {
		
		if(!dataCheck() || m_goodsInfo == null || m_goodsInfo.getGoods_status() != 0) {
			return;
		}
		
		GoodsInfoSerializable gis = null;  		
		String strGoodsDraftPath = FilePathUtil.getGoodsInfoDraftFilePath(getActivity());
		File file = new File(strGoodsDraftPath);
		// Loads the existing draft container, or starts a new one when the file is missing.
		if(file.exists()) {
			gis = (GoodsInfoSerializable)FileIOUtil.getObject(strGoodsDraftPath);
		}else {
			gis = new GoodsInfoSerializable();
		}
		
		// The cover goes first in img_list. Example: pictures [a, b, c] plus the add cell with
		// cover 2 give img_list [c, a, b] and img_url c.
		if(m_lPicPath != null && m_picSize > 1) {
			// A cover index that no longer points at a real picture is reset to the first picture.
			if(m_indexFirstFigure >= m_picSize - 1) {
				m_indexFirstFigure = 0;
			}
			
			ArrayList<String> lTemp = new ArrayList<String>();
			lTemp.add(m_lPicPath.get(m_indexFirstFigure));
			m_goodsInfo.setImg_url(m_lPicPath.get(m_indexFirstFigure));
			
			for(int i = 0; i < m_picSize - 1; i++) {				
				
				if(i != m_indexFirstFigure) {
					lTemp.add(m_lPicPath.get(i));
				}
			}
			
			m_goodsInfo.setImg_list(lTemp);
		}
		
		List<GoodsInfo> listInfo = gis.getList();
		// Replaces only the slot initData found. When m_index_draft is -1 or out of range, nothing
		// is written, no toast appears and the page stays open.
		if(listInfo != null && m_index_draft >= 0 && m_index_draft < listInfo.size()) {
			listInfo.set(m_index_draft, m_goodsInfo);
			gis.setList(listInfo);
			FileIOUtil.saveObject(strGoodsDraftPath, gis);
			
			ToastTool.showSuccessTips(getActivity(), R.string.string_success_save);
			// Closes the page 500 ms later, checking first that the fragment is still attached.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					if(getActivity() != null) {
						getActivity().finish();
					}
					
				}
			}, 500);
			
		}	
		
	}
	
	/**
	 * Started without a result code; updateData reads the chosen category from GlobalCache on
	 * resume.
	 */
	private void chooseCategory() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CategoryL1Activity.class);
		startActivity(intent);
	}
	
	/**
	 * A brand can only be chosen once a category exists, judged by the category field's text.
	 */
	private void chooseModel() {
		String strCategory = m_etCategory.getText().toString().trim();
		if(strCategory.length() == 0) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_category_missing);	
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), BrandListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The chosen province and city come back through onActivityResult as
	 * GOODS_REQUEST_CHOOSE_CITY.
	 */
	private void chooseAddress() {	
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChooseCityActivity.class);
		startActivityForResult(intent, GOODS_REQUEST_CHOOSE_CITY);
	}
	
	private void chooseProperty() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), GoodsTagActivity.class);
		startActivityForResult(intent, GOODS_REQUEST_CHOOSE_GOODS_TAG);
	}

	/**
	 * Opens the detail screen in review mode with m_goodsInfo as it stands, including picture
	 * paths that may still be local.
	 */
	private void previewGoods() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), GoodsDetailActivity.class);
		
		Bundle bdl = new Bundle();
		bdl.putBoolean("goods_detail_flag_review", true);
		bdl.putBoolean("goods_detail_flag_local", true);
		bdl.putInt("goods_detail_id", m_goodsInfo.getGoods_id());
		bdl.putSerializable("goods_detail_data", m_goodsInfo);
		
		intent.putExtra("bundle_goods_detail", bdl);
		
		startActivity(intent);
	}
	
	/**
	 * Replaces any dialog already showing with a new one that the user cannot cancel. Its showing
	 * state is what lets the token callback continue into uploadImg.
	 */
	private void showProgressDialog() {		
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(
				getResources().getString(R.string.string_message_uploading));
		progressDialog.setMax(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Ignores updates when no dialog is showing or the value falls outside 0 to 100.
	 */
	private void setProgress(int progress) {
		if(progressDialog != null && progressDialog.isShowing() && progress >= 0 && progress <= 100) {
			progressDialog.setProgress(progress);
		}
	}
	
	private void hideProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Validates, checks for a network, then starts the upload chain: token, pictures one by one,
	 * then form content. On mobile data a confirm dialog comes first, and its OK button runs the
	 * same steps.
	 */
	private void publishGoods() {
		
		if(!dataCheck()) {
			return;
		}
		
		if(!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}
		
		if(GlobalMethod.isWifiAvailable(getActivity())) {
			m_indexPicUpload = 0;
			// The count includes the add cell, which keeps progress below 100 until the server
			// confirms.
			m_uploadCount = m_lPicPath.size();
			
			showProgressDialog();
			// With no token yet, getQiniuToken is called; because the dialog is now showing, its
			// success path starts uploadImg. If a request is already running, the guard returns
			// and that request's callback continues the publish.
			if(m_qiniuDomain == null || m_qiniuToken == null) {
				getQiniuToken();
			}else {
				uploadImg();
			}
		}else {
			final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_yes_no);
			TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
			tvNotice.setText(getResources().getString(R.string.string_notice_wifi_not_available));
			
	    	TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
	    	TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
	    	
	    	tvOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
					
					m_indexPicUpload = 0;
					m_uploadCount = m_lPicPath.size();
					
					showProgressDialog();
					if(m_qiniuDomain == null || m_qiniuToken == null) {
						getQiniuToken();
					}else {
						uploadImg();
					}
				}
			});
	    	
	    	tvCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();					
				}
			});
		}
		
	}
	
	/**
	 * Fetches the upload domain and token. Success needs meta.status equal to "N000000" and a
	 * non-empty data.domain and data.uptoken. On any other outcome, a waiting publish is ended
	 * with an error; during the startup prefetch no dialog is showing, so a failure passes
	 * silently and publish asks again.
	 */
	private void getQiniuToken() {
		
		if(m_flagTokenRequesting) {
			return;
		}
		m_flagTokenRequesting = true;
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.tradeapp.example/basic/getUptoken", params, new RequestCallBack<String>() {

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
				
				m_flagTokenRequesting = false;
				boolean bFlag = false;
				
				if(responseInfo != null 
						&& responseInfo.statusCode == 200
						&& responseInfo.result != null) {
					
					try {
						JSONObject jsonResponse = new JSONObject(responseInfo.result);
						JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
						if(jsonMeta != null) {
							
							String strStatus = jsonMeta.optString("status");
							if(strStatus != null) {
								
								if("N000000".equals(strStatus)) {
									
									JSONObject jsonData = jsonResponse.optJSONObject("data");
									if(jsonData != null) {
										
										String domain = jsonData.optString("domain");
										String uptoken = jsonData.optString("uptoken");
										
										if(domain != null && domain.length() > 0 
												&& uptoken != null && uptoken.length() > 0) {
											
											bFlag = true;
											m_qiniuDomain = domain;
											m_qiniuToken = uptoken;
											// Continues straight into the upload only when a
											// publish is waiting, not after the startup prefetch.
											if(progressDialog != null && progressDialog.isShowing()) {
												uploadImg();
											}
										}
										
									}
									
								}
							}
						}
					}catch (Exception ex) {
						
						if(progressDialog != null && progressDialog.isShowing()) {
							hideProgressDialog();
							ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);	
						}
						
					}
				}
				
				if(!bFlag && progressDialog != null && progressDialog.isShowing()) {
					hideProgressDialog();
					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);	
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				m_flagTokenRequesting = false;
				if(progressDialog != null && progressDialog.isShowing()) {
					hideProgressDialog();
					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);	
				}
				
			}
			
		});
		
	}
	
	private void uploadImg() {
		
		if(m_indexPicUpload < m_lPicPath.size() - 1) {
			
			String strPath = m_lPicPath.get(m_indexPicUpload);
			if(strPath.startsWith("file://")) {
				strPath = strPath.substring("file://".length());
				
				File file = new File(strPath);
				if(file.exists()) {
					// No key is passed; the key used is read back from the response's "key" field.
					uploadManager.put(strPath, null, m_qiniuToken, new UpCompletionHandler() {
						
						@Override
						public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
							if(info.statusCode == 200) {
								boolean bFlag = false;
								if(response != null) {
									String keyTemp = response.optString("key");
									if(keyTemp != null && keyTemp.length() > 0) {
										bFlag = true;
										String img_url = m_qiniuDomain + keyTemp;										
										
										// The entry is replaced in place, so a later publish after
										// a failure does not upload pictures that already
										// finished.
										m_lPicPath.set(m_indexPicUpload, img_url);
										
										m_indexPicUpload++;
										
										int progress = 0;
										if(m_uploadCount > 0) {
											// m_uploadCount includes the add cell, so 4 pictures
											// give 4 * 100 / 5 = 80 at most; 100 is sent only
											// after the server accepts the goods.
											progress = (int) (m_indexPicUpload * 100.0f / m_uploadCount);
										}
										
										Message msg = new Message();
										msg.what = CreateGoodsFragment.HANDLER_MSG_SET_PROGRESS;
										Bundle bundle = new Bundle();
										bundle.putInt("progress", progress);
										msg.setData(bundle);
										m_uiHandler.sendMessage(msg);
										
										uploadImg();
									}
								}
								// A 200 response without a key still counts as a failed upload and
								// ends the publish.
								if(!bFlag) {
									hideProgressDialog();
									ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);	
								}
							}else {
								hideProgressDialog();
								ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);	
							}
						}
					}, null);
				}else {
					hideProgressDialog();
					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);
				}
			}else {
				
				m_indexPicUpload++;
				
				int progress = 0;
				if(m_uploadCount > 0) {
					progress = (int) (m_indexPicUpload * 100.0f / m_uploadCount);
				}
				
				Message msg = new Message();
				msg.what = CreateGoodsFragment.HANDLER_MSG_SET_PROGRESS;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", progress);
				msg.setData(bundle);
				m_uiHandler.sendMessage(msg);
				
				uploadImg();							
			}
			
		}else {
			// Local drafts are created as new goods; server items are edited.
			if(m_flag_local) {
				uploadContent4Create();
			}else {
				uploadContent4Edit();
			}
		}
		
	}
	
	/**
	 * Builds the creation form from m_goodsInfo and posts it. On success the matching draft is
	 * removed from the draft file and the page closes.
	 */
	private void uploadContent4Create() {
		
		try {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			
			if(m_lPicPath != null && m_lPicPath.size() > 1) {
				
				int lenImg = m_lPicPath.size() - 1;
				boolean bFlagTemp = true;
				for (int i = 0; i < lenImg; i++) {
					String strPathTemp = m_lPicPath.get(i);
					// Any picture still local or null means an upload did not happen, so the
					// publish stops with an error.
					if(strPathTemp == null || strPathTemp.startsWith("file://")) {
						bFlagTemp = false;
						break;
					}
				}			
				
				if(!bFlagTemp) {
					hideProgressDialog();
					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);	
					return;
				}
				
				if(m_indexFirstFigure >= m_lPicPath.size() - 1) {
					m_indexFirstFigure = 0;
				}

				// Joins the pictures with commas, cover first. Example: [a, b, c] with cover 1
				// gives "b,a,c".
				StringBuffer bufImg = new StringBuffer();
				bufImg.append(m_lPicPath.get(m_indexFirstFigure));
				for (int i = 0; i < lenImg; i++) {		
					
					if(i != m_indexFirstFigure) {
						bufImg.append(",");
						bufImg.append(m_lPicPath.get(i));
					}
				}			
				params.addBodyParameter("goods_images", bufImg.toString());
			}		
			
			if(GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0) {
				params.addBodyParameter("shop_id", "" + GlobalInfo.g_shop_info.getShop_id());
			}
			
			if(m_goodsInfo.getGoods_name() != null) {
				params.addBodyParameter("goods_name", m_goodsInfo.getGoods_name());
			}
			// A negative id means no known id, so the free-text name is sent as the *_o_name
			// field. The child category is sent only when the parent id is known.
			if(m_goodsInfo.getParent_id() < 0) {
				params.addBodyParameter("parent_o_name", m_goodsInfo.getCate_parent_name());
			}else {
				params.addBodyParameter("parent_id", "" + m_goodsInfo.getParent_id());		
				
				if(m_goodsInfo.getCate_id() < 0) {
					params.addBodyParameter("cate_o_name", m_goodsInfo.getCate_name());
				}else {
					params.addBodyParameter("cate_id", "" + m_goodsInfo.getCate_id());
				}			
			}
			
			if(m_goodsInfo.getBrand_id() < 0) {
				params.addBodyParameter("brand_o_name", m_goodsInfo.getBrand_name());
			}else {
				params.addBodyParameter("brand_id", "" + m_goodsInfo.getBrand_id());		
			}
			if(m_goodsInfo.getModel_id() < 0) {
				params.addBodyParameter("model_o_name", m_goodsInfo.getModel_name());
			}else {
				params.addBodyParameter("model_id", "" + m_goodsInfo.getModel_id());
			}	
			
			if(m_goodsInfo.getProvince_id() >= 0) {
				params.addBodyParameter("province_id", "" + m_goodsInfo.getProvince_id());
			}
			if(m_goodsInfo.getCity_id() >= 0) {
				params.addBodyParameter("city_id", "" + m_goodsInfo.getCity_id());
			}
			
			if(m_goodsInfo.getProduct_year() >= 0) {
				params.addBodyParameter("product_year", "" + m_goodsInfo.getProduct_year());
			}		
			if(m_goodsInfo.getHours() >= 0) {
				params.addBodyParameter("hours", "" + m_goodsInfo.getHours());
			}
			
			if(m_goodsInfo.getPrice() >= 0) {
				params.addBodyParameter("price", "" + m_goodsInfo.getPrice());
			}
			
			// Toggle codes of 0 or below are left out of the form.
			if(m_goodsInfo.getIs_allow_agent() > 0) {
				params.addBodyParameter("is_allow_agent", "" + m_goodsInfo.getIs_allow_agent());
			}
			if(m_goodsInfo.getIs_display_price() > 0) {
				params.addBodyParameter("is_display_price", "" + m_goodsInfo.getIs_display_price());			
			}
			
			if(m_goodsInfo.getCommission_fix() >= 0) {
				params.addBodyParameter("commission_fix", "" + m_goodsInfo.getCommission_fix());			
			}
			
			if(m_goodsInfo.getDescription() != null) {
				params.addBodyParameter("description", m_goodsInfo.getDescription());
			}
			
			params.addBodyParameter("goods_status", "" + m_goodsInfo.getGoods_status());		
			
			// The tag is sent only when set. The special price goes only with tag 1, matching the
			// row setData and onActivityResult show.
			if(m_goodsInfo.getTag_id() > 0) {
				params.addBodyParameter("tag_ids", "" + m_goodsInfo.getTag_id());
			}
			if(m_goodsInfo.getTag_id() == 1) {
				params.addBodyParameter("special_price", "" + m_goodsInfo.getSpecial_price());
			}
						
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.tradeapp.example/goods/addGoods", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					// bFlag becomes true whenever meta.status is present. A server rejection
					// therefore shows the server's info text, and the generic failure toast
					// appears only when the response lacks that shape.
					boolean bFlag = false;
					
					if(responseInfo != null 
							&& responseInfo.statusCode == 200
							&& responseInfo.result != null) {
						
						try {
							JSONObject jsonResponse = new JSONObject(responseInfo.result);
							JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
							if(jsonMeta != null) {
								
								String strStatus = jsonMeta.optString("status");
								if(strStatus != null) {
									String strInfo = jsonMeta.optString("info");
									bFlag = true;
								
									if("N000000".equals(strStatus)) {
										
										Message msg = new Message();
										msg.what = CreateGoodsFragment.HANDLER_MSG_SET_PROGRESS;
										Bundle bundle = new Bundle();
										bundle.putInt("progress", 100);
										msg.setData(bundle);
										m_uiHandler.sendMessage(msg);
										
										hideProgressDialog();
										ToastTool.showSuccessTips(
												getActivity(), R.string.string_success_create_goods);
										
										JSONObject jsonData = jsonResponse.optJSONObject("data");
										if(jsonData != null) {
											
											// Records the new id and status 1 on m_goodsInfo
											// before the draft lookup.
											int goods_id = jsonData.optInt("goods_id");
											m_goodsInfo.setGoods_id(goods_id);
											m_goodsInfo.setGoods_status(1);
										}
										
										// Removes the first draft entry that isSameGoods as the
										// goods just created.
										String strGoodsDraftPath = FilePathUtil.getGoodsInfoDraftFilePath(getActivity());
										File file = new File(strGoodsDraftPath);
										if(file.exists()) {
											GoodsInfoSerializable gis = (GoodsInfoSerializable)FileIOUtil.getObject(strGoodsDraftPath);
											
											List<GoodsInfo> listInfo = gis.getList();
											if(m_goodsInfo != null && listInfo != null && listInfo.size() > 0) {
												int index = -1;
												for(int i = 0; i < listInfo.size(); i++) {
													if(m_goodsInfo.isSameGoods(listInfo.get(i))) {
														index = i;
														break;
													}
												}
												
												if(index >= 0) {
													listInfo.remove(index);
													gis.setList(listInfo);
													FileIOUtil.saveObject(strGoodsDraftPath, gis);
												}
											}
										}
										
										jumpPage();
												
									}else {
										
										hideProgressDialog();
										ToastTool.showErrorTips(getActivity(), strInfo);
									}
								}
							}
						}catch (Exception ex) {
							
						}
					}
					
					if(!bFlag) {
						hideProgressDialog();
						ToastTool.showErrorTips(
								getActivity(), R.string.string_error_create_goods_failed);
					}
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					hideProgressDialog();
					ToastTool.showErrorTips(
							getActivity(), R.string.string_error_create_goods_failed);
				}
			});
		}catch (Exception e) {
			hideProgressDialog();
			ToastTool.showErrorTips(
					getActivity(), R.string.string_error_create_goods_failed);
		}
	}
	
	/**
	 * Same as uploadContent4Create, but for a server item. It also sends goods_id and the item's
	 * own shop_id, treats ids of 0 or below as unknown for parent, brand and model, and sends
	 * product_year only when above 0. The draft file is not touched.
	 */
	private void uploadContent4Edit() {
		
		try {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			
			if(m_lPicPath != null && m_lPicPath.size() > 1) {
				
				int lenImg = m_lPicPath.size() - 1;
				boolean bFlagTemp = true;
				for (int i = 0; i < lenImg; i++) {
					String strPathTemp = m_lPicPath.get(i);
					if(strPathTemp == null || strPathTemp.startsWith("file://")) {
						bFlagTemp = false;
						break;
					}
				}			
				
				if(!bFlagTemp) {
					hideProgressDialog();
					ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_goods_img_failed);	
					return;
				}
				
				if(m_indexFirstFigure >= m_lPicPath.size() - 1) {
					m_indexFirstFigure = 0;
				}
				
				StringBuffer bufImg = new StringBuffer();			
				bufImg.append(m_lPicPath.get(m_indexFirstFigure));
				for (int i = 0; i < lenImg; i++) {
					
					if(i != m_indexFirstFigure) {
						bufImg.append(",");
						bufImg.append(m_lPicPath.get(i));
					}
				}			
				params.addBodyParameter("goods_images", bufImg.toString());
				
			}	
			
			if(m_goodsInfo.getGoods_id() > 0) {
				params.addBodyParameter("goods_id", "" + m_goodsInfo.getGoods_id());
			}
			
			if(m_goodsInfo.getShop_id() > 0) {
				params.addBodyParameter("shop_id", "" + m_goodsInfo.getShop_id());
			}
			
			if(m_goodsInfo.getGoods_name() != null) {
				params.addBodyParameter("goods_name", m_goodsInfo.getGoods_name());	
			}			
			
			if(m_goodsInfo.getParent_id() <= 0) {
				params.addBodyParameter("parent_o_name", m_goodsInfo.getCate_parent_name());
			}else {
				params.addBodyParameter("parent_id", "" + m_goodsInfo.getParent_id());		
				
				if(m_goodsInfo.getCate_id() < 0) {
					params.addBodyParameter("cate_o_name", m_goodsInfo.getCate_name());
				}else {
					params.addBodyParameter("cate_id", "" + m_goodsInfo.getCate_id());
				}			
			}
			
			if(m_goodsInfo.getBrand_id() <= 0) {
				params.addBodyParameter("brand_o_name", m_goodsInfo.getBrand_name());
			}else {
				params.addBodyParameter("brand_id", "" + m_goodsInfo.getBrand_id());		
			}
			if(m_goodsInfo.getModel_id() <= 0) {
				params.addBodyParameter("model_o_name", m_goodsInfo.getModel_name());
			}else {
				params.addBodyParameter("model_id", "" + m_goodsInfo.getModel_id());
			}		

			if(m_goodsInfo.getProvince_id() >= 0) {
				params.addBodyParameter("province_id", "" + m_goodsInfo.getProvince_id());
			}
			if(m_goodsInfo.getCity_id() >= 0) {
				params.addBodyParameter("city_id", "" + m_goodsInfo.getCity_id());
			}
			
			if(m_goodsInfo.getProduct_year() > 0) {
				params.addBodyParameter("product_year", "" + m_goodsInfo.getProduct_year());
			}		
			if(m_goodsInfo.getHours() >= 0) {
				params.addBodyParameter("hours", "" + m_goodsInfo.getHours());
			}
			
			if(m_goodsInfo.getPrice() >= 0) {
				params.addBodyParameter("price", "" + m_goodsInfo.getPrice());
			}
			
			if(m_goodsInfo.getIs_allow_agent() > 0) {
				params.addBodyParameter("is_allow_agent", "" + m_goodsInfo.getIs_allow_agent());
			}
			if(m_goodsInfo.getIs_display_price() > 0) {
				params.addBodyParameter("is_display_price", "" + m_goodsInfo.getIs_display_price());			
			}
			
			if(m_goodsInfo.getCommission_fix() >= 0) {
				params.addBodyParameter("commission_fix", "" + m_goodsInfo.getCommission_fix());			
			}
			
			if(m_goodsInfo.getDescription() != null) {
				params.addBodyParameter("description", m_goodsInfo.getDescription());
			}
			
			params.addBodyParameter("goods_status", "" + m_goodsInfo.getGoods_status());		
			
			if(m_goodsInfo.getTag_id() > 0) {
				params.addBodyParameter("tag_ids", "" + m_goodsInfo.getTag_id());
			}
			if(m_goodsInfo.getTag_id() == 1) {
				params.addBodyParameter("special_price", "" + m_goodsInfo.getSpecial_price());
			}
			
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.tradeapp.example/goods/editGoods", params, new RequestCallBack<String>() {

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
					
					if(responseInfo != null 
							&& responseInfo.statusCode == 200
							&& responseInfo.result != null) {
						
						try {
							JSONObject jsonResponse = new JSONObject(responseInfo.result);
							JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
							if(jsonMeta != null) {
								
								String strStatus = jsonMeta.optString("status");
								if(strStatus != null) {
									String strInfo = jsonMeta.optString("info");
									bFlag = true;
								
									if("N000000".equals(strStatus)) {
										
										Message msg = new Message();
										msg.what = CreateGoodsFragment.HANDLER_MSG_SET_PROGRESS;
										Bundle bundle = new Bundle();
										bundle.putInt("progress", 100);
										msg.setData(bundle);
										m_uiHandler.sendMessage(msg);
										
										hideProgressDialog();
										ToastTool.showSuccessTips(
												getActivity(), R.string.string_success_change);
										
										JSONObject jsonData = jsonResponse.optJSONObject("data");
										if(jsonData != null) {
											
											int goods_id = jsonData.optInt("goods_id");
											m_goodsInfo.setGoods_id(goods_id);
											m_goodsInfo.setGoods_status(1);
										}
										
										jumpPage();
												
									}else {
										
										hideProgressDialog();
										ToastTool.showErrorTips(getActivity(), strInfo);
									}
								}
							}
						}catch (Exception ex) {
							
						}
					}
					
					if(!bFlag) {
						hideProgressDialog();
						ToastTool.showErrorTips(
								getActivity(), R.string.string_error_create_goods_failed);
					}
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					hideProgressDialog();
					ToastTool.showErrorTips(
							getActivity(), R.string.string_error_create_goods_failed);
					
				}
			});
		}catch (Exception e) {
			hideProgressDialog();
			ToastTool.showErrorTips(
					getActivity(), R.string.string_error_create_goods_failed);
		}
		
	}
	
	/**
	 * After 500 ms, sets the global release-or-edit flag, opens the certification screen if the
	 * user accepted that dialog, and finishes the host activity if the fragment is still attached.
	 */
	private void jumpPage() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				GlobalCache.g_flag_releaseOrEdit_goods = true;
				
				if(getActivity() != null) {
					if(m_flagCertification) {
						m_flagCertification = false;
						Intent intent1 = new Intent();
						intent1.setClass(getActivity(), CertificationActivity.class);
						startActivity(intent1);
					}
					
					getActivity().finish();
				}
				
			}
		}, 500);
	}
	
	/**
	 * Fills the form from m_goodsInfo. Each setText fires the watchers above, which write the
	 * parsed values back into m_goodsInfo. setChecked fires the toggle listeners, so for an item
	 * that allows agents the certification check runs here too.
	 */
	private void setData() {
		
		if(m_goodsInfo != null) {
			
			String strCategory = "";
			if(m_goodsInfo.getCate_parent_name() != null) {
				strCategory += m_goodsInfo.getCate_parent_name();
			}
			if(m_goodsInfo.getCate_name() != null) {
				if(strCategory.length() > 0) {
					strCategory += "/";
				}
				strCategory += m_goodsInfo.getCate_name();
			}
			
			m_etCategory.setText(strCategory);
			
			String strBrandModel = "";
			if(m_goodsInfo.getBrand_name() != null) {
				strBrandModel += m_goodsInfo.getBrand_name();
			}
			if(m_goodsInfo.getModel_name() != null) {
				if(strBrandModel.length() > 0) {
					strBrandModel += "/";
				}
				strBrandModel += m_goodsInfo.getModel_name();
			}
			m_etModel.setText(strBrandModel);
			
			if(m_goodsInfo.getGoods_name() != null) {
				m_etGoodsName.setText(m_goodsInfo.getGoods_name());	
			}	
			
			// Hours and year of 0 are left blank instead of showing "0".
			if(m_goodsInfo.getHours() > 0) {
				m_etHours.setText("" + m_goodsInfo.getHours());
			}
			
			if(m_goodsInfo.getProduct_year() > 0) {
				m_etGoodsYear.setText("" + m_goodsInfo.getProduct_year());
			}
			
			if(m_goodsInfo.getPrice() >= 0) {
				// Stored prices are converted with GlobalMethod.convert2TenThousand for display,
				// because the watchers multiply the field text by 10000.
				m_etPrice.setText(GlobalMethod.convert2TenThousand(m_goodsInfo.getPrice()));;
			}
			
			String strAddress = "";
			if(m_goodsInfo.getProvince_name() != null && m_goodsInfo.getProvince_name().length() > 0) {
				strAddress += m_goodsInfo.getProvince_name();
			}
			if(m_goodsInfo.getCity_name() != null && m_goodsInfo.getCity_name().length() > 0) {
				if(strAddress.length() > 0) {
					strAddress += "/";
				}
				strAddress += m_goodsInfo.getCity_name();
			}
			m_etAddress.setText(strAddress);
			
			if(m_goodsInfo.getTag_name() != null && m_goodsInfo.getTag_name().length() > 0) {
				m_etProperty.setText(m_goodsInfo.getTag_name());			
			}
			
			if(m_goodsInfo.getTag_id() == 1) {
				m_llSpecialPrice.setVisibility(View.VISIBLE);
			}else {
				m_llSpecialPrice.setVisibility(View.GONE);
			}
			if(m_goodsInfo.getSpecial_price() >= 0) {
				m_etSpecialPrice.setText(GlobalMethod.convert2TenThousand(m_goodsInfo.getSpecial_price()));
			}
			
			if(m_goodsInfo.getIs_display_price() == 1) {
				m_tbShowPrice.setChecked(true);
			}else {
				m_tbShowPrice.setChecked(false);
			}
			
			// The commission row is shown only when agent sales are allowed.
			if(m_goodsInfo.getIs_allow_agent() == 1) {
				m_tbAgent.setChecked(true);
				m_llCommision.setVisibility(View.VISIBLE);
			}else {
				m_tbAgent.setChecked(false);
				m_llCommision.setVisibility(View.GONE);
			}
			if(m_goodsInfo.getCommission_fix() >= 0) {
				m_etCommision.setText("" + m_goodsInfo.getCommission_fix());
			}
			if(m_goodsInfo.getDescription() != null) {
				m_etDesc.setText(m_goodsInfo.getDescription());
			}
			
			
			// Pictures are staged, not inserted directly. The cover index is found within lImg,
			// and ADD_GOODS_PIC maps it onto grid positions.
			List<String> lImg = m_goodsInfo.getImg_list();
			if(lImg != null && lImg.size() > 0) {
				
				m_lPicPath4Add.clear();
				m_lPicPath4Add.addAll(lImg);
				
				m_indexFirstFigure = 0;
				String img_url = m_goodsInfo.getImg_url();
				if(img_url != null && img_url.length() > 0) {
					
					for(int i = 0; i < lImg.size(); i++) {
						if(img_url.equals(lImg.get(i))) {
							m_indexFirstFigure = i;
							break;
						}
					}
				}
				
				m_uiHandler.sendEmptyMessage(CreateGoodsFragment.HANDLER_MSG_ADD_GOODS_PIC);
			}
			
		}
	}
	
	/**
	 * Only for a server item with a positive id. The loading dialog opens before the request, and
	 * both callbacks close it before anything else.
	 */
	private void requestGoodsDetailInfo() {
		
		if(!m_flag_local && m_goods_id > 0) {
			
			if(!GlobalMethod.isNetworkAvailable(getActivity())) {
				ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			}else {	
				
				dlgHandler.sendEmptyMessage(0);
				
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				params.addBodyParameter("goods_id", "" + m_goods_id);
				
				MyHttpTool http = new MyHttpTool();
				http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.tradeapp.example/goods/getGoodsInfo", params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						dlgHandler.sendEmptyMessage(1);
						
						boolean bFlag = false;
						
						if(responseInfo != null 
								&& responseInfo.statusCode == 200
								&& responseInfo.result != null) {
							
							try {
								JSONObject jsonResponse = new JSONObject(responseInfo.result);
								JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
								if(jsonMeta != null) {
									
									String strStatus = jsonMeta.optString("status");
									if(strStatus != null) {
										
										String strInfo = jsonMeta.optString("info");										
									
										bFlag = true;
										if("N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse.optJSONObject("data");
											if(jsonData != null) {
												decodeData(jsonData);
											}												
												
										}else {
											
											ToastTool.showErrorTips(getActivity(), strInfo);	
										}
									}
								}
							}catch (Exception ex) {
								
							}
						}
						
						// Only when the response lacked the expected shape; a server rejection has
						// already shown its own info text.
						if(!bFlag) {
							ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);	
						}	
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
						dlgHandler.sendEmptyMessage(1);
						
						ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
						
					}
					
				});
			}
			
		}
		
	}
		
	/**
	 * Rebuilds m_goodsInfo from "goods_info" and fills the form. When that object is missing,
	 * nothing changes.
	 */
	private void decodeData(JSONObject json) {
		
		JSONObject objGoods = json.optJSONObject("goods_info");
		if(objGoods != null) {
			m_goodsInfo = new GoodsInfo(objGoods);
			if(m_goodsInfo != null) {
				setData();
			}
		}
		
	}
	
	/**
	 * Which 0 opens the camera and 1 the album. m_picSize counts the add cell, so the limit of
	 * under 51 allows up to 50 pictures.
	 */
	public void onClick(int whichButton) {
		switch (whichButton) {
		
			case 0:
				if(m_picSize < 51) {
					openCamera();
				}else {
					String strMsg = getResources().getString(R.string.toast_msg_pic_count_limit_prefix) 
							+ CreateGoodsFragment.m_goodsPicCountLimit
							+ getResources().getString(R.string.toast_msg_pic_count_postfix);
					Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 1:
				if(m_picSize < 51) {
					openAlbum();
				}else {
					String strMsg = getResources().getString(R.string.toast_msg_pic_count_limit_prefix) 
							+ CreateGoodsFragment.m_goodsPicCountLimit
							+ getResources().getString(R.string.toast_msg_pic_count_postfix);
					Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}	
	
	private void openCamera(){
		Intent i = new Intent(getActivity(), CameraAdvancedActivity.class);		
		startActivityForResult(i, GOODS_REQUEST_PHOTO);
		
	}
	
	private void openAlbum(){
		Intent i = new Intent(getActivity(), AlbumActivity.class);		
		startActivityForResult(i, GOODS_REQUEST_ALBUM);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		// Results other than RESULT_OK are ignored, so a cancelled chooser changes nothing.
		if (resultCode == Activity.RESULT_OK){
			
			switch (requestCode) {
				case GOODS_REQUEST_PHOTO:
					
					String imgPath = data.getStringExtra("photo_path");	
					if(imgPath != null) {
						if(m_lPicPath4Add == null) {
							m_lPicPath4Add = new ArrayList<String>();
						}
						m_lPicPath4Add.clear();
						m_lPicPath4Add.add("file://" + imgPath);
						
						m_uiHandler.sendEmptyMessage(CreateGoodsFragment.HANDLER_MSG_ADD_GOODS_PIC);
					}
					
					break;
					
				case GOODS_REQUEST_ALBUM:
					PhotoSerializable photoSerializable = (PhotoSerializable)data.getSerializableExtra("photo_list");
					if(photoSerializable != null) {
						List<PhotoInfo> lTemp = photoSerializable.getList();
						if(lTemp != null && !lTemp.isEmpty()) {
							
							if(m_lPicPath4Add == null) {
								m_lPicPath4Add = new ArrayList<String>();
							}
							m_lPicPath4Add.clear();
							
							for(PhotoInfo photoInfo : lTemp) {
								// Album picks are taken until staged plus existing reach 51.
								// Example: m_picSize 48 (47 pictures) takes 3, giving 50 pictures.
								if(m_lPicPath4Add.size() + m_picSize < 51) {
									m_lPicPath4Add.add(photoInfo.getPath_file());
								}else {
									break;
								}
							}
							
							m_uiHandler.sendEmptyMessage(CreateGoodsFragment.HANDLER_MSG_ADD_GOODS_PIC);										
						}
					}				
					break;
					
				case GOODS_REQUEST_CHOOSE_CITY:
					Bundle bdl0 = data.getExtras();
					if(bdl0 != null) {
						
						ProvinceInfo provinceTemp = (ProvinceInfo)bdl0.getSerializable("selected_province");
						CityInfo cityTemp = (CityInfo)bdl0.getSerializable("selected_city");
						
						// A province is required for any change. Without a city, city id 0 and an
						// empty name are stored.
						if(provinceTemp != null) {
							
							m_goodsInfo.setProvince_id(provinceTemp.getProvince_id());
							m_goodsInfo.setProvince_name(provinceTemp.getProvince_name());
							
							if(cityTemp != null) {
								m_etAddress.setText(
										provinceTemp.getProvince_name() + "/" + cityTemp.getCity_name());
								
								m_goodsInfo.setCity_id(cityTemp.getCity_id());
								m_goodsInfo.setCity_name(cityTemp.getCity_name());
							}else {
								m_etAddress.setText(provinceTemp.getProvince_name());
								
								m_goodsInfo.setCity_id(0);
								m_goodsInfo.setCity_name("");
							}							
							
						}					
					}			
					break;
					
				case GOODS_REQUEST_CHOOSE_GOODS_TAG:
					
					Bundle bdl1 = data.getExtras();
					if(bdl1 != null) {
						
						GoodsTagInfo info = (GoodsTagInfo)bdl1.getSerializable("selected_tag");
						if(info != null) {
							m_etProperty.setText(info.getTag_name());	
							
							m_goodsInfo.setTag_id(info.getTag_id());
							m_goodsInfo.setTag_name(info.getTag_name());
							
							// Tag 1 shows the special price row. Any other tag hides it and resets
							// the stored special price to 0. A null tag clears the tag and hides
							// the row.
							if(info.getTag_id() == 1) {
								m_llSpecialPrice.setVisibility(View.VISIBLE);
							}else {
								m_llSpecialPrice.setVisibility(View.GONE);
								m_goodsInfo.setSpecial_price(0);
							}
							
						}else {
							m_llSpecialPrice.setVisibility(View.GONE);
							m_etProperty.setText("");
							m_goodsInfo.setTag_id(0);
							m_goodsInfo.setTag_name(null);
						}
						
					}
					
					break;
					
				case GOODS_REQUEST_CHOOSE_FIRST_FIGURE:
					
					Bundle bdl2 = data.getExtras();
					if(bdl2 != null) {
						
						// The preview returns the cover index; the grid is redrawn only when it
						// changed.
						int iTemp = bdl2.getInt("selected_pic_index");
						if(m_indexFirstFigure != iTemp) {
							m_indexFirstFigure = iTemp;
							m_uiHandler.sendEmptyMessage(CreateGoodsFragment.HANDLER_MSG_SET_FIRST_GOODS_PIC);
						}
						
					}
					
					break;

				default:
					break;
			}
			
	    }
	}
	
	/**
	 * Checks the form in order, and the first failure shows a toast and returns false. The list
	 * size includes the add cell, so 4 to 51 entries means 3 to 50 pictures.
	 */
	private boolean dataCheck() {
		
		// 图片数量限制
		if(m_lPicPath == null || m_lPicPath.size() < 4 || m_lPicPath.size() > 51) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_pic_num);	
			return false;
		}
		
		// 品类未选
		String strCategory = m_etCategory.getText().toString().trim();
		if(strCategory.length() == 0) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_category_missing);	
			return false;
		}
		
		// 品牌型号未选
		if(m_goodsInfo.getModel_name() == null) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_model_missing);	
			return false;
		}
		
		// 商品名称为空
		String strGoodsName = m_etGoodsName.getText().toString().trim();
		if(strGoodsName.length() == 0) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_name_missing);
			m_etGoodsName.requestFocus();
			return false;
		}
		
		// 商品年份范围
		if(m_goodsInfo.getProduct_year() > 0) {
			// A year above 0 must lie between 1972 and the current calendar year.
			Time t = new Time();     
			t.setToNow(); 
			int year = t.year;
			
			if(m_goodsInfo.getProduct_year() < 1972 || m_goodsInfo.getProduct_year() > year) {
				StringBuffer buf = new StringBuffer();
				buf.append(getResources().getString(R.string.string_notice_product_year_effective_range));
				buf.append(" " + 1972 + " - " + year);
				ToastTool.showErrorTips(getActivity(), buf.toString());
				m_etGoodsYear.requestFocus();
				return false;
			}
			
		}
		
		// 商品价格为空
		String strPrice = m_etPrice.getText().toString().trim();
		if(strPrice.length() == 0) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_price_missing);
			m_etPrice.requestFocus();
			return false;
		}
		// The price is checked from the field text after the same *10000 scaling. Example:
		// "9999.9999" gives 99999999, the largest value allowed.
		double dPrice = 0;
		try {
			dPrice = Double.parseDouble(strPrice);
			dPrice = GlobalMethod.doubleConvert(dPrice * 10000.0);
		}catch (Exception e) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_price);
			m_etPrice.requestFocus();
			return false;
		}
		
		// 商品价格范围
		if(dPrice < 0.0 || dPrice > 9.9999999E07) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_price);	
			m_etPrice.requestFocus();
			return false;
		}
		
		// 所在城市未选
		if(m_goodsInfo.getProvince_name() == null && m_goodsInfo.getCity_name() == null) {
			// Passes when either the province name or the city name is set.
			ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_address_missing);	
			return false;
		}
		
		// 特色属性
		if(m_goodsInfo.getTag_id() == 1) {
			String strSpecialPrice = m_etSpecialPrice.getText().toString().trim();
			if(strSpecialPrice.length() == 0) {
				ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_special_price_missing);	
				m_etSpecialPrice.requestFocus();
				return false;
			}
			
			try {
				double dSpecialPrice = Double.parseDouble(strSpecialPrice);
				dSpecialPrice = GlobalMethod.doubleConvert(dSpecialPrice * 10000.0);
				// The scaled special price may not exceed the scaled main price.
				if(dSpecialPrice > dPrice) {
					ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_invalid_special_price);
					return false;
				}
			}catch (Exception e) {
				ToastTool.showErrorTips(getActivity(), R.string.string_error_price);
				m_etSpecialPrice.requestFocus();
				return false;
			}
			
		}
		
		// 特色介绍
		String strDesc = m_etDesc.getText().toString().trim();
		// The trimmed description is limited to 300 characters.
		if(strDesc.length() > 300) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_goods_desc_exceed_upper_limit);	
			m_etDesc.requestFocus();
			return false;
		}
		
		return true;
	}

	/**
	 * Finishes the host when pressed twice within 3000 ms; the first press only stores the time
	 * and shows a hint. It always returns true, and m_ts_back starts at 0 so the first press never
	 * finishes.
	 */
	private long m_ts_back = 0;
	public boolean dispatchKeyEvent() {
		
		long lTemp = System.currentTimeMillis();
		long lInterval = lTemp - m_ts_back;
		if(lInterval < 3000) {
			getActivity().finish();
		}else {
			m_ts_back = lTemp;
			Toast.makeText(
					getActivity(), getResources().getString(R.string.string_notice_close_page), 
					Toast.LENGTH_SHORT).show();
		}
		
		return true;		
	}

	/**
	 * Dismisses the loading dialog and clears the brand and category selections in GlobalCache,
	 * which updateData would otherwise read on a later screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		
		GlobalCache.cleanBrand();
		GlobalCache.cleanCategoryInfo();
	}
	
	public void onCancel(DialogInterface dialog) {
		
	}

	/**
	 * Set from the launch bundle: m_flag_local picks draft handling and the add endpoint,
	 * m_goods_id picks the server item to fetch.
	 */
	private boolean m_flag_local = false;
	private int m_goods_id = -1;
	/**
	 * Position of this item in the draft file's list, or -1 when not found.
	 */
	private int m_index_draft = -1;
	/**
	 * Cover position among the real pictures. It can briefly point into the staged list;
	 * ADD_GOODS_PIC resolves that.
	 */
	private int m_indexFirstFigure = 0;
	
	/**
	 * Offered when agent sales are turned on without certification. OK records the choice and
	 * starts publishing; after success, jumpPage opens the certification screen. Cancel only
	 * closes the dialog.
	 */
	private void showCertificationDlg(){
		
    	final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
    	dialog.show();
    	Window window = dialog.getWindow();
    	window.setContentView(R.layout.dialog_certification);
    	
    	TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
    	TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
    	
    	tvOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
				m_flagCertification = true;
				publishGoods();
			}
		});
    	
    	tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
    }
		
}
