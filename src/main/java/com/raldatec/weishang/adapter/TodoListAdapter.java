/*
 * Binds a list of ApplyInfo records to rows of the list_item_my_todo layout, showing each record's
 * goods image, tag icon, times, details line, price, counts and message, plus a status-dependent
 * set of four buttons. getView reuses rows through a ViewHolder kept in each row's tag. On rows
 * with status 1, the confirm button calls confirmSold, which posts status 3 for the goods and
 * shop, shows a toast and, on success, sends empty message 33 to the Handler given at
 * construction. The reject button opens ApplyRejectActivity with the goods and shop ids in a
 * bundle.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.trade.ApplyRejectActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.ApplyInfo;
import com.raldatec.weishang.vo.TradeGoodsInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TodoListAdapter extends BaseAdapter {

    /**
     * The caller's list is read directly on every call, so getCount and getView reflect the list's
     * contents at the time they run.
     */
    private List<ApplyInfo> data;
	private LayoutInflater mInflater;
	/**
	 * A single field, overwritten by every getView call, that points at the holder of the row
	 * currently being bound.
	 */
	private ViewHolder viewHolder;
	private Context mContext;
	/**
	 * May be null; confirmSold checks it before sending the success message.
	 */
	private Handler mHandler;
	

	public TodoListAdapter(Context ct, List<ApplyInfo> data,Handler handler) {
		mContext = ct;
		mInflater = LayoutInflater.from(ct);
		this.data = data;
		mHandler=handler;
	}

	
	@Override
	public int getCount() {
		// Requires a non-null list, although getView itself tolerates a null one.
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
		// Only a freshly inflated row has its child views looked up and resized; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_my_todo, null);
			viewHolder.tvMessage=(TextView) convertView.findViewById(R.id.tv_message);
			viewHolder.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			viewHolder.ivPicTag = (ImageView) convertView
					.findViewById(R.id.iv_pic_tag);
			viewHolder.tvTime1 = (TextView) convertView
					.findViewById(R.id.tv_time_1);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) convertView
					.findViewById(R.id.tv_additional);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tvRead = (TextView) convertView
					.findViewById(R.id.tv_read_count);
			viewHolder.tvLike = (TextView) convertView
					.findViewById(R.id.tv_like_count);
			viewHolder.tvTime2 = (TextView) convertView
					.findViewById(R.id.tv_time_2);
			viewHolder.btnConfirm=(Button) convertView.findViewById(R.id.btn_confirm);
			viewHolder.btnReject=(Button) convertView.findViewById(R.id.btn_reject);
			viewHolder.btnConfirmed=(Button) convertView.findViewById(R.id.btn_confirmed);
			viewHolder.btnRejected=(Button) convertView.findViewById(R.id.btn_rejected);
			
			// 调整图片大小（正方形）
	    	ViewGroup.LayoutParams lp1 = viewHolder.ivPic.getLayoutParams();
	    	// The picture is made square at a quarter of the screen width, e.g. 1080 px wide gives
	    	// 270 x 270.
	    	int iDim = GlobalInfo.g_screen_width / 4;
	    	lp1.width = iDim;
	    	lp1.height = iDim;
	    	viewHolder.ivPic.setLayoutParams(lp1);
	    	
	    	// 调整文字宽度，以适应图片宽度
	    	ViewGroup.LayoutParams lp2 = viewHolder.tvTime1.getLayoutParams();
	    	// The first time label gets the same width as the picture, so it lines up beneath it.
	    	lp2.width = iDim;
	    	viewHolder.tvTime1.setLayoutParams(lp2);	    	

			// Storing the holder in the tag lets later calls with this convertView skip
			// findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rows whose position is past the end of the list, or whose list is null, are returned
		// without being bound.
		if (data != null && position < data.size()) {
			final ApplyInfo applyInfo = data.get(position);
			if (applyInfo != null && applyInfo.getGoodsinfo() != null) {
				TradeGoodsInfo goodsInfo = applyInfo.getGoodsinfo();
				
				if (applyInfo.getMessage() != null) {
					viewHolder.tvMessage.setText(applyInfo.getMessage());
				} else {
					// Null fields are set to empty text so a recycled row does not keep the
					// previous item's values.
					viewHolder.tvMessage.setText("");
				}

				if (goodsInfo.getImage_url() != null && goodsInfo.getImage_url().startsWith("http://")) {
					UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(goodsInfo.getImage_url()), viewHolder.ivPic,R.drawable.img_default_220);
				} else {
					UniversalImageLoadTool.display_default(goodsInfo.getImage_url(), viewHolder.ivPic,R.drawable.img_default_220);
				}

				if (goodsInfo.getRelease_time() > 0) {
					// Release time is in seconds; multiplying by 1000L gives milliseconds in long
					// arithmetic, e.g. 1500000000 becomes 1500000000000.
					viewHolder.tvTime1.setText(GlobalInfo.g_dateFormat2.format(new Date(goodsInfo.getRelease_time()*1000L)));
				} else {
					viewHolder.tvTime1.setText("");
				}

				// The tag icon is shown only for a non-empty path and is hidden otherwise, which
				// also clears a recycled row's icon.
				if (goodsInfo.getTag_logo_path() != null && goodsInfo.getTag_logo_path().length()>0) {
					viewHolder.ivPicTag.setVisibility(View.VISIBLE);
					if (goodsInfo.getTag_logo_path().startsWith("http://")) {
						UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(goodsInfo.getTag_logo_path()), viewHolder.ivPicTag,R.drawable.ic_tag_default);
					} else {
						UniversalImageLoadTool.display_default(goodsInfo.getTag_logo_path(), viewHolder.ivPicTag,R.drawable.ic_tag_default);					
					}				
				} else {
					viewHolder.ivPicTag.setVisibility(View.GONE);
				}

				if (goodsInfo.getGoods_name() != null) {
					viewHolder.tvName.setText(goodsInfo.getGoods_name());
				} else {
					viewHolder.tvName.setText("");
				}

				// Builds three parts joined by " | ", each falling back to an "unknown" string.
				// For example, hours 1200, year 2015 and region X give "1200<hour unit> |
				// 2015<year unit> | X".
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

				if (goodsInfo.getRegion_name() != null) {
					bufAdditional.append(goodsInfo.getRegion_name());
				} else {
					bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_address));
				}
				viewHolder.tvAdditional.setText(bufAdditional.toString());

				StringBuffer bufPrice = new StringBuffer();
				
				// 有意向价时先显示意向价，再显示标价
				if (applyInfo.getAgent_deal_price() > 0) {
					bufPrice.append(mContext.getResources().getString(R.string.string_intentional_price));
					bufPrice.append(" ");
					bufPrice.append(GlobalMethod.getFormattedPrice(applyInfo.getAgent_deal_price()));
				} 
				// bufPrice is new for each row, so it is non-empty here only when the intentional
				// price was added; the space then separates it from the listed price.
				if (bufPrice.length() > 0) {
					bufPrice.append(" ");
				}
				bufPrice.append(mContext.getResources().getString(R.string.string_price));
				bufPrice.append(" ");
				// With tag_id 1, the special price is shown in place of the regular price.
				if (goodsInfo.getTag_id() == 1) {
					bufPrice.append(GlobalMethod.getFormattedPrice(goodsInfo.getSpecial_price()));
				} else {
					bufPrice.append(GlobalMethod.getFormattedPrice(goodsInfo.getPrice()));
				}
				viewHolder.tvPrice.setText(bufPrice.toString());				
				
				// Appending "" turns the numeric counts into text.
				viewHolder.tvRead.setText(goodsInfo.getPv() + "");
				viewHolder.tvLike.setText(goodsInfo.getPc() + "");				

				if (applyInfo.getDo_application_time() > 0) {
					viewHolder.tvTime2.setText(GlobalInfo.g_dateFormat2.format(new Date(applyInfo.getDo_application_time()*1000L)));
				} else {
					viewHolder.tvTime2.setText("");
				}

				// Status 1 shows confirm and reject, 2 shows only the rejected button, 3 shows
				// only the confirmed button, and any other value hides all four.
				switch (applyInfo.getSale_application_status()) {
					case 1:
						viewHolder.btnConfirm.setVisibility(View.VISIBLE);
						viewHolder.btnReject.setVisibility(View.VISIBLE);
						viewHolder.btnConfirmed.setVisibility(View.GONE);
						viewHolder.btnRejected.setVisibility(View.GONE);
						
						// The listeners capture the final applyInfo of this binding and are
						// replaced on each bind of a status 1 row.
						viewHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmSold(applyInfo.getGoods_id(), applyInfo.getShop_id());
							}
						});
						
						viewHolder.btnReject.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {
								// The activity receives goods_id and shop_id inside a Bundle
								// stored under the extra key bundle_appy_reject.
								Intent intent = new Intent();
								intent.setClass(mContext, ApplyRejectActivity.class);
								Bundle bdl = new Bundle();
								bdl.putInt("goods_id", applyInfo.getGoods_id());
								bdl.putInt("shop_id", applyInfo.getShop_id());
								intent.putExtra("bundle_appy_reject", bdl);
								mContext.startActivity(intent);
							}
						});	
						
						break;
					case 2:
						viewHolder.btnConfirm.setVisibility(View.GONE);
						viewHolder.btnReject.setVisibility(View.GONE);
						viewHolder.btnConfirmed.setVisibility(View.GONE);
						viewHolder.btnRejected.setVisibility(View.VISIBLE);
						break;
					case 3:
						viewHolder.btnConfirm.setVisibility(View.GONE);
						viewHolder.btnReject.setVisibility(View.GONE);
						viewHolder.btnConfirmed.setVisibility(View.VISIBLE);
						viewHolder.btnRejected.setVisibility(View.GONE);
						break;
					default:
						viewHolder.btnConfirm.setVisibility(View.GONE);
						viewHolder.btnReject.setVisibility(View.GONE);
						viewHolder.btnConfirmed.setVisibility(View.GONE);
						viewHolder.btnRejected.setVisibility(View.GONE);
						break;
				}
			}
		}		

		return convertView;
	}
	
	/**
	 * 确认
	 * 
	 * @param goodsID 商品 ID
	 * @param shopID 门店ID
	 */
	private void confirmSold(int goodsID,int shopID) {
		// With no network, a warning is shown and no request is made.
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			ToastTool.showWarningTips(mContext, R.string.string_error_no_network);
			return;
		}
		
		// The basic request parameters come from HttpUtil, and the three body fields are added on
		// top.
		RequestParams params = HttpUtil.getHttpRequestBasicParam();	
    	params.addBodyParameter("goods_id", goodsID + "");
    	params.addBodyParameter("sale_application_status", "3");
    	params.addBodyParameter("shop_id",shopID + "");
    	
    	MyHttpTool http = new MyHttpTool();	
    	http.send(mContext,HttpRequest.HttpMethod.POST, "https://api.shop.example//transaction/doAgentSaleFinishedApplication", 
                params,
                new RequestCallBack<String>(){
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Set only when the body parses and carries a meta.status. Any other
						// outcome, including a JSON parse exception, leads to the generic error
						// toast below.
						boolean bFlag=false;
						if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {	
							try {
								JSONObject jsonReturn = new JSONObject(responseInfo.result);    							
								JSONObject jsonMeta = jsonReturn.optJSONObject("meta");
								if (jsonMeta != null) {
									// A null default separates a missing status from an empty one,
									// so a missing status counts as a failure.
									String strStatus = jsonMeta.optString("status", null);
									if (strStatus != null) {	
										String strInfo = jsonMeta.optString("info");												
										bFlag=true;
										// Only this exact status counts as success. Any other
										// status shows the server's info text instead of the
										// generic message.
										if ("N000000".equals(strStatus)) {
											ToastTool.showSuccessTips(mContext, R.string.string_success_set_sold);
											// Success is still shown when no handler was supplied;
											// only the notification is skipped.
											if(mHandler!=null)
												mHandler.sendEmptyMessage(33);
										} else {
											ToastTool.showErrorTips(mContext, strInfo);
										}		
									}										
								}
							}catch (Exception e){}	
						} 
						if(!bFlag){
							ToastTool.showErrorTips(mContext, R.string.string_error_set_sold);
						}
					}							

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures show the same generic error as an unreadable
						// response.
						ToastTool.showErrorTips(mContext, R.string.string_error_set_sold);
					}
			});		

	}
	
	/**
	 * Caches one row's child views so that rebinding a recycled row needs no view lookups.
	 */
	@SuppressWarnings("unused")
	private class ViewHolder {
		ImageView ivPic;
		ImageView ivPicTag;
		TextView tvTime1;
		TextView tvName;
		TextView tvAdditional;
		TextView tvPrice;
		TextView tvRead;
		TextView tvLike;
		TextView tvTime2;
		TextView tvMessage;
		Button btnConfirm;
		Button btnReject;
		Button btnConfirmed;
		Button btnRejected;
	}
}
