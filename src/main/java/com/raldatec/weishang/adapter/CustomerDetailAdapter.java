/*
 * Binds CustomerInfo entries to rows. Each row shows the customer's name and phone, the reserved
 * goods' picture, release time, name, an hours/year/region summary and price, plus the customer's
 * expected price and reservation time. Tapping the phone text or the call icon opens the dialer.
 * Tapping the collection icon posts a toggle to the server; on the success status it flips
 * is_collect on the entry and sends message 3 to the handler given to the constructor. Holders are
 * cached in each row's tag, and picture and release-time widths are set once per inflated row from
 * the screen width.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CustomerInfo;
import com.raldatec.weishang.vo.GoodsReserveInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/*
 * 客户详情数据适配器
 */
public class CustomerDetailAdapter extends BaseAdapter {
	private List<CustomerInfo> data;

	private LayoutInflater mInflater;
	
	/**
	 * Shared field that each getView call reassigns; it holds the current row's holder only.
	 */
	private ViewHolder viewHolder;
	private Context mContext;
	/**
	 * May be null; its only use is to send message 3 after a confirmed collection toggle.
	 */
	private Handler m_handler;

	private class ViewHolder {
		TextView tvCustomerName;
		TextView tvCustomerPhone;
		ImageView ivCall;
		ImageView ivCollection;
		
		ImageView ivPic;
		TextView tvTimeRelease;
		TextView tvName;
		TextView tvAdditional;
		TextView tvIntentionalPrice;
		TextView tvPrice;
		TextView tvTimeReserve;
	}

	public CustomerDetailAdapter(Context ct, List<CustomerInfo> list, Handler handkler) {
		this.mContext = ct;
		this.mInflater = LayoutInflater.from(ct);
		this.data = list;
		this.m_handler = handkler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_customer_detail, null);
			viewHolder.tvCustomerName = (TextView) convertView.findViewById(R.id.tv_customer_name);
			viewHolder.tvCustomerPhone = (TextView) convertView.findViewById(R.id.tv_customer_phone);
			viewHolder.ivCall = (ImageView) convertView.findViewById(R.id.iv_call);
			viewHolder.ivCollection = (ImageView) convertView.findViewById(R.id.iv_collection);
			
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tvTimeRelease = (TextView) convertView.findViewById(R.id.tv_time_release);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) convertView.findViewById(R.id.tv_additional);
			viewHolder.tvIntentionalPrice = (TextView) convertView.findViewById(R.id.tv_intentional_price);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tvTimeReserve = (TextView) convertView.findViewById(R.id.tv_time_reserve);
            
            //reset图片的显示尺寸
			ViewGroup.LayoutParams lp1 = viewHolder.ivPic.getLayoutParams();
			// A quarter of the screen width, e.g. 1080 px gives a 270 px square picture and a 270
			// px wide release-time label. This is applied only when a row is inflated.
			int iDim = GlobalInfo.g_screen_width / 4;
			lp1.width = iDim;
			lp1.height = iDim;
			viewHolder.ivPic.setLayoutParams(lp1);
			
			//reset文字的宽度
			ViewGroup.LayoutParams lp2 = viewHolder.tvTimeRelease.getLayoutParams();
			lp2.width = iDim;
			viewHolder.tvTimeRelease.setLayoutParams(lp2);
            
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Guard: a missing list or an out-of-range position returns the row without binding any
		// data.
		if (null == data || position >= data.size()) return convertView;
		
		final CustomerInfo info = data.get(position);
		if (null == info) return convertView;
		
		// Text is set only when the value is non-null; otherwise the TextView keeps the text it
		// already had.
		if (null != info.getTruename()) {
			viewHolder.tvCustomerName.setText(info.getTruename());
		}
		if (null != info.getMobile()) {
			viewHolder.tvCustomerPhone.setText(info.getMobile());
		}
		// is_collect 1 marks the icon selected; any other value clears it.
		if (1 == info.getIs_collect()) {
			viewHolder.ivCollection.setSelected(true);
		} else {
			viewHolder.ivCollection.setSelected(false);
		}
		
		// Everything up to the expected price depends on the reservation's goods info and is
		// skipped when it is null.
		GoodsReserveInfo goodsInfo = info.getGoods_reserve_info();
		if (null != goodsInfo) {
		if (null != goodsInfo.getImage_url() && goodsInfo.getImage_url().length() > 0) {
			if (goodsInfo.getImage_url().startsWith("http://")) {
				UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(goodsInfo.getImage_url()), viewHolder.ivPic, R.drawable.img_default_220);
			} else {
				UniversalImageLoadTool.display_default(goodsInfo.getImage_url(), viewHolder.ivPic, R.drawable.img_default_220);
			}
		}
		if (goodsInfo.getRelease_time() > 0) {
			// Release time is in seconds and is scaled to milliseconds for Date, e.g. 60 becomes
			// 60000 ms.
			viewHolder.tvTimeRelease.setText(GlobalInfo.g_dateFormat2.format(new Date(goodsInfo.getRelease_time() * 1000)));
		}
		if (null != goodsInfo.getGoods_name()) {
			viewHolder.tvName.setText(goodsInfo.getGoods_name());
		}
		// Builds "hours | year | region". For example, 1200 hours, year 2010 and a named region
		// give "1200"+hour unit+" | 2010"+year unit+" | "+region. A value of zero or below, or a
		// null region, uses the matching unknown string.
		StringBuffer bufAdditional = new StringBuffer();
		if (goodsInfo.getHours() > 0) {
			bufAdditional.append(goodsInfo.getHours());
			bufAdditional.append(mContext.getResources().getString(R.string.string_unit_hour));
		} else {
			bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_hour));
		}
		bufAdditional.append(" | ");
		
		if (goodsInfo.getProduct_year() > 0) {
			bufAdditional.append(goodsInfo.getProduct_year());
			bufAdditional.append(mContext.getResources().getString(R.string.string_unit_year));
		} else {
			bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_year));
		}
		bufAdditional.append(" | ");
		
		if (null != goodsInfo.getRegion_name()) {
			bufAdditional.append(goodsInfo.getRegion_name());
		} else {
			bufAdditional.append(mContext.getResources().getString(R.string.string_address_unknown));
		}
		viewHolder.tvAdditional.setText(bufAdditional.toString());
		
		// A price of 0 is still formatted; only a negative price shows the unknown text.
		if (goodsInfo.getPrice() >= 0) {
			viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(goodsInfo.getPrice()));
		} else {
			viewHolder.tvPrice.setText(mContext.getResources().getString(R.string.string_unknown));
		}
		// When tag_id is 1, a non-negative special price replaces the normal price; a negative one
		// leaves the normal price shown.
		if (goodsInfo.getTag_id() == 1) {
			if (goodsInfo.getSpecial_price() >= 0) {
				viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(goodsInfo.getSpecial_price()));
			}
		}
		}
		
		// The customer's own expected price is set outside the goods block, so it shows even when
		// the goods info is null.
		if (info.getExpect_price() >= 0) {
			viewHolder.tvIntentionalPrice.setText(GlobalMethod.getFormattedPrice(info.getExpect_price()));
		} else {
			viewHolder.tvIntentionalPrice.setText(mContext.getResources().getString(R.string.string_unknown));
		}
		
		// Reservation time is also in seconds but uses g_dateFormat3, while release time uses
		// g_dateFormat2.
		if (info.getCreate_time() > 0) {
			viewHolder.tvTimeReserve.setText(GlobalInfo.g_dateFormat3.format(new Date(info.getCreate_time() * 1000)));
		}
		
		// Listeners are set again on every bind, so each one captures the current row's info and
		// replaces the one from the row's previous use.
		viewHolder.tvCustomerPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != info.getMobile()) {
					callCustomer(info.getMobile());
				}
			}
		});
		
		viewHolder.ivCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != info.getMobile()) {
					callCustomer(info.getMobile());
				}
			}
		});
		
		viewHolder.ivCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCollectionStatus(info);
			}
		});

		return convertView;
	}
	
	/**  
	 * 拨打客户电话
	 * @param num
	 */
	private void callCustomer(String num) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + num);
		intent.setData(data);
		mContext.startActivity(intent);
	}
	
	/**  
	 * 设置客户收藏状态
	 */
	private void setCollectionStatus(final CustomerInfo info) {
		// 检测网络状态
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			// Without a network the user gets a warning and no request is sent.
			ToastTool.showWarningTips(mContext, R.string.string_error_no_network);
			return;
		}

		String setCollectionUrl = "http://api.mall.example/customer/setCustomerCollectionStatus";
		
		// The request sends the customer's mobile and the opposite of the current state:
		// is_collect 1 sends "0", any other value sends "1".
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		params.addBodyParameter("mobile", info.getMobile());	
		if (info.getIs_collect() == 1) {
			params.addBodyParameter("is_collect", "0");
		} else {
			params.addBodyParameter("is_collect", "1");
		}
		
		MyHttpTool http = new MyHttpTool();
		http.send(mContext, HttpRequest.HttpMethod.POST,
				setCollectionUrl, params,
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
						// Set once the response has a meta object with a status, whatever the
						// status is. It stays false for a null or non-200 response, a null body,
						// missing meta or a parse error, and only that case shows the generic
						// failure toast.
						boolean bFlag = false;
						// 服务器响应
						if (null != responseInfo) {
							// 响应正常
							if (200 == responseInfo.statusCode) {
								// 转成JSONObject 
								if (null != responseInfo.result) {
									try {
										JSONObject jsonResp = new JSONObject(responseInfo.result);
										
										JSONObject jsonMeta = jsonResp.optJSONObject("meta");
										if (null != jsonMeta) {
											String strStatus = jsonMeta.optString("status");
											if (strStatus != null) {
												String strInfo = jsonMeta.optString("info");
												
												bFlag = true;
												// 成功
												if ("N000000".equals(strStatus)) {
													ToastTool.showSuccessTips(mContext, R.string.string_success_setting);
													
													// The local flag is flipped only after the server
													// confirms. The list itself is not refreshed here;
													// message 3 to the handler is the only signal sent
													// out.
													if (info.getIs_collect() == 1) {
														info.setIs_collect(0);
													} else {
														info.setIs_collect(1);
													}
													if (null != m_handler) {
														m_handler.sendEmptyMessage(3);
													}
												} else {
													ToastTool.showErrorTips(mContext, strInfo);
												}
											}
										}
									} catch (Exception e) {

									}
								}
							}
						}
						
						// 提示
						if (!bFlag) {
							ToastTool.showErrorTips(mContext, R.string.string_error_setting_failed);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure shows the same generic failure toast.
						ToastTool.showErrorTips(mContext, R.string.string_error_setting_failed);
					}
				});
	}
}
