/*
 * Binds a list of GoodsListItem objects to recycled list rows and handles taps on those rows. The
 * chooseFlag field picks one of two modes for every row. In selection mode, tapping a row flips
 * that item's chosen state and redraws the list. In normal mode, a row tap opens the goods detail
 * screen, and the like and agent icons each send a POST request. On a success status, the request
 * callbacks change the item in the shared list and send message 2 to the handler; they do not
 * redraw the list themselves.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.GoodsDetailActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.GoodsListItem;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 分销商品Adapter
 */
public class DistributionGoodsAdapter extends BaseAdapter {
	
	/**
	 * Read on every getView call, so changing it through setChooseFlag alters visible rows only
	 * after the list rebinds them.
	 */
	private boolean chooseFlag = false;
	private Context mContext;
	/**
	 * Held by reference and returned as is by getAllData, so chosen and follow changes made here
	 * are visible to the caller through the same list object.
	 */
	private List<GoodsListItem> mList;
	private LayoutInflater mInflater;
	/**
	 * May be null; every sendEmptyMessage call below checks for that first.
	 */
	private Handler mHandler;
	/**
	 * Reassigned on every getView call, so it always holds the holder of the row bound most
	 * recently.
	 */
	private ViewHolder viewHolder;
	
	public DistributionGoodsAdapter(Context context, List<GoodsListItem> list, 
			Handler handler) {
		this.mContext = context;
		this.mList = list;
		this.mHandler = handler;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 是否选择
	 * @return
	 */
	public boolean isChooseFlag() {
		return chooseFlag;
	}

	/**
	 * 设置是否要选择的标志位
	 * @param chooseFlag
	 */
	public void setChooseFlag(boolean chooseFlag) {
		this.chooseFlag = chooseFlag;
	}

	/**
	 * 返回所有数据
	 * @return
	 */
	public List<GoodsListItem> getAllData() {
		return mList;
	}
	 
	@Override
	public int getCount() {
		return mList.size();
	}
 
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when items are inserted or removed.
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its child views looked up only when no recycled view is passed in;
		// otherwise the holder is read back from the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_distribution_goods, null);
			viewHolder.ivChoose = (ImageView)convertView.findViewById(R.id.iv_choose);
			viewHolder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
			viewHolder.ivPicTag = (ImageView)convertView.findViewById(R.id.iv_pic_tag);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView)convertView.findViewById(R.id.tv_additional);
			viewHolder.tvPriceTitle = (TextView)convertView.findViewById(R.id.tv_price_title);
			viewHolder.tvSpecialPrice = (TextView)convertView.findViewById(R.id.tv_special_price);
			viewHolder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
			viewHolder.tvBonus = (TextView)convertView.findViewById(R.id.tv_bonus);
			viewHolder.tvReadCount = (TextView)convertView.findViewById(R.id.tv_read_count);
			viewHolder.tvLikeCount = (TextView)convertView.findViewById(R.id.tv_like_count);
			viewHolder.tvAgentCount = (TextView)convertView.findViewById(R.id.tv_agent_count);
			viewHolder.ivLike = (ImageView)convertView.findViewById(R.id.iv_like);
			viewHolder.ivAgent = (ImageView)convertView.findViewById(R.id.iv_agent);
			
			LayoutParams lp1 = viewHolder.ivPic.getLayoutParams();
			// The thumbnail is a square one quarter of the screen width, e.g. 1080 px gives 270 x
			// 270. The time label gets the same width.
			int iDim = GlobalInfo.g_screen_width / 4;
			lp1.width = iDim;
			lp1.height = iDim;
			viewHolder.ivPic.setLayoutParams(lp1);
			
			LayoutParams lp2 = viewHolder.tvTime.getLayoutParams();
			lp2.width = iDim;
			viewHolder.tvTime.setLayoutParams(lp2);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final GoodsListItem info = mList.get(position);
		if (info != null) {
			if (info.getImage_url() != null && info.getImage_url().length() > 0) {
				if (info.getImage_url().startsWith("http://")) {
					UniversalImageLoadTool.display_default(
							BitmapUtil.getSmallImageUrl(info.getImage_url()), 
							viewHolder.ivPic, R.drawable.img_default_220);
				} else {
					UniversalImageLoadTool.display_default(info.getImage_url(), 
							viewHolder.ivPic, R.drawable.img_default_220);
				}
			} else {
				UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_220);
			}
			// The release time is multiplied by 1000L to turn seconds into the milliseconds Date
			// expects, e.g. 1 becomes 1000 ms, with long arithmetic. Zero or negative times show
			// an empty label.
			if (info.getRelease_time() > 0) {
				viewHolder.tvTime.setText(GlobalInfo.g_dateFormat2.format(
						new Date(info.getRelease_time() * 1000L)));
			} else {
				viewHolder.tvTime.setText("");
			}
			
			// The tag image is set to GONE when there is no path, so a recycled row does not keep
			// the previous item's tag.
			if (info.getTag_logo_path() != null && info.getTag_logo_path().length() > 0) {
				viewHolder.ivPicTag.setVisibility(View.VISIBLE);
				if (info.getTag_logo_path().startsWith("http://")) {
					UniversalImageLoadTool.display_default(
							BitmapUtil.getSmallImageUrl(info.getTag_logo_path()), 
							viewHolder.ivPicTag, R.drawable.ic_tag_default);
				} else {
					UniversalImageLoadTool.display_default(info.getTag_logo_path(), 
							viewHolder.ivPicTag, R.drawable.ic_tag_default);
				}
			} else {
				viewHolder.ivPicTag.setVisibility(View.GONE);
			}
			
			if (info.getGoods_name() != null) {
				viewHolder.tvName.setText(info.getGoods_name());
			} else {
				viewHolder.tvName.setText("");
			}
			
			// Builds "hours | year | region", e.g. hours 120 and year 2010 give "120" plus the
			// hour unit, " | ", "2010" plus the year unit, " | ", then the region. Values of zero
			// or less, and a null region, use the unknown strings instead; an empty region stays
			// empty.
			StringBuffer bufAdditional = new StringBuffer();
			if (info.getHours() > 0) {
				bufAdditional.append(info.getHours());
				bufAdditional.append(mContext.getResources().getString(
						R.string.string_unit_hour));
			} else {
				bufAdditional.append(mContext.getResources().getString(
						R.string.string_unknown_hour));
			}			
			bufAdditional.append(" | ");
			
			if (info.getProduct_year() > 0) {
				bufAdditional.append(info.getProduct_year());
				bufAdditional.append(mContext.getResources().getString(
						R.string.string_unit_year));
			} else {
				bufAdditional.append(mContext.getResources().getString(
						R.string.string_unknown_year));
			}
			bufAdditional.append(" | ");
			
			if (info.getRegion_name() != null) {
				bufAdditional.append(info.getRegion_name());
			} else {
				bufAdditional.append(mContext.getResources().getString(
						R.string.string_address_unknown));
			}
			viewHolder.tvAdditional.setText(bufAdditional.toString());
			
			// Tag id 1 shows the special price with the original price struck through. Each branch
			// sets visibility, colour and paint flags explicitly because recycled rows carry over
			// the previous item's settings.
			if (info.getTag_id() == 1) {
				viewHolder.tvPriceTitle.setVisibility(View.GONE);
				viewHolder.tvSpecialPrice.setVisibility(View.VISIBLE);
				
				viewHolder.tvPrice.setTextColor(
						mContext.getResources().getColorStateList(R.color.text_color_pressed));
				// setFlags replaces the whole flag set, and the other branch's setFlags(0) clears
				// it again when the row is reused for a normal item.
				viewHolder.tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				
				// Negative prices leave the label blank here, while zero is still formatted and
				// shown.
				if (info.getSpecial_price() >= 0) {
					viewHolder.tvSpecialPrice.setText(GlobalMethod.getFormattedPrice(
							info.getSpecial_price()));
				} else {
					viewHolder.tvSpecialPrice.setText("");
				}
				
				if (info.getPrice() >= 0) {
					viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(
							info.getPrice()));
				} else {
					viewHolder.tvPrice.setText("");
				}
			} else {
				viewHolder.tvPriceTitle.setVisibility(View.VISIBLE);
				viewHolder.tvSpecialPrice.setVisibility(View.GONE);
				
				viewHolder.tvPrice.setTextColor(
						mContext.getResources().getColorStateList(R.color.main_red));
				viewHolder.tvPrice.getPaint().setFlags(0);
				if (info.getPrice() >= 0) {
					viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(
							info.getPrice()));
				} else {
					// In the plain-price branch a negative price shows the unknown string rather
					// than a blank.
					viewHolder.tvPrice.setText(mContext.getResources().getString(
							R.string.string_unknown));
				}
			}
			
			// A commission of zero or less is shown as unknown, so a zero commission is never
			// displayed as a formatted price.
			if (info.getCommission_fix() > 0) {
				viewHolder.tvBonus.setText(GlobalMethod.getFormattedPrice(info.getCommission_fix()));
			} else {
				viewHolder.tvBonus.setText(mContext.getResources().getString(
						R.string.string_unknown));
			}
			
			// Concatenating with "" passes a String; passing the int itself to setText would make
			// Android treat it as a resource id.
			viewHolder.tvReadCount.setText(""+info.getPv());
			viewHolder.tvLikeCount.setText(""+info.getFollow_count());
			viewHolder.tvAgentCount.setText(""+info.getAgent_count());
			
			// 已设为心愿
			if (info.getIs_follow() == 1) { 
				viewHolder.ivLike.setImageResource(R.drawable.ic_set_like_1);
			// 未设为心愿
			} else {   
				viewHolder.ivLike.setImageResource(R.drawable.ic_set_like_2);
			}
			
			// 已代理
			if (info.getGoods_flag() == 2) 
			{   
				viewHolder.ivAgent.setImageResource(R.drawable.ic_set_agent_1);
			// 未代理
			} else {
				viewHolder.ivAgent.setImageResource(R.drawable.ic_set_agent_2);
			}
			
			// Selection mode hides the like and agent icons and shows the check icon, drawn from
			// the item's chosen state.
			if (chooseFlag) {
				viewHolder.ivChoose.setVisibility(View.VISIBLE);
				viewHolder.ivLike.setVisibility(View.GONE);
				viewHolder.ivAgent.setVisibility(View.GONE);
				if (info.isChosen()) {
					viewHolder.ivChoose.setImageResource(R.drawable.ic_check_on);
				} else {
					viewHolder.ivChoose.setImageResource(R.drawable.ic_check_off);
				}
				// The position is copied into a final local so the listener can use it. The row
				// listener sits on the check icon's parent, which the layout must make a
				// LinearLayout or the cast fails.
				final int posTemp = position;		
				LinearLayout llParent = (LinearLayout)viewHolder.ivChoose.getParent();
				llParent.setOnClickListener(new OnClickListener() {									
					@Override
					public void onClick(View v) {
						// The size check skips the toggle if the list has shrunk since binding.
						// notifyDataSetChanged then reruns getView so the check icon shows the new
						// state.
						if (posTemp < mList.size()) {
							boolean bIsChecked = !mList.get(posTemp).isChosen();
							mList.get(posTemp).setChosen(bIsChecked);
							
							DistributionGoodsAdapter.this.notifyDataSetChanged();
						}
					}
				});
			} else {
				// Normal mode sets new listeners on every bind, replacing those of the item
				// previously shown in a recycled row.
				final int posTemp = position;
				viewHolder.ivChoose.setVisibility(View.GONE);
				viewHolder.ivLike.setVisibility(View.VISIBLE);
				viewHolder.ivAgent.setVisibility(View.VISIBLE);
				
				LinearLayout llParent = (LinearLayout)viewHolder.ivChoose.getParent();
				llParent.setOnClickListener(new OnClickListener() {									
					@Override
					public void onClick(View v) {
						// Message 10 goes to the handler before the detail activity is started.
						if (mHandler != null) {
							mHandler.sendEmptyMessage(10);
						}
						Intent intent=new Intent();
						intent.setClass(mContext, GoodsDetailActivity.class);
						Bundle bdl = new Bundle();
						// The detail screen gets the local flag false and the goods id, both
						// inside a bundle stored under "bundle_goods_detail".
						bdl.putBoolean("goods_detail_flag_local", false);
						bdl.putInt("goods_detail_id", info.getGoods_id());
						intent.putExtra("bundle_goods_detail", bdl);
						mContext.startActivity(intent);
					}
				});
				
				// info is the list element itself, so the follow state is read at click time and
				// reflects earlier successful requests.
				viewHolder.ivLike.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消设置心愿和设置心愿
						if (info.getIs_follow() == 1) {  // 已设成心愿
							setUnFollow(posTemp);
						} else {  // 未设成心愿
							setFollow(posTemp);
						}
					}
				});
				
				// Goods flag 2 leads to a cancel request; any other value leads to a set request.
				viewHolder.ivAgent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消代理和设置代理
						if (info.getGoods_flag() == 2) {  // 已代理
							cancelAgent(posTemp);
						} else {
							setAgent(posTemp);
						}
					}
				});
			}
		}
		
		return convertView;
	}
	
	/**
	 * 设置心愿
	 * @param pos 商品的序号
	 */
	private void setFollow(final int pos) {
		// With no network a warning toast is shown and no request is sent.
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			ToastTool.showWarningTips(mContext, R.string.string_error_no_network);
		} else {
			// The position is checked against the current list size, then the basic request params
			// plus a single goods id in goods_ids are posted.
			if (pos < mList.size()) {
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				params.addBodyParameter("goods_ids", "" + mList.get(pos).getGoods_id());
				
				MyHttpTool http = new MyHttpTool();
				http.send(mContext, HttpMethod.POST, "http://api.mall.example/distribution/follow", 
						params, new RequestCallBack<String>() {
					@Override
					public void onStart() {}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// bFlag becomes true only once the body parsed and a meta object was
						// found. A non-200 code, a null body, a parse exception caught below or a
						// missing meta all end in the generic failure toast.
						boolean bFlag = false;
						if (responseInfo != null && responseInfo.statusCode == 200) {
							if (responseInfo.result != null) {
								try {
									JSONObject jsonMeta = new JSONObject(responseInfo.result).optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										// optString returns an empty string rather than null when
										// status is absent, so such a meta reaches the else branch
										// and toasts the info text.
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											// Only status "N000000" counts as success; the item is
											// marked followed with 1 and message 2 is sent, but
											// nothing here redraws the row.
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(mContext, 
														R.string.string_success_set_like);
												mList.get(pos).setIs_follow(1);
												
												if (mHandler != null) {
													mHandler.sendEmptyMessage(2);
												}
											} else {
												ToastTool.showErrorTips(mContext, strInfo);
											}
										}
									}
								} catch (Exception e) {}
							}
						}
						if (bFlag == false) {
							ToastTool.showErrorTips(mContext, 
									R.string.string_error_set_like_failed);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport-level failures show the same failure toast as a bad response.
						ToastTool.showErrorTips(mContext, 
								R.string.string_error_set_like_failed);
					}
				});
				
			}
		}
	}
	
	/**
	 * 取消心愿
	 * @param pos 商品的序号
	 */
	private void setUnFollow(final int pos) {
		// Same offline check as setFollow: warning toast and no request.
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			ToastTool.showWarningTips(mContext, R.string.string_error_no_network);
		} else {
			if (pos < mList.size()) {
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				params.addBodyParameter("goods_ids", "" + mList.get(pos).getGoods_id());
				
				MyHttpTool http = new MyHttpTool();
				http.send(mContext, HttpMethod.POST, "http://api.mall.example/distribution/cancelFollow", 
						params, new RequestCallBack<String>() {
					@Override
					public void onStart() {}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Follows the same parsing and failure rules as setFollow, with the
						// cancel-follow messages.
						boolean bFlag = false;
						if (responseInfo != null && responseInfo.statusCode == 200) {
							if (responseInfo.result != null) {
								try {
									JSONObject jsonMeta = new JSONObject(responseInfo.result).optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(mContext, 
														R.string.string_success_cancel_like);
												// Unfollow stores 2; getView draws any value other
												// than 1 as not followed, so the next tap sends a
												// follow request.
												mList.get(pos).setIs_follow(2);
												
												if (mHandler != null) {
													mHandler.sendEmptyMessage(2);
												}
											} else {
												ToastTool.showErrorTips(mContext, strInfo);
											}
										}
									}
								} catch (Exception e) {}
							}
						}
						if (bFlag == false) {
							ToastTool.showErrorTips(mContext, 
									R.string.string_error_cancel_like_failed);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastTool.showErrorTips(mContext, 
								R.string.string_error_cancel_like_failed);
					}
				});
			}
		}
	}
	
	/**
	 * 设置代理
	 * @param pos 商品的序号
	 */
	private void setAgent(final int pos) {
		// Same offline check and request flow as setFollow, posted to the agent endpoint.
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			ToastTool.showWarningTips(mContext, R.string.string_error_no_network);
		} else {
			if (pos < mList.size()) {
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				params.addBodyParameter("goods_ids", "" + mList.get(pos).getGoods_id());
				
				MyHttpTool http = new MyHttpTool();
				http.send(mContext, HttpMethod.POST, "http://api.mall.example/goods/agent", 
						params, new RequestCallBack<String>() {
					@Override
					public void onStart() {}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Same parsing rules as setFollow: any failure before meta is found shows
						// the set-agent failure toast.
						boolean bFlag = false;
						if (responseInfo != null && responseInfo.statusCode == 200) {
							if (responseInfo.result != null) {
								try {
									JSONObject jsonMeta = new JSONObject(responseInfo.result).optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(mContext, 
														R.string.string_success_set_agent);
												
												// Stores goods flag 2, which getView draws as
												// agented, and the next icon tap calls cancelAgent.
												mList.get(pos).setGoods_flag(2);
												
												if (mHandler != null) {
													mHandler.sendEmptyMessage(2);
												}
											} else {
												ToastTool.showErrorTips(mContext, strInfo);
											}
										}
									}
								} catch (Exception e) {}
							}
						}
						if (bFlag == false) {
							ToastTool.showErrorTips(mContext, 
									R.string.string_error_set_agent_failed);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastTool.showErrorTips(mContext, 
								R.string.string_error_set_agent_failed);
					}
				});
			} 
		}
	}
	
	/**
	 * 取消代理
	 * @param pos 商品的序号
	 */
	private void cancelAgent(final int pos) {
		// Same offline check and request flow, posted to the cancel-agent endpoint.
		if (!GlobalMethod.isNetworkAvailable(mContext)) {
			ToastTool.showWarningTips(mContext, R.string.string_error_no_network);
		} else {
			if (pos < mList.size()) {
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				params.addBodyParameter("goods_ids", "" + mList.get(pos).getGoods_id());
				
				MyHttpTool http = new MyHttpTool();
				http.send(mContext, HttpMethod.POST, "http://api.mall.example/goods/cancelAgent", 
						params, new RequestCallBack<String>() {
					@Override
					public void onStart() {}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Same parsing rules as the other requests, with the cancel-agent
						// messages.
						boolean bFlag = false;
						if (responseInfo != null && responseInfo.statusCode == 200) {
							if (responseInfo.result != null) {
								try {
									JSONObject jsonMeta = new JSONObject(responseInfo.result).optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(mContext, 
														R.string.string_success_cancel_agent);
												
												// Stores goods flag 3; getView draws every value
												// other than 2 as not agented, so the next tap calls
												// setAgent.
												mList.get(pos).setGoods_flag(3);
												
												if (mHandler != null) {
													mHandler.sendEmptyMessage(2);
												}
											} else {
												ToastTool.showErrorTips(mContext, strInfo);
											}
										}
									}
								} catch (Exception e) {}
							}
						}
						if (bFlag == false) {
							ToastTool.showErrorTips(mContext, 
									R.string.string_error_cancel_agent_failed);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastTool.showErrorTips(mContext, 
								R.string.string_error_cancel_agent_failed);
					}
				});
			} 
		}
	}

	/**
	 * Holds one row's child views, stored in the row's tag so findViewById runs only when a row is
	 * first inflated.
	 */
	private class ViewHolder {
		ImageView ivChoose;
		ImageView ivPic;
		ImageView ivPicTag;
		TextView tvTime;
		TextView tvName;
		TextView tvAdditional;
		TextView tvPriceTitle;
		TextView tvSpecialPrice;
		TextView tvPrice;
		TextView tvBonus;
		TextView tvReadCount;
		TextView tvLikeCount;
		TextView tvAgentCount;
		ImageView ivLike;
		ImageView ivAgent;
	}
}
