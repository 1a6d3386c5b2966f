/*
 * Builds a goods listing from a form and keeps every field mirrored into one GoodsInfo. Category
 * and brand/model are read back from GlobalCache on each resume, while city, tag, photos and the
 * main picture come back through activity results. Typed name, year, hours, price, special price
 * and commission are copied into the same GoodsInfo. Save appends it to a local draft file, and
 * preview hands it to the detail screen. Publish validates, gets a Qiniu upload token if none is
 * cached, uploads local pictures one at a time, then posts all fields to the server. The picture
 * list keeps an "add_pic" placeholder as its last entry, so picture counts and indexes are offset
 * by one, and grid and progress changes go through m_uiHandler messages.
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
import com.raldatec.weishang.activity.MainActivity;
import com.raldatec.weishang.activity.goods.BrandListActivity;
import com.raldatec.weishang.activity.goods.CategoryL1Activity;
import com.raldatec.weishang.activity.goods.CreateGoodsActivity;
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
 * Acts as the click listener for the back row, the three buttons, and each chooser row together
 * with its text field.
 */
public class CreateGoodsFragment extends Fragment implements View.OnClickListener {

	private final static int GOODS_REQUEST_PHOTO = 1;// 启动拍照
	private final static int GOODS_REQUEST_ALBUM = 2;// 启动相册
	private final static int GOODS_REQUEST_CHOOSE_CITY = 3;// 选择城市
	private final static int GOODS_REQUEST_CHOOSE_GOODS_TAG = 4;// 选择货品属性
	private final static int GOODS_REQUEST_CHOOSE_FIRST_FIGURE = 5;// 选择主图

    /**
     * Message codes for m_uiHandler, which is also handed to the picture adapter. REMOVE reads the
     * picture's list index from arg1, and SET_PROGRESS reads a "progress" int from the message
     * bundle.
     */
    public final static int  HANDLER_MSG_ADD_GOODS_PIC=10;
    public final static int  HANDLER_MSG_REMOVE_GOODS_PIC=11;
    public final static int  HANDLER_MSG_SET_FIRST_GOODS_PIC=12;
    public static final int  HANDLER_MSG_SET_PROGRESS=13;//设置进度
    
    /**
     * Counts real pictures only. Checks against m_picSize compare with this limit plus one,
     * because m_picSize also counts the placeholder; dataCheck's bound of 51 list entries matches
     * it.
     */
    public static final int m_goodsPicCountLimit=50;//图片数量上限
    
	/**
	 * Number of entries in m_lPicPath including the trailing placeholder, so real pictures number
	 * m_picSize - 1. The add and remove messages keep it in step; it is not read back from the
	 * list.
	 */
	private int m_picSize = 0;

	private EditText m_etGoodsName;// 货品名称
	private EditText m_etHours;// 工作小时数
	private EditText m_etGoodsYear;// 货品年份
	private EditText m_etPrice;// 货品价格
	private EditText m_etCommision;// 佣金
	private EditText m_etSpecialPrice;// 阀门价格
	private EditText m_etDesc;// 货品描述

	/**
	 * Domain prefix and upload token from the token request. Both stay null until a request
	 * succeeds, and publish asks for a token only while either is null.
	 */
	private String m_qiniuDomain;
	private String m_qiniuToken;
	/**
	 * Set while a token request is in flight, so a second request is not started.
	 */
	private boolean m_flagTokenRequesting = false;
	/**
	 * Index of the next m_lPicPath entry for uploadImg. Publish resets it to 0, and each uploaded
	 * or skipped picture moves it on by one.
	 */
	private int m_indexPicUpload = 0;
	/**
	 * Divisor for the progress bar: the list size at publish time, placeholder included. With 3
	 * pictures the picture steps read 25, 50 and 75; uploadContent sets 100 on success.
	 */
	private int m_uploadCount = 0;
	/**
	 * Indexes real pictures only. Add and remove look up the same path again so the index follows
	 * that picture, and it falls back to 0 when the picture is gone.
	 */
	private int m_indexFirstFigure = 0;// 主图索引

	private GoodsInfo m_goodsInfo;
	private ArrayList<String> m_lPicPath;
	/**
	 * Staging list merged into m_lPicPath by HANDLER_MSG_ADD_GOODS_PIC, which clears it
	 * afterwards. The camera and album results clear and refill it before sending that message.
	 */
	private ArrayList<String> m_lPicPath4Add;
	private UploadManager uploadManager;

	private ProgressDialog progressDialog = null;

	private MyGridView m_gvPic;
	private GoodsPicAdapter m_picAdapter;

	private LinearLayout llBack;
	private Button m_btnSave;
	private Button m_btnPreview;
	private Button m_btnPublish;

	// 所属分类文本框
	private LinearLayout m_llCategory;
	private EditText m_etCategory;
	private LinearLayout m_llModel;
	private EditText m_etModel;
	private LinearLayout m_llAddress;
	private EditText m_etAddress;
	private LinearLayout m_llProperty;
	private EditText m_etProperty;
	private LinearLayout m_llSpecialPrice;
	private LinearLayout m_llCommision;
	private EditText m_etCommisionRate;
	private ToggleButton m_tbAgent;
	private ToggleButton m_tbShowPrice;

	/**
	 * Set just before a watcher writes one of the price, rate or commission fields. The watcher of
	 * the written field then returns at once and clears it, which stops the three fields from
	 * rewriting each other in a loop.
	 */
	private boolean m_flagTextChange = false;

	/**
	 * The "brand model" name that updateData last wrote into the name field. The field is only
	 * written again when the picked brand or model gives a different name.
	 */
	private String m_strAppliedGoodsName = null;

	private TextView m_tvPicDesc;

	/**
	 * Time of the last back press, for the press-twice-to-close check in dispatchKeyEvent.
	 */
	private long m_ts_back = 0;
	/**
	 * Set when publish is started from the certification dialog. After a successful publish,
	 * runnableJump reads it to open the certification screen.
	 */
	private boolean m_flagCertification = false;

	/**
	 * Applies all picture-list and progress-bar changes in one place, so the list, m_picSize, the
	 * main index and the adapter are updated together.
	 */
	private Handler m_uiHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_ADD_GOODS_PIC: {
				// The do/while(false) block lets an empty staging list leave early through break.
				do {
					if (m_lPicPath4Add == null || m_lPicPath4Add.size() <= 0) {
						break;
					}

                    // Remember the main picture's path only if the index points at a real picture
                    // and not the placeholder. On the first add m_picSize is 0, so nothing is
                    // kept.
                    String strOld = null;
                    if (m_indexFirstFigure < m_picSize - 1) {
                        strOld = m_lPicPath.get(m_indexFirstFigure);
                    }


                    // The first add, queued by initData, brings only the placeholder. Later adds
                    // are inserted at m_picSize - 1 so they land before it: [a, add_pic] plus x
                    // and y becomes [a, x, y, add_pic].
                    if (m_lPicPath.isEmpty()) {
                        m_lPicPath.addAll(m_lPicPath4Add);
                    }
                    else{
                        m_lPicPath.addAll(m_picSize - 1,m_lPicPath4Add);
                    }

					m_picSize += m_lPicPath4Add.size();

					// The hint shows only while the grid holds nothing but the placeholder.
					if (m_picSize > 1) {
						m_tvPicDesc.setVisibility(View.GONE);
					} else {
						m_tvPicDesc.setVisibility(View.VISIBLE);
					}

                    // Look up the old main picture again by path. If it is not found, the main
                    // picture resets to the first one.
                    m_indexFirstFigure = 0;
                    if (strOld != null) {
                        for (int i = 0; i < m_picSize - 1; i++) {
                            String pathTemp = m_lPicPath.get(i);
                            if (strOld.equals(pathTemp)) {
                                m_indexFirstFigure = i;
                                break;
                            }
                        }
                    }
                    m_picAdapter.setiFirstFigure(m_indexFirstFigure);
					m_picAdapter.notifyDataSetChanged();

					// 清空增加图片列表
					m_lPicPath4Add.clear();
				} while (false);

				break;
			}
			case HANDLER_MSG_REMOVE_GOODS_PIC: {
				int index = msg.arg1;
				// Example: [a, b, c, add_pic] with main picture 2 (c). Removing 0 gives [b, c,
				// add_pic] with m_picSize 3, and the search finds c at 1, so c stays the main
				// picture. Removing c itself leaves the index at 0.
				if (index < m_picSize) {
					String strOld = null;

					// The path is taken before removal because removal shifts every later index.
					if (m_indexFirstFigure < m_picSize - 1) {
						strOld = m_lPicPath.get(m_indexFirstFigure);
					}
					m_lPicPath.remove(index);
					m_picSize--;

					if (m_picSize > 1) {
						m_tvPicDesc.setVisibility(View.INVISIBLE);
					} else {
						m_tvPicDesc.setVisibility(View.VISIBLE);
					}
					m_indexFirstFigure = 0;

					if (strOld != null) {
						for (int i = 0; i < m_picSize - 1; i++) {
							String pathTemp = m_lPicPath.get(i);
							if (strOld.equals(pathTemp)) {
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
			// Sent after the preview screen picks a new main picture; onActivityResult has already
			// stored the new index.
			case HANDLER_MSG_SET_FIRST_GOODS_PIC: {
				m_picAdapter.setiFirstFigure(m_indexFirstFigure);
				m_picAdapter.notifyDataSetChanged();
				break;
			}
            // Sent by the upload steps with a 0..100 value; setProgress drops anything outside
            // that range.
            case HANDLER_MSG_SET_PROGRESS: {
                Bundle data=msg.getData();
                int progress= data.getInt("progress");
                setProgress(progress);
                break;
            }
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater
				.inflate(R.layout.fragment_create_goods, container, false);
	}

	/**
	 * Controls must be set up before initData, which gives the grid its adapter. The token
	 * requested here is only cached, because no progress dialog is showing yet.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initCtrl();
		initData();

		// 获取七牛token和域名
		getQiniuToken();
	}

	/**
	 * Runs on every resume. This is how category and brand/model, picked in chooser screens
	 * started without a result, reach the form.
	 */
	@Override
	public void onResume() {
		updateData();

		MobclickAgent.onResume(getActivity());

		super.onResume();
	}

	@Override
	public void onPause() {

		MobclickAgent.onPause(getActivity());

		super.onPause();
	}

	/**
	 * Looks up the views and wires their listeners. Each text watcher copies its field into
	 * m_goodsInfo as the user types, so the model is current when saving or publishing.
	 */
	private void initCtrl() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);

		m_btnSave = (Button) getView().findViewById(R.id.btn_save);
		m_btnSave.setOnClickListener(this);

		m_btnPreview = (Button) getView().findViewById(R.id.btn_preview);
		m_btnPreview.setOnClickListener(this);
		m_btnPublish = (Button) getView().findViewById(R.id.btn_publish);
		m_btnPublish.setOnClickListener(this);

		// 所属分类
		m_llCategory = (LinearLayout) getView().findViewById(
				R.id.ll_goods_category);
		m_llCategory.setOnClickListener(this);
		m_etCategory = (EditText) getView()
				.findViewById(R.id.et_goods_category);
		m_etCategory.setOnClickListener(this);

		// 所属型号
		m_llModel = (LinearLayout) getView().findViewById(R.id.ll_goods_model);
		m_llModel.setOnClickListener(this);
		m_etModel = (EditText) getView().findViewById(R.id.et_goods_model);
		m_etModel.setOnClickListener(this);

		// 所属地址
		m_llAddress = (LinearLayout) getView().findViewById(
				R.id.ll_goods_address);
		m_llAddress.setOnClickListener(this);
		m_etAddress = (EditText) getView().findViewById(R.id.et_goods_address);
		m_etAddress.setOnClickListener(this);

		// 货品属性
		m_llProperty = (LinearLayout) getView().findViewById(
				R.id.ll_goods_property);
		m_llProperty.setOnClickListener(this);
		m_etProperty = (EditText) getView()
				.findViewById(R.id.et_goods_property);
		m_etProperty.setOnClickListener(this);

		// 所属阀门价
		m_llSpecialPrice = (LinearLayout) getView().findViewById(
				R.id.ll_special_sale);
		m_llCommision = (LinearLayout) getView().findViewById(R.id.ll_commision);

		// 可否代理
		m_tbAgent = (ToggleButton) getView().findViewById(R.id.tb_agent);
		m_tbAgent
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Agency can be switched on only when the shop's cert status is 2.
						// Otherwise the toggle is turned back off, which calls this listener again
						// with false, and the certification dialog is offered. In the model, 1
						// means allowed and 2 not allowed.
						if (isChecked) {
							if (GlobalInfo.g_shop_info != null
									&& GlobalInfo.g_shop_info.getCert_status() == 2) {
								m_goodsInfo.setIs_allow_agent(1);
								m_llCommision.setVisibility(View.VISIBLE);
							} else {
								m_tbAgent.setChecked(false);
								m_goodsInfo.setIs_allow_agent(2);
								m_llCommision.setVisibility(View.GONE);
								showCertificationDlg();
							}
						} else {
							m_goodsInfo.setIs_allow_agent(2);
							m_llCommision.setVisibility(View.GONE);
						}
					}
				});

		// 是否显示价格
		m_tbShowPrice = (ToggleButton) getView().findViewById(
				R.id.tb_show_price);
		m_tbShowPrice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 1 shows the price and 2 hides it.
						if (isChecked) {
							m_goodsInfo.setIs_display_price(1);
						} else {
							m_goodsInfo.setIs_display_price(2);
						}
					}
				});

		// 控制宽高
		m_gvPic = (MyGridView) getView().findViewById(R.id.gv_pics);

		m_tvPicDesc = (TextView) getView().findViewById(R.id.tv_pic_desc);
		m_tvPicDesc.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams fpPicDesc = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Places the hint along the bottom, a quarter of the screen width plus 10 px from the
		// left.
		fpPicDesc.setMargins(GlobalInfo.g_screen_width / 4 + 10, 0, 0, 0);
		fpPicDesc.gravity = Gravity.BOTTOM;
		m_tvPicDesc.setLayoutParams(fpPicDesc);

		// 货品名称
		m_etGoodsName = (EditText) getView().findViewById(R.id.et_goods_name);
		m_etGoodsName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a non-empty name is copied, so clearing the field leaves the previous name
				// in m_goodsInfo. dataCheck reads the field text itself.
				String strGoodsName = m_etGoodsName.getText().toString().trim();
				if (strGoodsName.length() > 0) {
					m_goodsInfo.setGoods_name(strGoodsName);
				}
			}
		});

		// 工作小时数
		m_etHours = (EditText) getView().findViewById(R.id.et_goods_hours);
		m_etHours.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String strHours = m_etHours.getText().toString().trim();
				// An empty field stores 0. Text that does not parse as an int is ignored, and the
				// previous value stays.
				try {
					if (strHours.length() > 0) {
						m_goodsInfo.setHours(Integer.parseInt(strHours));
					} else {
						m_goodsInfo.setHours(0);
					}
				} catch (Exception e) {
				}
			}
		});

		// 货品年份
		m_etGoodsYear = (EditText) getView().findViewById(R.id.et_goods_year);
		m_etGoodsYear.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String strGoodsYear = m_etGoodsYear.getText().toString().trim();
				// Same rule as hours: empty stores 0 and unparsable text is ignored. dataCheck
				// treats 0 as "no year given".
				try {
					if (strGoodsYear.length() > 0) {
						m_goodsInfo
								.setProduct_year(Integer.parseInt(strGoodsYear));
					} else {
						m_goodsInfo.setProduct_year(0);
					}
				} catch (Exception e) {
				}
			}
		});

		// 货品价格
		m_etPrice = (EditText) getView().findViewById(R.id.et_goods_price);
		m_etPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Skip this one run because another watcher wrote this field.
				if (m_flagTextChange) {
					m_flagTextChange = false;
					return;
				}

				String strPrice = m_etPrice.getText().toString().trim();
				if (strPrice.length() > 0) {
					try {
						// The typed price is stored times 10000 and passed through
						// GlobalMethod.doubleConvert, so typing 12.5 gives 125000.
						double dPrice = Double.parseDouble(strPrice);
						dPrice = GlobalMethod.doubleConvert(dPrice * 10000);
						m_goodsInfo.setPrice(dPrice);

						String strRate = m_etCommisionRate.getText().toString()
								.trim();
						// A filled rate takes priority, and the commission is recomputed from it.
						// With price 125000 and rate 3 the commission becomes 3750; the flag makes
						// the commission watcher skip that write.
						if (strRate.length() > 0) {
							double dRate = Double.parseDouble(strRate);
							if (dRate >= 0 && dRate <= 100) {
								m_flagTextChange = true;
								double dBonus = dPrice * dRate / 100;
								dBonus = GlobalMethod.doubleConvert(dBonus);
								m_etCommision.setText(String.valueOf(dBonus));
								m_goodsInfo.setCommission_fix(dBonus);
							}
						} else {
							// With no rate, an existing commission sets the rate instead, but only
							// when it does not exceed the price. A commission of 5000 on 125000
							// gives rate 4.
							String strCommision = m_etCommision.getText()
									.toString().trim();
							if (strCommision.length() > 0) {
								double dBonus = Double.parseDouble(strCommision);
								if (dPrice >= 0 && dBonus >= 0 && dBonus <= dPrice) {
									m_flagTextChange = true;
									double dRate = dBonus * 100 / dPrice;
									dRate = GlobalMethod.doubleConvert(dRate);
									m_etCommisionRate.setText(String
											.valueOf(dRate));
									m_goodsInfo.setCommission_rate(dRate);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});

		// 货品阀门价
		m_etSpecialPrice = (EditText) getView().findViewById(
				R.id.et_special_price);
		m_etSpecialPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String strPrice = m_etSpecialPrice.getText().toString().trim();
				if (strPrice.length() > 0) {
					try {
						// Stored at the same times-10000 scale as the price, so dataCheck can
						// compare the two directly.
						double dPrice = Double.parseDouble(strPrice);
						dPrice = GlobalMethod.doubleConvert(dPrice * 10000);
						m_goodsInfo.setSpecial_price(dPrice);
					} catch (Exception e) {
					}
				}
			}
		});

		// 佣金比例
		m_etCommisionRate = (EditText) getView().findViewById(
				R.id.et_commision_rate);
		m_etCommisionRate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (m_flagTextChange) {
					m_flagTextChange = false;
					return;
				}

				// An empty or non-numeric rate throws and is ignored. A rate in 0..100 is stored,
				// and with a positive price the commission follows: rate 2 on 125000 gives 2500.
				// Outside that range an error is shown and focus returns here.
				String strRate = m_etCommisionRate.getText().toString().trim();
				try {
					double dRate = Double.parseDouble(strRate);
					if (dRate >= 0 && dRate <= 100) {
						m_goodsInfo.setCommission_rate(dRate);

						String strPrice = m_etPrice.getText().toString().trim();
						if (strPrice.length() > 0) {
							double dPrice = Double.parseDouble(strPrice);
							dPrice = GlobalMethod
									.doubleConvert(dPrice * 10000);
							if (dPrice > 0) {
								m_flagTextChange = true;
								double dBonus = dPrice * dRate / 100;
								m_etCommision.setText(String.valueOf(dBonus));
								m_goodsInfo.setCommission_fix(dBonus);
							}
						}

					} else {
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_invalid_value);
						m_etCommisionRate.requestFocus();
					}
				} catch (Exception e) {
				}
			}
		});

		m_etDesc = (EditText) getView().findViewById(R.id.et_goods_desc);
		m_etDesc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text is copied; clearing the field keeps the previous description
				// in the model.
				String strDesc = m_etDesc.getText().toString().trim();
				try {
					if (strDesc.length() > 0) {
						m_goodsInfo.setDescription(strDesc);
					}
				} catch (Exception e) {
				}
			}
		});

		m_etCommision = (EditText) getView().findViewById(R.id.et_commision);
		m_etCommision.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (m_flagTextChange) {
					m_flagTextChange = false;
					return;
				}

				// The commission is stored as typed. With a positive price, a commission up to the
				// price sets the rate (2500 on 125000 gives 2). A larger one shows an error and
				// keeps focus here without changing the rate.
				String strCommision = m_etCommision.getText().toString().trim();
				try {
					double dBonus = Double.parseDouble(strCommision);

					m_goodsInfo.setCommission_fix(dBonus);

					String strPrice = m_etPrice.getText().toString().trim();
					if (strPrice.length() > 0) {
						double dPrice = Double.parseDouble(strPrice);
						dPrice = GlobalMethod.doubleConvert(dPrice * 10000);
						if (dPrice > 0) {
							if (dBonus <= dPrice) {
								double dRate = dBonus * 100 / dPrice;
								dRate = GlobalMethod.doubleConvert(dRate);
								m_flagTextChange = true;
								m_etCommisionRate.setText(String
										.valueOf(dRate));
								m_goodsInfo.setCommission_rate(dRate);
							} else {
								ToastTool.showErrorTips(getActivity(),
										R.string.string_error_invalid_value);
								m_etCommision.requestFocus();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Offers certification after agency was refused. OK starts a publish with m_flagCertification
	 * set, so a successful publish leads to the certification screen; Cancel only closes the
	 * dialog.
	 */
	private void showCertificationDlg() {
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

	/**
	 * Creates the model, lists, uploader and adapter, then queues the placeholder as the first add
	 * so the grid starts with only the add cell. The message is sent after the adapter is set
	 * because the handler notifies it.
	 */
	private void initData() {
		uploadManager = new UploadManager();
		m_goodsInfo = new GoodsInfo();
		m_lPicPath4Add = new ArrayList<String>();
		m_lPicPath = new ArrayList<String>();
		m_picSize = 0;

		m_lPicPath4Add.add("add_pic");

		m_picAdapter = new GoodsPicAdapter(getActivity(), m_lPicPath,
				m_uiHandler);
		m_gvPic.setAdapter(m_picAdapter);

		m_gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Any cell except the last opens the preview with the real pictures only, the
				// current main index and the tapped position; the chosen main picture returns as
				// GOODS_REQUEST_CHOOSE_FIRST_FIGURE. The last cell opens the camera/album action
				// sheet.
				if (position != m_picSize - 1) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							GoodsPicPreviewActivity.class);

					Bundle bdl = new Bundle();
					StringListSerializable lImagePath = new StringListSerializable();
					ArrayList<String> lTemp = new ArrayList<String>();
					for (int i = 0; i < m_lPicPath.size() - 1; i++) {
						lTemp.add(m_lPicPath.get(i));
					}
					lImagePath.setList(lTemp);
					bdl.putBoolean("browse_flag", false);
					bdl.putInt("first_figure", m_indexFirstFigure);
					bdl.putInt("current_index", position);
					bdl.putSerializable("path_list", lImagePath);
					intent.putExtra("bundle_goods_pic_preview", bdl);

					startActivityForResult(intent,
							GOODS_REQUEST_CHOOSE_FIRST_FIGURE);
				} else {
					// The host is cast to CreateGoodsActivity and passed to the sheet as its
					// context and both listeners.
					CreateGoodsActivity act = (CreateGoodsActivity) getActivity();
					ActionSheetChoosePic
							.showSheet(act, act, act);
				}
			}
		});

		m_uiHandler.sendEmptyMessage(HANDLER_MSG_ADD_GOODS_PIC);
	}

	/**
	 * Rebuilds the model text as "brand/model" and the suggested name as "brand model" from
	 * GlobalCache. The name field is overwritten only when that suggested name has changed, so a
	 * typed name survives a resume.
	 */
	private void updateData() {
		// Example: brand "A" and model "B" give model text "A/B" and suggested name "A B"; with
		// only a brand, both are "A". The ids and names are written into m_goodsInfo on each
		// resume, even when the texts do not change.
		String strGoodsName = "";

		String strBrandModel = "";
		if (GlobalCache.g_brand_info != null) {
			m_goodsInfo.setBrand_id(GlobalCache.g_brand_info.getBrand_id());
			m_goodsInfo
					.setBrand_name(GlobalCache.g_brand_info.getBrand_name());

			strBrandModel += (GlobalCache.g_brand_info.getBrand_name());
			strGoodsName += (GlobalCache.g_brand_info.getBrand_name());
		}
		if (GlobalCache.g_brand_model_info != null) {
			m_goodsInfo.setModel_id(GlobalCache.g_brand_model_info
					.getModel_id());
			m_goodsInfo.setModel_name(GlobalCache.g_brand_model_info
					.getModel_name());
			if (strBrandModel.length() > 0) {
				strBrandModel += "/";
			}
			strBrandModel += (GlobalCache.g_brand_model_info.getModel_name());

			if (strGoodsName.length() > 0) {
				strGoodsName += " ";
			}
			strGoodsName += (GlobalCache.g_brand_model_info.getModel_name());
		}
		if (strBrandModel.length() > 0) {
			m_etModel.setText(strBrandModel);
		}

		// The first cached category fills parent id and name, and the second fills category id and
		// name. The field shows both joined by "/", and it stays untouched when neither is cached.
		String strCategory = "";
		if (GlobalCache.g_category_info_1 != null) {
			m_goodsInfo
					.setParent_id(GlobalCache.g_category_info_1.getCategory_id());
			m_goodsInfo.setCate_parent_name(GlobalCache.g_category_info_1
					.getCategory_name());

			strCategory += (GlobalCache.g_category_info_1.getCategory_name());
		}
		if (GlobalCache.g_category_info_2 != null) {
			m_goodsInfo
					.setCate_id(GlobalCache.g_category_info_2.getCategory_id());
			m_goodsInfo.setCate_name(GlobalCache.g_category_info_2
					.getCategory_name());

			if (strCategory.length() > 0) {
				strCategory += "/";
			}
			strCategory += (GlobalCache.g_category_info_2.getCategory_name());
		}
		if (strCategory.length() > 0) {
			m_etCategory.setText(strCategory);
		}

		if (strGoodsName.length() > 0
				&& !strGoodsName.equals(m_strAppliedGoodsName)) {
			m_strAppliedGoodsName = strGoodsName;
			m_etGoodsName.setText(strGoodsName);
			m_goodsInfo.setGoods_name(strGoodsName);
		}
	}

	@Override
	public void onClick(View v) {
		// A chooser row and its text field lead to the same chooser, so a tap on either opens it.
		switch (v.getId()) {
		case R.id.ll_back: {
			getActivity().onBackPressed();
			break;
		}
		case R.id.ll_goods_category: {
			chooseCategory();
			break;
		}
		case R.id.et_goods_category: {
			chooseCategory();
			break;
		}
		case R.id.ll_goods_model: {
			chooseModel();
			break;
		}
		case R.id.et_goods_model: {
			chooseModel();
			break;
		}
		case R.id.ll_goods_address: {
			chooseAddress();
			break;
		}
		case R.id.et_goods_address: {
			chooseAddress();
			break;
		}
		case R.id.ll_goods_property: {
			chooseProperty();
			break;
		}
		case R.id.et_goods_property: {
			chooseProperty();
			break;
		}
		case R.id.btn_publish: {
			publishGoods();
			break;
		}
		case R.id.btn_save: {
			saveGoods();
			break;
		}
		case R.id.btn_preview: {
			previewGoods();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Started without a result. The pick comes back through GlobalCache and is shown by updateData
	 * on resume.
	 */
	private void chooseCategory() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CategoryL1Activity.class);
		startActivity(intent);
	}

	/**
	 * Brand/model needs a category first, judged by the category field's text.
	 */
	private void chooseModel() {
		String strCategory = m_etCategory.getText().toString().trim();
		if (strCategory.length() == 0) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_goods_category_missing);
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(), BrandListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The pick is handled under GOODS_REQUEST_CHOOSE_CITY in onActivityResult.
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
	 * Appends the current goods to the draft list file unless validation fails, the goods was
	 * already published, or an equal draft exists. On success the page closes after 500 ms.
	 */
	private void saveGoods() {

		if (!dataCheck() || m_goodsInfo == null) {
			return;
		}

		// 只保存未发布的货品
		if (m_goodsInfo.getGoods_status() != 0) {
			return;
		}

		String strGoodsDraftPath = FilePathUtil
				.getGoodsInfoDraftFilePath(getActivity());
		GoodsInfoSerializable gis;
		// Reuses the stored draft list when the file exists, so earlier drafts are kept.
		if (new File(strGoodsDraftPath).exists()) {
			gis = (GoodsInfoSerializable) FileIOUtil
					.getObject(strGoodsDraftPath);
		} else {
			gis = new GoodsInfoSerializable();
		}

		// Reorders the pictures so the main one comes first: [a, b, c, add_pic] with main 1 gives
		// [b, a, c] and img_url b. An index left on the placeholder falls back to 0.
		if (m_lPicPath != null && m_picSize > 1) {
			if (m_indexFirstFigure >= m_picSize - 1) {
				m_indexFirstFigure = 0;
			}
			// 第一项是主图
			ArrayList<String> lTemp = new ArrayList<String>();
			lTemp.add(m_lPicPath.get(m_indexFirstFigure));
			m_goodsInfo.setImg_url(m_lPicPath.get(m_indexFirstFigure));
			for (int i = 0; i < m_picSize - 1; i++) {
				if (i == m_indexFirstFigure) {
					continue;
				}
				lTemp.add(m_lPicPath.get(i));
			}
			m_goodsInfo.setImg_list(lTemp);
		}

		List<GoodsInfo> listInfo = gis.getList();
		if (listInfo == null) {
			listInfo = new ArrayList<GoodsInfo>();
		}

		// 检测已保存货品是否已包含当前货品
		boolean bSame = false;
		// isSameGoods decides duplicates. Any match stops the save with a conflict notice.
		for (GoodsInfo goodsInfo : listInfo) {
			bSame = m_goodsInfo.isSameGoods(goodsInfo);
			if (bSame) {
				break;
			}
		}
		if (bSame) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_save_conflict);
			return;
		}

		listInfo.add(m_goodsInfo);
		gis.setList(listInfo);
		FileIOUtil.saveObject(strGoodsDraftPath, gis);

		ToastTool
				.showSuccessTips(getActivity(), R.string.string_success_save);

		// Closing is delayed 500 ms and skipped if the fragment has already left its activity.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		}, 500);
	}

	/**
	 * Validates, puts the main picture first as saveGoods does, and opens the detail screen
	 * flagged as a local review of m_goodsInfo.
	 */
	private void previewGoods() {

		if (!dataCheck()) {
			return;
		}

		if (m_lPicPath != null && m_picSize > 1) {
			if (m_indexFirstFigure >= m_picSize - 1) {
				m_indexFirstFigure = 0;
			}
			// 第一项是主图
			ArrayList<String> lTemp = new ArrayList<String>();
			lTemp.add(m_lPicPath.get(m_indexFirstFigure));
			m_goodsInfo.setImg_url(m_lPicPath.get(m_indexFirstFigure));
			for (int i = 0; i < m_picSize - 1; i++) {
				if (i == m_indexFirstFigure) {
					continue;
				}
				lTemp.add(m_lPicPath.get(i));
			}
			m_goodsInfo.setImg_list(lTemp);
		}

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
	 * Creates a fresh, non-cancelable 0..100 bar, first dismissing any one still showing. Whether
	 * it is showing also tells getQiniuToken that a publish is waiting.
	 */
	private void showProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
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
     * Values outside 0..100, and calls made while no dialog is showing, are ignored.
     */
    private void setProgress(int progress) {

        if (progressDialog != null && progressDialog.isShowing()) {
            if (progress >= 0 && progress <= 100) {
                progressDialog.setProgress(progress);
            }
        }
    }

	/**
	 * Does nothing when no dialog is showing, so failure paths can call it more than once.
	 */
	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs the checks, then asks for confirmation when not on Wi-Fi. Both paths reset the upload
	 * index and count and show the progress bar. They upload straight away if a token is cached;
	 * otherwise they request one and let its reply start the upload.
	 */
	private void publishGoods() {

		if (!dataCheck()) {
			return;
		}

		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}

		if (!GlobalMethod.isWifiAvailable(getActivity())) {
			final Dialog dialog = new Dialog(getActivity(),
					R.style.myCustomizedDialog);
			dialog.show();

			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_yes_no);

			TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
			tvNotice.setText(getResources().getString(
					R.string.string_notice_wifi_not_available));

			TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
			TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

			tvOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.cancel();

					// Same start as the Wi-Fi branch below.
					m_indexPicUpload = 0;
					m_uploadCount = m_lPicPath.size();

					showProgressDialog();

					if (m_qiniuDomain == null || m_qiniuToken == null) {
						getQiniuToken();
					} else {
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
		} else {
			m_indexPicUpload = 0;
			m_uploadCount = m_lPicPath.size();

			showProgressDialog();

			if (m_qiniuDomain == null || m_qiniuToken == null) {
				getQiniuToken();
			} else {
				uploadImg();
			}
		}
	}

	/**
	 * Requests the upload domain and token. A second call while one is in flight returns at once.
	 * The first call's reply still continues a waiting publish, because it uploads whenever the
	 * progress dialog is showing.
	 */
	private void getQiniuToken() {
		if (m_flagTokenRequesting) {
			return;
		}
		m_flagTokenRequesting = true;
		RequestParams params = HttpUtil.getHttpRequestBasicParam();

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				"https://api.tradeapp.example/basic/getUptoken", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Clear the in-flight flag first so a later publish can ask again.
						m_flagTokenRequesting = false;
						boolean bFlag = false;
						do {
							if (responseInfo == null
									|| responseInfo.statusCode != 200
									|| responseInfo.result == null) {
								break;
							}

							try {
								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);
								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null) {
									String strStatus = jsonMeta
											.optString("status");
									// Success requires status "N000000" together with a non-empty
									// domain and token.
									if (strStatus == null
											|| !"N000000".equals(strStatus)) {
										break;
									}

									JSONObject jsonData = jsonResponse
											.optJSONObject("data");
									if (jsonData != null) {
										String domain = jsonData
												.optString("domain");
										String uptoken = jsonData
												.optString("uptoken");

										if (domain == null
												|| domain.length() <= 0
												|| uptoken == null
												|| uptoken.length() <= 0) {
											break;
										}

										bFlag = true;
										m_qiniuDomain = domain;
										m_qiniuToken = uptoken;

										// A showing dialog means publish is waiting for this
										// token. At start-up no dialog is shown, and the token is
										// only cached.
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											uploadImg();
										}
									}
								}
							} catch (Exception e) {
								// A parse error ends the wait with the upload-failed notice. The
								// check after the loop then finds the dialog gone and shows
								// nothing more.
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									hideProgressDialog();
									ToastTool
											.showErrorTips(
													getActivity(),
													R.string.string_error_upload_goods_img_failed);
								}
							}
						} while (false);

						if (!bFlag) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								hideProgressDialog();
								ToastTool
										.showErrorTips(
												getActivity(),
												R.string.string_error_upload_goods_img_failed);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						m_flagTokenRequesting = false;
						// A network failure ends a waiting publish the same way; with no dialog
						// showing, nothing is shown.
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							hideProgressDialog();
							ToastTool
									.showErrorTips(
											getActivity(),
											R.string.string_error_upload_goods_img_failed);
						}
					}
				});
	}

	private void uploadImg() {

		// Uploads pictures one by one, calling itself from each completion until the index reaches
		// the placeholder, then hands over to uploadContent. Every step reads and advances the
		// shared m_indexPicUpload.
		if (m_indexPicUpload < m_lPicPath.size() - 1) {

			// On the first call, the slots are rebuilt from the current pictures (a preview or an
			// earlier publish may have left a list of another length or order). Each upload
			// overwrites its slot by index; uploadContent treats a slot that is still local as a
			// failed upload.
			if (m_indexPicUpload == 0) {
				ArrayList<String> arrTemp = new ArrayList<String>(
						m_lPicPath.subList(0, m_lPicPath.size() - 1));
				m_goodsInfo.setImg_list(arrTemp);
			}

			String strPath = m_lPicPath.get(m_indexPicUpload);

			if (strPath.startsWith("file://")) {
				strPath = strPath.substring("file://".length());

				File file = new File(strPath);
				if (file.exists()) {
					// No key is passed, so the stored name is read from the "key" field of the
					// upload response.
					uploadManager.put(strPath, null, m_qiniuToken,
							new UpCompletionHandler() {

								@Override
								public void complete(String key,
										com.qiniu.android.http.ResponseInfo info, JSONObject response) {

									// A reply is used only with HTTP 200 and a non-empty key;
									// anything else ends the publish with the upload-failed
									// notice.
									if (info.statusCode == 200) {
										boolean bFlag = false;
										do {
											if (response == null) {
												break;
											}

											String keyTemp = response
													.optString("key");
											if (keyTemp == null
													|| keyTemp.length() <= 0) {
												break;
											}

											bFlag = true;

											// 保存上传成功的url
											String img_url = m_qiniuDomain
													+ keyTemp;
											m_lPicPath
													.set(m_indexPicUpload,
															img_url);
                                            List<String> listTemp = m_goodsInfo.getImg_list();
											listTemp.set(m_indexPicUpload,
													img_url);

											// 索引+1
											m_indexPicUpload++;

											// 更新进度条
                                            int progress=0;
                                            // Example: 3 pictures give m_uploadCount 4, so after
                                            // the second picture progress is 2 * 100 / 4 = 50.
                                            if (m_uploadCount > 0) {
                                                progress = (int) (m_indexPicUpload * 100.0f / m_uploadCount);
                                            }
                                            Message msg=new Message();
                                            msg.what=HANDLER_MSG_SET_PROGRESS;
                                            Bundle bundle=new Bundle();
                                            bundle.putInt("progress",progress);
                                            msg.setData(bundle);
                                            m_uiHandler.sendMessage(msg);

											uploadImg();
										} while (false);

										if (!bFlag) {
											hideProgressDialog();
											ToastTool
													.showErrorTips(
															getActivity(),
															R.string.string_error_upload_goods_img_failed);
										}
									} else {
										hideProgressDialog();
										ToastTool
												.showErrorTips(
														getActivity(),
														R.string.string_error_upload_goods_img_failed);
									}
								}
							}, null);
				} else {
					hideProgressDialog();
					ToastTool.showErrorTips(getActivity(),
							R.string.string_error_upload_goods_img_failed);
				}
			} else {
				// 索引+1
				m_indexPicUpload++;

				// 更新进度条
                int progress=0;
                if (m_uploadCount > 0) {
                    progress = (int) (m_indexPicUpload * 100.0f / m_uploadCount);
                }
                Message msg=new Message();
                msg.what=HANDLER_MSG_SET_PROGRESS;
                Bundle bundle=new Bundle();
                bundle.putInt("progress",progress);
                msg.setData(bundle);
                m_uiHandler.sendMessage(msg);

				uploadImg();
			}
		} else {
			// 上传内容
			uploadContent();
		}
	}

	/**
	 * Builds the form body from m_goodsInfo and posts it. Any exception while building ends the
	 * publish with the create-failed notice.
	 */
	private void uploadContent() {

		try {

			RequestParams params = HttpUtil.getHttpRequestBasicParam();

			// 选填
			List<String> img_list_temp = m_goodsInfo.getImg_list();
			// Stops if any picture is still local or null, which means an upload did not finish.
			if (img_list_temp != null && img_list_temp.size() > 0) {
				int lenImg = img_list_temp.size();
				boolean bFlagTemp = true;
				for (int i = 0; i < lenImg; i++) {
					String strPathTemp = img_list_temp.get(i);
					if (strPathTemp == null
							|| strPathTemp.startsWith("file://")) {
						bFlagTemp = false;
						break;
					}
				}

				if (!bFlagTemp) {
					hideProgressDialog();
					ToastTool.showErrorTips(getActivity(),
							R.string.string_error_upload_goods_img_failed);
					return;
				}

				// 第一项是主图
				if (m_indexFirstFigure >= img_list_temp.size()) {
					m_indexFirstFigure = 0;
				}
				StringBuffer bufImg = new StringBuffer();
				bufImg.append(img_list_temp.get(m_indexFirstFigure));
				for (int i = 0; i < lenImg; i++) {
					if (i == m_indexFirstFigure) {
						continue;
					}
					bufImg.append(",");
					bufImg.append(img_list_temp.get(i));
				}
				params.addBodyParameter("goods_images", bufImg.toString());
			}

			// shop_id is sent only when shop info is loaded.
			if (GlobalInfo.g_shop_info != null
					&& GlobalInfo.g_shop_info.getShop_id() >= 0) {
				params.addBodyParameter("shop_id", GlobalInfo.g_shop_info
						.getShop_id() + "");
			}
			if (m_goodsInfo.getGoods_name() != null) {
				params.addBodyParameter("goods_name",
						m_goodsInfo.getGoods_name());
			}

			// A negative id sends the name in the matching *_o_name field in place of the id. A
			// negative first category sends no second category at all.
			if (m_goodsInfo.getParent_id() < 0) {
				params.addBodyParameter("parent_o_name",
						m_goodsInfo.getCate_parent_name());
			} else {
				params.addBodyParameter("parent_id", m_goodsInfo.getParent_id()
						+ "");

				if (m_goodsInfo.getCate_id() < 0) {
					params.addBodyParameter("cate_o_name",
							m_goodsInfo.getCate_name());
				} else {
					params.addBodyParameter("cate_id", m_goodsInfo.getCate_id()
							+ "");
				}
			}

			if (m_goodsInfo.getBrand_id() < 0) {
				params.addBodyParameter("brand_o_name",
						m_goodsInfo.getBrand_name());
			} else {
				params.addBodyParameter("brand_id", m_goodsInfo.getBrand_id()
						+ "");
			}
			if (m_goodsInfo.getModel_id() < 0) {
				params.addBodyParameter("model_o_name",
						m_goodsInfo.getModel_name());
			} else {
				params.addBodyParameter("model_id", m_goodsInfo.getModel_id()
						+ "");
			}

			// Values outside their bounds are left out. Province, city, hours, price and
			// commission are dropped when negative; year, the two flags and the tag are dropped
			// unless positive.
			if (m_goodsInfo.getProvince_id() >= 0) {
				params.addBodyParameter("province_id",
						m_goodsInfo.getProvince_id() + "");
			}
			if (m_goodsInfo.getCity_id() >= 0) {
				params.addBodyParameter("city_id",
						m_goodsInfo.getCity_id() + "");
			}

			if (m_goodsInfo.getProduct_year() > 0) {
				params.addBodyParameter("product_year",
						m_goodsInfo.getProduct_year() + "");
			}
			if (m_goodsInfo.getHours() >= 0) {
				params.addBodyParameter("hours", m_goodsInfo.getHours() + "");
			}
			if (m_goodsInfo.getPrice() >= 0) {
				params.addBodyParameter("price", m_goodsInfo.getPrice() + "");
			}
			if (m_goodsInfo.getIs_allow_agent() > 0) {
				params.addBodyParameter("is_allow_agent",
						m_goodsInfo.getIs_allow_agent() + "");
			}
			if (m_goodsInfo.getIs_display_price() > 0) {
				params.addBodyParameter("is_display_price",
						m_goodsInfo.getIs_display_price() + "");
			}
			if (m_goodsInfo.getCommission_fix() >= 0) {
				params.addBodyParameter("commission_fix",
						m_goodsInfo.getCommission_fix() + "");
			}

			if (m_goodsInfo.getDescription() != null) {
				params.addBodyParameter("description",
						m_goodsInfo.getDescription());
			}
			// goods_status is sent unconditionally.
			params.addBodyParameter("goods_status",
					m_goodsInfo.getGoods_status() + "");

			if (m_goodsInfo.getTag_id() > 0) {
				params.addBodyParameter("tag_ids", m_goodsInfo.getTag_id() + "");
			}
			// special_price goes out with tag 1 only, the tag that shows the special-price row.
			if (m_goodsInfo.getTag_id() == 1) {
				params.addBodyParameter("special_price",
						m_goodsInfo.getSpecial_price() + "");
			}

			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(), HttpRequest.HttpMethod.POST,
					"https://api.tradeapp.example/goods/addGoods", params,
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
							do {
								if (responseInfo == null
										|| responseInfo.statusCode != 200
										|| responseInfo.result == null) {
									break;
								}

								try {
									JSONObject jsonResponse = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonResponse
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										// Any reply carrying a meta status counts as handled:
										// success continues, and other statuses show the server's
										// info text. A body that fails to parse or lacks meta
										// leaves bFlag false and gets the generic create-failed
										// notice.
										if (strStatus == null) {
											break;
										}

										String strInfo = jsonMeta
												.optString("info");
										bFlag = true;

										// On success, fill the bar and record the returned
										// goods_id and status 1, which also blocks later draft
										// saves. Then schedule jumpPage.
										if ("N000000".equals(strStatus)) {
											// 更新进度条
                                            Message msg=new Message();
                                            msg.what=HANDLER_MSG_SET_PROGRESS;
                                            Bundle bundle=new Bundle();
                                            bundle.putInt("progress",100);
                                            msg.setData(bundle);
                                            m_uiHandler.sendMessage(msg);

											hideProgressDialog();

											ToastTool
													.showSuccessTips(
															getActivity(),
															R.string.string_success_create_goods);
											JSONObject jsonData = jsonResponse
													.optJSONObject("data");
											if (jsonData != null) {
												int goods_id = jsonData
														.optInt("goods_id");
												m_goodsInfo
														.setGoods_id(goods_id);
												m_goodsInfo
														.setGoods_status(1);
											}
											jumpPage();
										} else {
											hideProgressDialog();
											ToastTool.showErrorTips(
													getActivity(), strInfo);
										}
									}
								} catch (Exception e) {
								}
							} while (false);

							if (!bFlag) {
								hideProgressDialog();
								ToastTool
										.showErrorTips(
												getActivity(),
												R.string.string_error_create_goods_failed);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							hideProgressDialog();
							ToastTool
									.showErrorTips(getActivity(),
											R.string.string_error_create_goods_failed);
						}
					});
		} catch (Exception e) {
			hideProgressDialog();
			ToastTool
					.showErrorTips(getActivity(),
							R.string.string_error_create_goods_failed);
		}
	}

    /**
     * Runs 1000 ms after a successful publish and sets the release-or-edit flag even when the
     * fragment has left its activity. After certification from this page, it clears that flag,
     * marks the main screen for certification on a first create, and opens the certification
     * screen. Otherwise a first create opens the main screen. Either way the page then finishes.
     */
    private Runnable runnableJump=new Runnable() {
        @Override
        public void run() {

            GlobalCache.g_flag_releaseOrEdit_goods = true;
            if (getActivity() == null) {
                return;
            }

            if (m_flagCertification) {
                m_flagCertification = false;


                // 处理标志位
                if (GlobalCache.g_flag_create_goods_first) {
                    GlobalCache.g_flag_create_goods_first = false;

                    GlobalCache.g_flag_certification_main = true;
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), CertificationActivity.class);
                startActivity(intent);
            }

            if (GlobalCache.g_flag_create_goods_first) {
                GlobalCache.g_flag_create_goods_first = false;

                Intent intent = new Intent();
                intent.setClass(getActivity(), MainActivity.class);
                startActivity(intent);
            }
            getActivity().finish();
        }
    };

	private void jumpPage() {
		// Posting through m_uiHandler delays the jump by 1000 ms after the success notice.
		m_uiHandler.postDelayed(runnableJump, 1000);
	}

	/**
	 * Nothing happens when the picture action sheet is cancelled.
	 */
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Choice 0 opens the camera and 1 the album, each only while fewer than 50 real pictures are
	 * present (m_picSize counts the placeholder). At the limit, a notice names the limit.
	 */
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0:// 拍照
		{
			if (m_picSize < m_goodsPicCountLimit+1) {
				openCamera();
			} else {
				String strMsg = getResources().getString(
                        R.string.toast_msg_pic_count_limit_prefix) +
						m_goodsPicCountLimit +
						getResources().getString(
                                R.string.toast_msg_pic_count_postfix);
				Toast.makeText(getActivity(), strMsg,
                        Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 1:// 从相册获取
		{
			if (m_picSize < m_goodsPicCountLimit+1) {
				openAlbum();
			} else {
				String strMsg = getResources().getString(
                        R.string.toast_msg_pic_count_limit_prefix) +
						m_goodsPicCountLimit +
						getResources().getString(
                                R.string.toast_msg_pic_count_postfix);
				Toast.makeText(getActivity(), strMsg,
                        Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}

	private void openCamera() {
		Intent i = new Intent(getActivity(), CameraAdvancedActivity.class);
		startActivityForResult(i, GOODS_REQUEST_PHOTO);
	}

	private void openAlbum() {
		Intent i = new Intent(getActivity(), AlbumActivity.class);
		startActivityForResult(i, GOODS_REQUEST_ALBUM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; others are dropped.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case GOODS_REQUEST_PHOTO: {
				String imgPath = data.getStringExtra("photo_path");
				if (imgPath != null) {
					if (m_lPicPath4Add == null) {
						m_lPicPath4Add = new ArrayList<String>();
					}
					m_lPicPath4Add.clear();
					m_lPicPath4Add.add("file://" + imgPath);

					m_uiHandler.sendEmptyMessage(HANDLER_MSG_ADD_GOODS_PIC);
				}

				break;
			}
			case GOODS_REQUEST_ALBUM: {
				PhotoSerializable photoSerializable = (PhotoSerializable) data
						.getSerializableExtra("photo_list");
				if (photoSerializable != null) {
					List<PhotoInfo> lTemp = photoSerializable.getList();
					if (lTemp != null && !lTemp.isEmpty()) {
						if (m_lPicPath4Add == null) {
							m_lPicPath4Add = new ArrayList<String>();
						}
						m_lPicPath4Add.clear();

						for (PhotoInfo photoInfo : lTemp) {
							// Album picks are taken in order until real pictures reach 50. With 48
							// present (m_picSize 49) and 5 picked, only the first 2 are added.
							if (m_lPicPath4Add.size() + m_picSize < m_goodsPicCountLimit+1) {
								m_lPicPath4Add.add(photoInfo.getPath_file());
							} else {
								break;
							}
						}
						m_uiHandler.sendEmptyMessage(HANDLER_MSG_ADD_GOODS_PIC);
					}
				}

				break;
			}
			case GOODS_REQUEST_CHOOSE_CITY: {
				Bundle bdl0 = data.getExtras();
				if (bdl0 != null) {
					ProvinceInfo provinceTemp = (ProvinceInfo) bdl0
							.getSerializable("selected_province");
					CityInfo cityTemp = (CityInfo) bdl0
							.getSerializable("selected_city");
					// A province is required. Without a city, the address shows the province
					// alone, with city id 0 and an empty city name.
					if (provinceTemp != null) {
						m_goodsInfo.setProvince_id(provinceTemp
								.getProvince_id());
						m_goodsInfo.setProvince_name(provinceTemp
								.getProvince_name());

						if (cityTemp != null) {
							m_etAddress.setText(provinceTemp.getProvince_name()
									+ "/" + cityTemp.getCity_name());
							m_goodsInfo.setCity_id(cityTemp.getCity_id());
							m_goodsInfo.setCity_name(cityTemp.getCity_name());
						} else {
							m_etAddress.setText(provinceTemp.getProvince_name());
							m_goodsInfo.setCity_id(0);
							m_goodsInfo.setCity_name("");
						}
					}
				}
				break;
			}
			case GOODS_REQUEST_CHOOSE_GOODS_TAG: {
				Bundle bdl1 = data.getExtras();
				if (bdl1 != null) {
					GoodsTagInfo info = (GoodsTagInfo) bdl1
							.getSerializable("selected_tag");
					// Tag 1 shows the special-price row; any other tag hides it and clears the
					// special price. A result bundle without a tag clears the tag.
					if (info != null) {
						m_etProperty.setText(info.getTag_name());
						m_goodsInfo.setTag_id(info.getTag_id());
						m_goodsInfo.setTag_name(info.getTag_name());
						if (info.getTag_id() == 1) {
							m_llSpecialPrice.setVisibility(View.VISIBLE);
						} else {
							m_llSpecialPrice.setVisibility(View.GONE);
							m_goodsInfo.setSpecial_price(0.0);
						}
					} else {
						m_llSpecialPrice.setVisibility(View.GONE);
						m_etProperty.setText("");
						m_goodsInfo.setTag_id(0);
						m_goodsInfo.setTag_name(null);
					}
				}
				break;
			}
			case GOODS_REQUEST_CHOOSE_FIRST_FIGURE: {
				Bundle bdl2 = data.getExtras();
				if (bdl2 != null) {
					int iTemp = bdl2.getInt("selected_pic_index");
					// The grid is refreshed only when the main picture actually changed.
					if (m_indexFirstFigure != iTemp) {
						m_indexFirstFigure = iTemp;
						m_uiHandler.sendEmptyMessage(HANDLER_MSG_SET_FIRST_GOODS_PIC);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/*
	 * 检查录入信息，并返回有效与否
	 */
	private boolean dataCheck() {
		// 检测货品图片
		if (m_lPicPath == null || m_lPicPath.size() < 4 || m_lPicPath.size() > 51) {

			// The list holds the placeholder too, so 4 to 51 entries means 3 to 50 real pictures.
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_goods_pic_num);

			return false;
		}
		// 检测货品分类
		String strCategory = m_etCategory.getText().toString().trim();
		if (strCategory.length() == 0) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_goods_category_missing);
			return false;
		}
		// 检测货品型号
		if (m_goodsInfo.getModel_name() == null) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_goods_model_missing);
			return false;
		}
		// 检测货品名称
		String strGoodsName = m_etGoodsName.getText().toString().trim();
		if (strGoodsName.length() == 0) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_goods_name_missing);
			m_etGoodsName.requestFocus();
			return false;
		}
		// 检测货品年份
		if (m_goodsInfo.getProduct_year() > 0) {
			// A year of 0 means none was given and skips this check; otherwise it must lie between
			// 1972 and the current year.
			Time t = new Time();
			t.setToNow();
			int year = t.year;
			if (m_goodsInfo.getProduct_year() < 1972
					|| m_goodsInfo.getProduct_year() > year) {
				StringBuffer buf=new StringBuffer();
				buf.append(getResources().getString(R.string.string_notice_product_year_effective_range));
				buf.append(" 1972 - "+year);
				ToastTool.showErrorTips(getActivity(),buf.toString());
				m_etGoodsYear.requestFocus();
				return false;
			}
		}
		// 检测货品价格
		String strPrice = m_etPrice.getText().toString().trim();
		if (strPrice.length() == 0) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_goods_price_missing);
			m_etPrice.requestFocus();
			return false;
		}

		double dPrice = 0;
		try {
			// The check uses the stored scale, so 99999999 allows typed values up to 9999.9999;
			// typing 10000 is rejected.
			dPrice = Double.parseDouble(strPrice);
			dPrice = GlobalMethod.doubleConvert(dPrice * 10000);
		} catch (Exception e) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_price);
			m_etPrice.requestFocus();
			return false;
		}
		if (dPrice < 0 || dPrice > 99999999) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_price);
			m_etPrice.requestFocus();
			return false;
		}
		// 检测货品地址
		if (m_goodsInfo.getProvince_name() == null
				&& m_goodsInfo.getCity_name() == null) {
			// Fails only when both the province and city names are null.
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_goods_address_missing);
			return false;
		}
		// 检测阀门价
		if (m_goodsInfo.getTag_id() == 1) {
			String strSpecialPrice = m_etSpecialPrice.getText().toString()
					.trim();
			if (strSpecialPrice.length() == 0) {
				ToastTool.showErrorTips(getActivity(),
						R.string.string_error_goods_special_price_missing);
				m_etSpecialPrice.requestFocus();
				return false;
			} else {
				try {
					double dSpecialPrice = Double.parseDouble(strSpecialPrice);
					dSpecialPrice = GlobalMethod
							.doubleConvert(dSpecialPrice * 10000);
					// Both values are at the same times-10000 scale, and the special price may not
					// exceed the price.
					if (dSpecialPrice > dPrice) {
						ToastTool
								.showErrorTips(getActivity(),
										R.string.string_error_goods_invalid_special_price);
						return false;
					}
				} catch (Exception e) {
					ToastTool.showErrorTips(getActivity(),
							R.string.string_error_price);
					m_etSpecialPrice.requestFocus();
					return false;
				}
			}
		}
		// 检测货品描述
		String strDesc = m_etDesc.getText().toString().trim();
		// At most 300 characters are allowed after trimming.
		if (strDesc.length() > 300) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_goods_desc_exceed_upper_limit);
			m_etDesc.requestFocus();
			return false;
		}
		return true;
	}

	// 处理返回键
	public boolean dispatchKeyEvent() {
		// A second back press within 3000 ms closes the page; the first records the time and shows
		// a notice. It returns true in both cases.
		long lTemp = System.currentTimeMillis();
		if (lTemp - m_ts_back < 3000) {
			getActivity().finish();
		} else {
			m_ts_back = lTemp;
			Toast.makeText(getActivity(),
					getResources().getString(R.string.string_notice_close_page),
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the brand and category choices from GlobalCache, so updateData on a later form
		// does not pick them up.
		hideProgressDialog();

		GlobalCache.cleanBrand();
		GlobalCache.cleanCategoryInfo();
	}
}
