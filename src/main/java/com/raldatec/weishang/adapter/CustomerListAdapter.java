/*
 * Binds a list of customer reservation records to list rows. Each row shows the customer's name
 * and phone, a reservation count, and the reserved goods' picture, release time, name, a
 * hours/year/region summary, price and the customer's expected price. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag, then attaches click listeners that dial the
 * customer, open a detail screen keyed by mobile, or mark the customer handled on the server
 * through handleItem. After a successful server reply, handleItem sends message 3 to the Handler
 * given to the constructor so the owning screen can react; the adapter itself does not change the
 * list.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.customer.CustomerDetailActivity;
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

public class CustomerListAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds only the holder of the row being bound right now; the listeners below capture the
	 * row's own info instead of reading this field later.
	 */
	private ViewHolder viewHolder; 
	/**
	 * Shared with the caller, not copied, and must be non-null because getCount calls size() on it
	 * directly.
	 */
	private List<CustomerInfo> data; 
	/**
	 * Receives message 3 when handling succeeds; if it is null, no message is sent.
	 */
	private Handler m_handler;
	
	public CustomerListAdapter(Context ct,List<CustomerInfo> data,Handler handler){
		this.mContext = ct;
		this.mInflater = LayoutInflater.from(ct);
		this.data = data;
		m_handler = handler;
		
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its views looked up only when the list offers no recycled view;
		// the holder is kept as the row's tag for reuse.
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_customer, null);
			
			viewHolder.tvCustomerName = (TextView)convertView.findViewById(R.id.tv_customer_name);
			viewHolder.tvCustomerPhone = (TextView)convertView.findViewById(R.id.tv_customer_phone);
			viewHolder.ivCall = (ImageView)convertView.findViewById(R.id.iv_call);
			viewHolder.tvReserveCount = (TextView)convertView.findViewById(R.id.tv_reserve_count);
			viewHolder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
			viewHolder.tvTimeRelease = (TextView)convertView.findViewById(R.id.tv_time_release);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView)convertView.findViewById(R.id.tv_additional);
			viewHolder.tvIntentionalPrice = (TextView)convertView.findViewById(R.id.tv_intentional_price);
			viewHolder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
			viewHolder.tvTimeReserve = (TextView)convertView.findViewById(R.id.tv_time_reserve);
			viewHolder.llBottom = (LinearLayout)convertView.findViewById(R.id.ll_bottom);
			viewHolder.btnHandle = (Button)convertView.findViewById(R.id.btn_handle);
			
			ViewGroup.LayoutParams lp1 = viewHolder.ivPic.getLayoutParams();
			// Sizing happens only at inflation, because recycled rows keep their params. For
			// example, a 1080 px screen gives 270, so the picture becomes 270x270 and the
			// release-time label is also 270 wide, aligned under it.
			int iDim = GlobalInfo.g_screen_width/4;
			lp1.width = iDim;
			lp1.height = iDim;
			viewHolder.ivPic.setLayoutParams(lp1);
			
			ViewGroup.LayoutParams lp2 = viewHolder.tvTimeRelease.getLayoutParams();
			lp2.width = iDim;
			viewHolder.tvTimeRelease.setLayoutParams(lp2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Guards against a position past the end, for instance if the list shrank before a redraw,
		// by returning the row unbound.
		if (data == null || position >= data.size()){
			return convertView;
		}

		final CustomerInfo info = data.get(position);
		if (info != null){
			if(info.getTruename() != null){
				viewHolder.tvCustomerName.setText(info.getTruename());
			}
			if (info.getMobile() != null){
				viewHolder.tvCustomerPhone.setText(info.getMobile());
			}
			// A count of 3 shows the reserve label, then 3, then the unit string. Zero or less
			// clears the text so a recycled row does not keep an old count.
			if(info.getReserve_count() > 0){
				StringBuffer buf1 = new StringBuffer();
				buf1.append(mContext.getResources().getString(R.string.string_menu_reserve));
				buf1.append(info.getReserve_count());
				buf1.append(mContext.getResources().getString(R.string.string_unit_machine));
				viewHolder.tvReserveCount.setText(buf1.toString());
			}else{
				viewHolder.tvReserveCount.setText("");
			}
			
			GoodsReserveInfo goodsInfo = info.getGoods_reserve_info();
			if (goodsInfo != null) {
				if (goodsInfo.getImage_url() != null && goodsInfo.getImage_url().length()>0) {
					if(goodsInfo.getImage_url().startsWith("http://")){
						UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(goodsInfo.getImage_url()), viewHolder.ivPic,
								R.drawable.img_default_220);
					}else{
						UniversalImageLoadTool.display_default(goodsInfo.getImage_url(), viewHolder.ivPic,R.drawable.img_default_220);
					}
					
				}else{
					UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_220);
				}
				if(goodsInfo.getRelease_time()>0){
					// The release time is treated as seconds, and multiplying by 1000 gives the
					// milliseconds Date expects.
					viewHolder.tvTimeRelease.setText(GlobalInfo.g_dateFormat2.format(new Date(goodsInfo.getRelease_time()*1000)));
				}else{
					viewHolder.tvTimeRelease.setText("");
				}
				
				if(goodsInfo.getGoods_name() != null){
					viewHolder.tvName.setText(goodsInfo.getGoods_name());
				}else{
					viewHolder.tvName.setText("");
				}
				
				// Builds "hours | year | region". For example, 1200 hours, year 2015 and a region
				// name give 1200 plus the hour unit, " | ", 2015 plus the year unit, " | ", and
				// the region. Zero or negative numbers and a null region use the unknown strings.
				StringBuffer bufAdditional = new StringBuffer();
				if (goodsInfo.getHours() > 0) {
					bufAdditional.append(goodsInfo.getHours());
					bufAdditional.append(mContext.getResources().getString(R.string.string_unit_hour));

				}else{
					bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_hour));
				}
						
				
				bufAdditional.append(" | ");
				if (goodsInfo.getProduct_year() > 0) {
					bufAdditional.append(goodsInfo.getProduct_year());
					bufAdditional.append(mContext.getResources().getString(R.string.string_unit_year));

				}else{
					bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_year));
				}
				bufAdditional.append(" | ");
				if (goodsInfo.getRegion_name() != null) {
					bufAdditional.append(goodsInfo.getRegion_name());
				}else{
					bufAdditional.append(mContext.getResources().getString(R.string.string_address_unknown));
				}
				viewHolder.tvAdditional.setText(bufAdditional.toString());
				
				// A negative price means unknown; zero is still formatted as a price.
				if(goodsInfo.getPrice() >= 0){
					viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(goodsInfo.getPrice()));
				}else{
					viewHolder.tvPrice.setText(mContext.getResources().getString(R.string.string_unknown));
				}
				
				// Tag 1 marks a special offer. Its special price replaces the normal price only
				// when it is non-negative; otherwise the normal price set above stays.
				if(goodsInfo.getTag_id() == 1){//特价
					if(goodsInfo.getSpecial_price() >= 0){
						viewHolder.tvPrice.setText((GlobalMethod.getFormattedPrice(goodsInfo.getSpecial_price())));
					}
				}
				
				if (info.getExpect_price() >= 0) {
					viewHolder.tvIntentionalPrice.setText(GlobalMethod.getFormattedPrice(info.getExpect_price()));
				} else {
					viewHolder.tvIntentionalPrice.setText(mContext.getResources().getString(R.string.string_unknown));
				}
				
				// The reservation creation time, also in seconds, is shown only when positive.
				if(info.getCreate_time()>0){
					viewHolder.tvTimeReserve.setText(GlobalInfo.g_dateFormat3.format(new Date(info.getCreate_time()*1000)));
				}
			}
				
				// This check sits outside the goods block, so it runs for any non-null record. A
				// value of 2 shows the bottom bar holding the handle button; any other value hides
				// it.
				if(info.getIs_handle() == 2){
					viewHolder.llBottom.setVisibility(View.VISIBLE);
				}else{
					viewHolder.llBottom.setVisibility(View.GONE);
				}
				
				// Listeners are set again on every bind, replacing the recycled row's earlier ones
				// so taps act on this row's record.
				viewHolder.tvCustomerPhone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(info.getMobile() != null){
							callCustomer(info.getMobile());
						}						
					}
				});
				viewHolder.ivCall.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(info.getMobile() != null){
							callCustomer(info.getMobile());
						}						
					}
				});
				// The mobile is nested in a Bundle under "bundle_customer_detail", so the receiver
				// must read that bundle first and then "customer_detail_mobile".
				viewHolder.tvReserveCount.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(info.getMobile() != null){
							Intent intent = new Intent();
							intent.setClass(mContext, CustomerDetailActivity.class);
							Bundle bdl = new Bundle();
							bdl.putString("customer_detail_mobile",info.getMobile());
							intent.putExtra("bundle_customer_detail",
									bdl);
							mContext.startActivity(intent);
						}						
					}
				});
				
				viewHolder.btnHandle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(info.getMobile() != null){
							handleItem(info.getMobile());
						}						
					}
				});
				
		}
		
		return convertView;
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
	 * user.
	 */
	private void callCustomer(String num){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + num);
		intent.setData(data);
		mContext.startActivity(intent);  
	}
	
	/**
	 * Caches one row's view lookups so recycled rows skip findViewById.
	 */
	private class ViewHolder { 
		TextView tvCustomerName;
		TextView tvCustomerPhone;
		ImageView ivCall;
		TextView tvReserveCount;
		ImageView ivPic;
		TextView tvTimeRelease;
		TextView tvName;
		TextView tvAdditional;
		TextView tvIntentionalPrice;
		TextView tvPrice;
		TextView tvTimeReserve;
		LinearLayout llBottom;
		Button btnHandle;
     } 
	
	/**
	 * 设置已经处理预约的客户
	 * @param mobile
	 */
	private void handleItem(String mobile){
		// With no network, the user sees a warning and no request is sent.
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			ToastTool.showWarningTips(mContext, R.string.string_error_no_network);
			return;
		}
				
		// The shared basic parameters from HttpUtil are sent along with the customer's mobile.
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		params.addBodyParameter("mobile", mobile);
		
		MyHttpTool http = new MyHttpTool();
		http.send(mContext, HttpRequest.HttpMethod.POST, "https://api.shop.example/customer/doHandle", params,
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
						// bFlag turns true once the reply has a meta object. Because optString
						// returns an empty string rather than null, that is any reply with meta.
						// Replies that are missing it, are not 200, or fail to parse fall through
						// to the generic failure tip.
						boolean bFlag = false;
						if (responseInfo != null
								&& responseInfo.statusCode == 200
								&& responseInfo.result != null) {

							try {
								JSONObject jsonObj = new JSONObject(
										responseInfo.result);
								jsonObj = jsonObj.optJSONObject("meta");
								if (jsonObj != null) {
									String strStatus = jsonObj
											.optString("status");
									if (strStatus != null) {
										String strInfo = jsonObj
												.optString("info");
										bFlag = true;
										// "N000000" is the success status, which leads to the
										// success tip and message 3. Any other status shows the
										// server's info text, which may be empty.
										if ("N000000"
												.equals(strStatus)) {
											ToastTool.showSuccessTips(mContext,
													R.string.string_success_setting);
											if(m_handler != null){
												m_handler.sendEmptyMessage(3);
											}
										} else {// 错误了
											ToastTool.showErrorTips(mContext,
													strInfo);
										}
									}
								}
							} catch (Exception e) {
							}
						}
						if (!bFlag) {
							ToastTool.showErrorTips(mContext,
									R.string.string_error_setting_failed);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures show the same generic failure tip as an unreadable
						// reply.
						ToastTool.showErrorTips(mContext,
								R.string.string_error_setting_failed);
					}
				});
	}
	
}
