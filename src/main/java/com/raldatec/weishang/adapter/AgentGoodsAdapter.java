/*
 * Renders a seller's agency goods as list rows and drives the per-item actions: start selling,
 * stop selling, mark as sold, cancel the agency and share. getView binds each row and, depending
 * on chooseFlag, wires either a checkbox-style toggle or a tap that opens the detail screen plus a
 * "more" button. That button opens a PopupWindow whose buttons follow the item's agent status and
 * lead to confirmation dialogs. Confirmed actions POST to the server and, on a success status,
 * send empty message 3 to the caller's Handler. The popup is shared in the popWin field and closed
 * by the confirm handlers before the request is sent.
 */
package com.raldatec.weishang.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.GoodsDetailActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.ShareTool;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.vo.GoodsAgentInfo;
import com.raldatec.weishang.vo.GoodsListItem;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter over a caller-owned list of GoodsListItem; besides binding rows it owns the popup, the
 * dialogs and the network calls for the row actions, all run against the hosting Activity.
 */
public class AgentGoodsAdapter extends BaseAdapter {
	/**
	 * Read by getView on every bind, so a change only shows after the list is redrawn.
	 */
	private boolean chooseFlag = false;//选择模式时为true
	/**
	 * Scratch reference reassigned on every getView call; listeners capture info and position
	 * rather than this field, so they stay tied to their own row.
	 */
	private ViewHolder viewHolder;
	/**
	 * Kept by reference, so choose-mode toggles write isChosen straight into the caller's items,
	 * and getAllData exposes those same objects.
	 */
	private List<GoodsListItem> mList;
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * May be null; when set, it receives empty message 3 after any of the four server actions
	 * reports success, leaving the refresh to the owner.
	 */
	private Handler mHandler;
	/**
	 * Holds at most one operation popup; a new one replaces any showing one, and each confirm
	 * button dismisses and nulls it.
	 */
	private PopupWindow popWin;
	/**
	 * Preference store used only for the share dialog's show-price flag, read both when the dialog
	 * opens and again at each share tap.
	 */
	private SharedPreferencesHelper sp;
	
	
	/**
	 * act supplies the inflater, resources, dialogs and network context; mh is kept as given and
	 * may be null.
	 */
	public AgentGoodsAdapter(Activity act, List<GoodsListItem> list, Handler mh) {
		this.mActivity = act;
		this.mList = list;
		this.mHandler = mh;
		mInflater = LayoutInflater.from(act);
		sp = new SharedPreferencesHelper(act, "YIJI_WEISHANG");
	}
	
	public boolean isChooseFlag() {
		return chooseFlag;
	}

	/**
	 * Only stores the flag; the caller must call notifyDataSetChanged so visible rows switch
	 * between the check icon and the more button.
	 */
	public void setChooseFlag(boolean chooseFlag) {
		this.chooseFlag = chooseFlag;
	}
	
	/**
	 * Returns the live backing list, which lets the caller read which items were toggled in choose
	 * mode.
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
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Views are recycled: a new row is inflated and its children cached in a ViewHolder only
		// when convertView is null; otherwise the holder comes back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_agent_goods, null);
			viewHolder.ivChoose = (ImageView)convertView.findViewById(R.id.iv_choose);
			viewHolder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
			viewHolder.ivPicTag = (ImageView)convertView.findViewById(R.id.iv_pic_tag);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView)convertView.findViewById(R.id.tv_additional);
			viewHolder.ivDisplayPrice = (ImageView)convertView.findViewById(R.id.iv_display_price);
			viewHolder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
			viewHolder.tvBonus = (TextView)convertView.findViewById(R.id.tv_bonus);
			viewHolder.tvReadCount = (TextView)convertView.findViewById(R.id.tv_read_count);
			viewHolder.tvLikeCount = (TextView)convertView.findViewById(R.id.tv_like_count);
			viewHolder.ivMore = (ImageView)convertView.findViewById(R.id.iv_more);
			
			//控制图片的高和宽始终一致（高度等于宽度）
			ViewGroup.LayoutParams lp1 = viewHolder.ivPic.getLayoutParams();
			// A quarter of the screen width, e.g. 1080 px gives 270 px, used for both sides of the
			// picture so it stays square.
			int iDim = GlobalInfo.g_screen_width / 4;
			lp1.width = iDim;
			lp1.height = iDim;
			viewHolder.ivPic.setLayoutParams(lp1);
			
			//时间文本宽度与图片宽度一致
			ViewGroup.LayoutParams lp2 = viewHolder.tvTime.getLayoutParams();
			// Giving the time label the picture's width keeps the two aligned in one column under
			// each other.
			lp2.width = iDim;
			viewHolder.tvTime.setLayoutParams(lp2);
			
			// Stored on the row so later getView calls with this recycled view skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Every field below is set in both branches, so leftovers from a recycled row never
		// remain; a null item leaves the row as it was.
		final GoodsListItem info = mList.get(position);
		if (info != null) {
			if (info.getImage_url() != null && info.getImage_url().length() > 0) {
				if (info.getImage_url().startsWith("http://")) {
					UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(info.getImage_url()), 
							viewHolder.ivPic, 
							R.drawable.img_default_220);
				} else {
					UniversalImageLoadTool.display_default(info.getImage_url(), 
							viewHolder.ivPic, 
							R.drawable.img_default_220);
				}
			} else {
				UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_220);
			}
			
			if (info.getRelease_time() > 0) {
				// Release time is in seconds and Date expects milliseconds, so it is multiplied by
				// 1000. A value of 0 or less clears the label.
				viewHolder.tvTime.setText(GlobalInfo.g_dateFormat2.format(new Date(info.getRelease_time() * 1000)));
			} else {
				viewHolder.tvTime.setText("");
			}
			
			//商品标签
			if (info.getTag_logo_path() != null && info.getTag_logo_path().length() > 0) {
				// The tag image follows the same http rule as the picture, but is hidden with GONE
				// when there is no path, so it takes no space.
				viewHolder.ivPicTag.setVisibility(View.VISIBLE);
				if (info.getTag_logo_path().startsWith("http://")) {
					UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(info.getTag_logo_path()), 
							viewHolder.ivPicTag, 
							R.drawable.ic_tag_default);
				} else {
					UniversalImageLoadTool.display_default(info.getTag_logo_path(), 
							viewHolder.ivPicTag, 
							R.drawable.ic_tag_default);
				}
			} else {
				viewHolder.ivPicTag.setVisibility(View.GONE);
			}
			
			if (info.getGoods_name() != null) {
				viewHolder.tvName.setText(info.getGoods_name());
			} else {
				viewHolder.tvName.setText("");
			}
			
			// 工时 | 年份 | 地区
			StringBuffer bufAdditional = new StringBuffer();
			// Builds "hours | year | region", e.g. hours 1200, year 2015 and a null region give
			// "1200" + hour unit + " | 2015" + year unit + " | " + the unknown-address text; zero
			// or negative numbers use the unknown strings.
			if (info.getHours() > 0) {
				bufAdditional.append(info.getHours());
				bufAdditional.append(mActivity.getResources().getString(R.string.string_unit_hour));
			} else {
				bufAdditional.append(mActivity.getResources().getString(R.string.string_unknown_hour));
			}
			bufAdditional.append(" | ");
			if (info.getProduct_year() > 0) {
				bufAdditional.append(info.getProduct_year());
				bufAdditional.append(mActivity.getResources().getString(R.string.string_unit_year));
			} else {
				bufAdditional.append(mActivity.getResources().getString(R.string.string_unknown_year));
			}
			bufAdditional.append(" | ");
			if (info.getRegion_name() != null) {
				bufAdditional.append(info.getRegion_name());
			} else {
				bufAdditional.append(mActivity.getResources().getString(R.string.string_address_unknown));
			}
			viewHolder.tvAdditional.setText(bufAdditional.toString());
			
			//是否对外显示价格
			if (info.getGoodsAgentInfo() != null && info.getGoodsAgentInfo().getIs_display_price() == 1) {
				// The shown-price icon appears only when agent info exists and is_display_price
				// equals 1; any other value or missing agent info shows the "no" icon.
				viewHolder.ivDisplayPrice.setImageResource(R.drawable.ic_display_price);
				
			} else {
				viewHolder.ivDisplayPrice.setImageResource(R.drawable.ic_display_price_no);
			}
			
			//商品价格
			if (info.getPrice() >= 0.0) {
				// A negative price shows the unknown text; zero is a valid price and is formatted.
				viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(info.getPrice()));
			} else {
				viewHolder.tvPrice.setText(mActivity.getResources().getString(R.string.string_unknown));
			}
			//如果是促销商品，显示优惠价
			if (info.getTag_id() == 1 && info.getSpecial_price() >= 0.0) {
				// Overrides the text set just above when tag_id is 1 and the special price is not
				// negative, so that price wins over the regular one.
				viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(info.getSpecial_price()));
			}
			
			// 商品佣金
			if (info.getCommission_fix() >= 0.0) {
				// The commission uses the same rule as the price: negative means unknown.
				viewHolder.tvBonus.setText(GlobalMethod.getFormattedPrice(info.getCommission_fix()));
			} else {
				viewHolder.tvBonus.setText(mActivity.getResources().getString(R.string.string_unknown));
			}

			// Concatenating with "" turns the numeric counts into text.
			viewHolder.tvReadCount.setText("" + info.getPv());
			viewHolder.tvLikeCount.setText("" + info.getFollow_count());
			
			// In choose mode the row shows the check icon instead of the more button, and a tap on
			// the row toggles the item's chosen state.
			if (chooseFlag == true) {
				viewHolder.ivChoose.setVisibility(View.VISIBLE);
				viewHolder.ivMore.setVisibility(View.GONE);
				
				if (info.isChosen()) {
					viewHolder.ivChoose.setImageResource(R.drawable.ic_check_on);
				} else {
					viewHolder.ivChoose.setImageResource(R.drawable.ic_check_off);
				}
				
				// Copied into a final local so the anonymous listener can read the position it was
				// bound for.
				final int posTemp = position;
				// The listener goes on the check icon's parent, which must be a LinearLayout in
				// the row layout or this cast fails; the same parent also takes the normal-mode
				// tap.
				LinearLayout llParent = (LinearLayout)viewHolder.ivChoose.getParent();
				llParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guards against the list having shrunk since this row was bound, which
						// would make get throw.
						if (posTemp < mList.size()) {
							boolean bChosen = false;
							if (!mList.get(posTemp).isChosen()) {
								bChosen = true;
							}
							mList.get(posTemp).setChosen(bChosen);
							// Redrawing the whole list is what swaps the check icon, since the
							// icon is only set in getView.
							notifyDataSetChanged();
						}
					}
				});
				
			} else {
				viewHolder.ivChoose.setVisibility(View.GONE);
				viewHolder.ivMore.setVisibility(View.VISIBLE);
				
				// setOnClickListener replaces the choose-mode listener a recycled row may still
				// carry, so a tap opens details instead of toggling.
				LinearLayout llParent = (LinearLayout)viewHolder.ivChoose.getParent();
				llParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// GoodsDetailActivity reads the bundle under "bundle_goods_detail", with
						// the local flag false and the goods id from the captured item.
						Intent i = new Intent();
						i.setClass(mActivity, GoodsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("goods_detail_flag_local", false);
						bundle.putInt("goods_detail_id", info.getGoods_id());
						i.putExtra("bundle_goods_detail", bundle);
						mActivity.startActivity(i);
					}
				});
				
				// Passes the tapped view along so the popup can place itself next to it.
				viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//弹出操作框
						showPopWindow(v, info);
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * Wires all five action buttons first, then hides those that don't apply to the item's agent
	 * status and sizes the popup from the ones left visible.
	 */
	private void showPopWindow(View v, final GoodsListItem info) {
		View vPop = mInflater.inflate(R.layout.popup_agent_goods_item, null);

		//取消代售
		LinearLayout llCancelAgent = (LinearLayout)vPop.findViewById(R.id.ll_cancel_agent);
		llCancelAgent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出确认对话框
				showCancelAgentDlg(info.getGoods_id());
			}
		});
		
		//标记已售
		LinearLayout llSold = (LinearLayout)vPop.findViewById(R.id.ll_sold);
		llSold.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出设置成交信息对话框
				showSoldDlg(info.getGoods_id());
			}
		});
		
		//开卖
		LinearLayout llOnSale = (LinearLayout)vPop.findViewById(R.id.ll_on_sale);
		llOnSale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出开卖提示对话框
				showSetSaleDlg(info.getGoods_id());
			}
		});
		
		//停卖
		LinearLayout llNotSale = (LinearLayout)vPop.findViewById(R.id.ll_not_sale);
		llNotSale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出停卖提示对话框
				showCancelSaleDlg(info.getGoods_id());
			}
		});
		
		//分享
		LinearLayout llShare = (LinearLayout)vPop.findViewById(R.id.ll_share);
		llShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出分享对话框
				showShareDlg(info);
			}
		});

		//根据商品不同状态，开放不同的操作
		int popWinWidth = 0;
		// Each visible button adds its width in dp: cancel agency 60, the others 40; status 1
		// shows four buttons, status 2 two, status 3 only share, and a missing agent info or other
		// status shows all and adds nothing.
		if (info != null && info.getGoodsAgentInfo() != null) {
			GoodsAgentInfo agentInfo = info.getGoodsAgentInfo();
			switch (agentInfo.getAgent_goods_status()) {
			case 1: { //开卖
				llCancelAgent.setVisibility(View.VISIBLE);
				popWinWidth += 60;
				llSold.setVisibility(View.VISIBLE);
				popWinWidth += 40;
				llOnSale.setVisibility(View.GONE);
				llNotSale.setVisibility(View.VISIBLE);
				popWinWidth += 40;
				llShare.setVisibility(View.VISIBLE);
				popWinWidth += 40;
			}
			break;
			case 2: { //停卖
				llCancelAgent.setVisibility(View.VISIBLE);
				popWinWidth += 60;
				llSold.setVisibility(View.GONE);
				llOnSale.setVisibility(View.VISIBLE);
				popWinWidth += 40;
				llNotSale.setVisibility(View.GONE);
				llShare.setVisibility(View.GONE);
			}
			break;
			case 3: { //已售
				llCancelAgent.setVisibility(View.GONE);
				llSold.setVisibility(View.GONE);
				llOnSale.setVisibility(View.GONE);
				llNotSale.setVisibility(View.GONE);
				llShare.setVisibility(View.VISIBLE);
				popWinWidth += 40;
			}
			break;
			default:
				break;
			}
		}
		
		//计算弹出框宽度
		popWinWidth = popWinWidth + 20;
		// Adds 20 dp of padding and clamps to at least 100 dp: status 1 gives 180 + 20 = 200,
		// status 2 gives 100 + 20 = 120, and status 3 gives 40 + 20 = 60, raised to 100.
		if (popWinWidth < 100) {
			popWinWidth = 100;
		}
		// Converts dp to pixels, e.g. 200 dp at density 2.0 becomes 400 px.
		popWinWidth = (int) (popWinWidth * GlobalInfo.g_screen_density);
		
		// After the clamp and the multiplication by density, this holds whenever density is
		// positive.
		if (popWinWidth > 0) {
			// Closes a popup still showing from an earlier tap so only one is open.
			if (popWin != null && popWin.isShowing()) {
				popWin.dismiss();
				popWin = null;
			}
			
			// Focusable plus outside-touchable lets a tap outside or the back key dismiss it.
			popWin = new PopupWindow(vPop, popWinWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			popWin.setFocusable(true);
			popWin.setOutsideTouchable(true);
			popWin.update();
			// A fully transparent background keeps the layout's own look while still giving the
			// window a background drawable.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			popWin.setBackgroundDrawable(dw);
			
			// getLocationOnScreen fills [x, y] of the anchor's top-left corner in screen pixels,
			// which showAtLocation with NO_GRAVITY expects.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			
			// Places the popup to the left of the button with a 5 dp gap, e.g. anchor x 900, width
			// 400 and density 2 give 900 - 400 - 10 = 490.
			int posX = (int)(location[0] - popWin.getWidth() - 5 * GlobalInfo.g_screen_density);
			// The top edge sits 40 dp above the anchor's bottom, roughly level with the button.
			int posY = (int)(location[1] + v.getHeight() - 40 * GlobalInfo.g_screen_density);
			popWin.showAtLocation(v, Gravity.NO_GRAVITY, posX, posY);
		}
	}
	
	/**
	 * Shows a yes/no dialog with the start-selling notice; only OK closes the popup and sends the
	 * request.
	 */
	private void showSetSaleDlg(final int goodsID) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		// The dialog is shown first and its window gets the content after that, so the
		// findViewById calls below run on the window that is already showing.
		dialog.show();
		
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		//设置提示信息
		TextView tvNotice = (TextView)window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(R.string.string_notice_own_set_sale));
		
		TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
		
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭弹出框
				if (popWin != null && popWin.isShowing()) {
					// Closed and nulled so later popups start from a clean state.
					popWin.dismiss();
					popWin = null;
				}
				
				//开卖
				setSale(goodsID);
				// setSale returns right after queuing the request, so the dialog closes at once
				// and the result arrives later as a toast.
				dialog.cancel();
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
	 * Checks connectivity first; with no network it only warns and sends nothing.
	 */
	private void setSale(int goodsID) {
		//检查网络是否可用
		if (!GlobalMethod.isNetworkAvailable(mActivity)) {
			ToastTool.showWarningTips(mActivity, R.string.string_error_no_network);
			
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			// The id goes as a one-element "goods_ids" value, the same as in cancelSale and
			// cancelAgent; setSold uses "goods_id".
			params.addBodyParameter("goods_ids", "" + goodsID);
			
			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST, "https://api.tradehub.example/goods/agentSale", 
					params, 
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
							// Stays false unless the body parses into JSON with a "meta" object,
							// so a non-200 code, a null body or a parse error all lead to the
							// generic failure toast below.
							boolean bFlag = false;
							if (responseInfo != null && responseInfo.statusCode == 200 &&
									responseInfo.result != null) {
								try {
									// A JSONException here is caught by the empty catch below,
									// leaving bFlag false.
									JSONObject jsonObj = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonObj.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										// optString returns an empty string rather than null for a
										// missing key, so once meta exists the server text decides
										// the toast.
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											// "N000000" is the only status treated as success; any
											// other status shows the server's info text as the
											// error.
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(mActivity, R.string.string_success_on_sale);
												
												//更新本地数据
												if (mHandler != null) {
													// Message 3 is sent the same way by all four
													// actions; the adapter does not change its own list
													// here.
													mHandler.sendEmptyMessage(3);
												}
												
											} else {
												ToastTool.showErrorTips(mActivity, strInfo);
											}
										}
									}
								} catch (Exception e) {}
							}
							// Covers every case where no usable meta status came back.
							if (bFlag == false) {
								ToastTool.showErrorTips(mActivity, R.string.string_error_on_sale);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Transport-level failures get the same message as an unparseable
							// reply.
							ToastTool.showErrorTips(mActivity, R.string.string_error_on_sale);
						}
			});
		}
	}
	
	/**
	 * Same flow as showSetSaleDlg, with the stop-selling notice and cancelSale.
	 */
	private void showCancelSaleDlg(final int goodsID) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();
		
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		//设置提示信息
		TextView tvNotice = (TextView)window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(R.string.string_notice_own_cancel_sale));
		
		TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
		
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭弹出框
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				
				//停卖
				cancelSale(goodsID);
				dialog.cancel();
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
	 * Mirrors setSale but posts to the unsale endpoint and uses the cancel-sale toasts.
	 */
	private void cancelSale(int goodsID) {
		//检查网络是否可用
		if (!GlobalMethod.isNetworkAvailable(mActivity)) {
			ToastTool.showWarningTips(mActivity, R.string.string_error_no_network);
			
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_ids", "" + goodsID);
			
			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST, "https://api.tradehub.example/goods/agentUnsale", 
					params, 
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
							if (responseInfo != null && responseInfo.statusCode == 200 &&
									responseInfo.result != null) {
								try {
									JSONObject jsonObj = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonObj.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(mActivity, R.string.string_success_cancel_sale);
												
												//更新本地数据
												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
												
											} else {
												ToastTool.showErrorTips(mActivity, strInfo);
											}
										}
									}
								} catch (Exception e) {}
							}
							if (bFlag == false) {
								ToastTool.showErrorTips(mActivity, R.string.string_error_cancel_sale);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity, R.string.string_error_cancel_sale);
						}
			});
		}
	}
	
	/**
	 * Collects a deal price and buyer; both must be filled in and the scaled price must pass the
	 * range check before setSold runs and the dialog closes.
	 */
	private void showSoldDlg(final int goodsID) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();
		
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_sold);
		
		final EditText etPrice = (EditText)window.findViewById(R.id.et_price);
		final EditText etUser = (EditText)window.findViewById(R.id.et_user);
		TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
		
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input made only of spaces counts as empty.
				String price = etPrice.getText().toString().trim();
				String user = etUser.getText().toString().trim();
				double dPrice = 0.0;
				try {
					// The return inside try exits onClick with the dialog still open so the user
					// can correct it.
					if (price.length() <= 0) {
						ToastTool.showErrorTips(mActivity, R.string.string_error_deal_price_missing);
						return;
					}
					
					// The entered amount is scaled by 10000 before the range check, e.g. "2.5"
					// becomes 25000 ahead of doubleConvert.
					dPrice = Double.parseDouble(price);
					dPrice = GlobalMethod.doubleConvert(dPrice * 10000);
				} catch (Exception e) {
					// A number that won't parse shows the price error and keeps the dialog open.
					ToastTool.showErrorTips(mActivity, R.string.string_error_price);
					return;
				}
				
				// A missing buyer is checked after the price, so with both empty only the price
				// error appears.
				if (user.length() == 0) {
					ToastTool.showErrorTips(mActivity, R.string.string_error_deal_user_missing);
					
				} else {
					//关闭弹出框
					if (popWin != null && popWin.isShowing()) {
						// The popup closes once a buyer is given, before the range check, so a
						// rejected price leaves the dialog open without the popup.
						popWin.dismiss();
						popWin = null;
					}
					// Accepts 0 to 99999999 after scaling, i.e. entered values from 0 up to
					// 9999.9999; negatives are rejected.
					if (dPrice < 0.0 || dPrice > 99999999) {
						ToastTool.showErrorTips(mActivity, R.string.string_error_price);
						
					} else {
						//标记已售
						setSold(goodsID, (int)dPrice, user);
						dialog.cancel();
					}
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
	
	/**
	 * Sends goods_id, agent_deal_price and deal_user; response handling matches setSale with the
	 * sold-specific toasts.
	 */
	private void setSold(int goodsID, int price, String user) {
		//检查网络是否可用
		if (!GlobalMethod.isNetworkAvailable(mActivity)) {
			ToastTool.showWarningTips(mActivity, R.string.string_error_no_network);
			
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_id", "" + goodsID);
			params.addBodyParameter("agent_deal_price", "" + price);
			params.addBodyParameter("deal_user", user);
			
			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST, "https://api.tradehub.example/goods/doAgentSaleFinished", 
					params, 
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
							if (responseInfo != null && responseInfo.statusCode == 200 &&
									responseInfo.result != null) {
								try {
									JSONObject jsonObj = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonObj.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(mActivity, R.string.string_success_set_sold);
												
												//更新数据
												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
												
											} else {
												ToastTool.showErrorTips(mActivity, strInfo);
											}
										}
									}
								} catch (Exception e) {}
							}
							if (bFlag == false) {
								ToastTool.showErrorTips(mActivity, R.string.string_error_set_sold);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity, R.string.string_error_set_sold);
						}
			});
		}
	}
	
	/**
	 * Same confirm flow as the other yes/no dialogs, with the cancel-agency notice and
	 * cancelAgent.
	 */
	private void showCancelAgentDlg(final int goodsID) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();
		
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		//设置提示信息
		TextView tvNotice = (TextView)window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(R.string.string_notice_cancel_agent));
		
		TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
		
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭弹出框
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				
				cancelAgent(goodsID);
				dialog.cancel();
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
	 * Mirrors setSale against the cancel-agency endpoint with its own failure toast.
	 */
	private void cancelAgent(int goodsID) {
		//检查网络是否可用
		if (!GlobalMethod.isNetworkAvailable(mActivity)) {
			ToastTool.showWarningTips(mActivity, R.string.string_error_no_network);
			
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_ids", "" + goodsID);
			
			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST, "https://api.tradehub.example/goods/cancelAgent", 
					params, 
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
							if (responseInfo != null && responseInfo.statusCode == 200 &&
									responseInfo.result != null) {
								try {
									JSONObject jsonObj = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonObj.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(mActivity, R.string.string_success_cancel_agent);
												
												//更新本地数据
												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
												
											} else {
												ToastTool.showErrorTips(mActivity, strInfo);
											}
										}
									}
								} catch (Exception e) {}
							}
							if (bFlag == false) {
								ToastTool.showErrorTips(mActivity, R.string.string_error_cancel_agent_failed);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity, R.string.string_error_cancel_agent_failed);
						}
			});
		}
	}
	
	/**
	 * Lets the user choose whether shared links show the price, then offers four share targets
	 * that each build a title, description, link and thumbnail from the item.
	 */
	private void showShareDlg(final GoodsListItem info) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();
		
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_share_price);
		
		//显示商品价格
		CheckBox cbPrice = (CheckBox)window.findViewById(R.id.cb_price);
		// Defaults to true when the preference was never saved, so the price is shown by default.
		boolean bCheck = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
		if (bCheck) {
			cbPrice.setChecked(true);
		} else {
			cbPrice.setChecked(false);
		}
		
		// Saved as soon as it is toggled, so the choice holds for later dialogs even if nothing is
		// shared.
		cbPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sp.putBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
				} else {
					sp.putBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", false);
				}
			}
		});
		
		//聊天界面分享
		LinearLayout llWechatFriend = (LinearLayout)window.findViewById(R.id.ll_wechat_friend);
		// Title is name, then year, then hours, then region, each only when set: "X", 2015, 3000
		// and "R" give "X 2015" + year unit + " 3000" + hour unit + " R".
		llWechatFriend.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				String strTitle = info.getGoods_name();
				if (info.getProduct_year() > 0) {
					strTitle += " " + info.getProduct_year() + mActivity.getResources().getString(R.string.string_unit_year);
				}
				if (info.getHours() > 0) {
					strTitle += " " + info.getHours() + mActivity.getResources().getString(R.string.string_unit_hour);
				}
				if (info.getRegion_name() != null && !info.getRegion_name().equals("")) {
					strTitle += " " + info.getRegion_name();
				}
				
				String strDesc = info.getDescription();
				// A null or empty description falls back to the default share text.
				if (strDesc == null || strDesc.length() == 0) {
					strDesc = mActivity.getResources().getString(R.string.string_share_goods_desc_default);
				}
				
				String strWebUrl = info.getGoods_share();
				// The preference is read again here rather than taken from the checkbox, and
				// "&ss=1" or "&ss=2" is appended to the share link as given.
				boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
				if (bCheckTemp) {
					strWebUrl += "&ss=1";
				} else {
					strWebUrl += "&ss=2";
				}
				
				String strThumbUrl = info.getImage_url();
				
				ShareTool.shareToWeChatContacts(mActivity, strTitle, strDesc, strWebUrl, strThumbUrl);
				
				// Dismissed after handing off to ShareTool, so the dialog closes whether or not
				// the share goes through.
				dialog.dismiss();
			}
		});
		
		//朋友圈分享
		LinearLayout llWechatCircle = (LinearLayout)window.findViewById(R.id.ll_wechat_circle);
		// Like the contacts share, except the shop name is added before the region when shop info
		// is loaded.
		llWechatCircle.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				String strTitle = info.getGoods_name();
				if (info.getProduct_year() > 0) {
					strTitle += " " + info.getProduct_year() + mActivity.getResources().getString(R.string.string_unit_year);
				}
				if (info.getHours() > 0) {
					strTitle += " " + info.getHours() + mActivity.getResources().getString(R.string.string_unit_hour);
				}
				// g_shop_info is global state; when it is null the title simply has no shop part.
				if (GlobalInfo.g_shop_info != null) {
					strTitle += " - " + GlobalInfo.g_shop_info.getShop_name();
				}
				if (info.getRegion_name() != null && !info.getRegion_name().equals("")) {
					strTitle += " " + info.getRegion_name();
				}
				
				String strDesc = info.getDescription();
				if (strDesc == null || strDesc.length() == 0) {
					strDesc = mActivity.getResources().getString(R.string.string_share_goods_desc_default);
				}
				
				String strWebUrl = info.getGoods_share();
				boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
				if (bCheckTemp) {
					strWebUrl += "&ss=1";
				} else {
					strWebUrl += "&ss=2";
				}
				
				String strThumbUrl = info.getImage_url();
				
				ShareTool.shareToWeChatMoments(mActivity, strTitle, strDesc, strWebUrl, strThumbUrl);
				
				dialog.dismiss();
			}
		});
		
		//QQ分享
		LinearLayout llQQFriend = (LinearLayout)window.findViewById(R.id.ll_share_qq);
		// Builds the same title as the contacts share, without the shop name, and hands it to
		// ShareTool.shareToQQ.
		llQQFriend.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				String strTitle = info.getGoods_name();
				if (info.getProduct_year() > 0) {
					strTitle += " " + info.getProduct_year() + mActivity.getResources().getString(R.string.string_unit_year);
				}
				if (info.getHours() > 0) {
					strTitle += " " + info.getHours() + mActivity.getResources().getString(R.string.string_unit_hour);
				}
				if (info.getRegion_name() != null && !info.getRegion_name().equals("")) {
					strTitle += " " + info.getRegion_name();
				}
				
				String strDesc = info.getDescription();
				if (strDesc == null || strDesc.length() == 0) {
					strDesc = mActivity.getResources().getString(R.string.string_share_goods_desc_default);
				}
				
				String strWebUrl = info.getGoods_share();
				boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
				if (bCheckTemp) {
					strWebUrl += "&ss=1";
				} else {
					strWebUrl += "&ss=2";
				}
				
				String strThumbUrl = info.getImage_url();
				
				ShareTool.shareToQQ(mActivity, strTitle, strDesc, strWebUrl, strThumbUrl);
				
				dialog.dismiss();
			}
		});
		
		//QQ空间分享
		LinearLayout llQZone = (LinearLayout)window.findViewById(R.id.ll_share_qzone);
		// Uses the shop-name title like the second share target; this target takes a list of image
		// URLs instead of a single thumbnail.
		llQZone.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				String strTitle = info.getGoods_name();
				if (info.getProduct_year() > 0) {
					strTitle += " " + info.getProduct_year() + mActivity.getResources().getString(R.string.string_unit_year);
				}
				if (info.getHours() > 0) {
					strTitle += " " + info.getHours() + mActivity.getResources().getString(R.string.string_unit_hour);
				}
				if (GlobalInfo.g_shop_info != null) {
					strTitle += " - " + GlobalInfo.g_shop_info.getShop_name();
				}
				if (info.getRegion_name() != null && !info.getRegion_name().equals("")) {
					strTitle += " " + info.getRegion_name();
				}
				
				String strDesc = info.getDescription();
				if (strDesc == null || strDesc.length() == 0) {
					strDesc = mActivity.getResources().getString(R.string.string_share_goods_desc_default);
				}
				
				String strWebUrl = info.getGoods_share();
				boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
				if (bCheckTemp) {
					strWebUrl += "&ss=1";
				} else {
					strWebUrl += "&ss=2";
				}
				
				String strThumbUrl = info.getImage_url();
				
				// The list holds only the item's raw image URL, not the small-image form used in
				// the list rows.
				ArrayList<String> arrUrl = new ArrayList<String>();
				arrUrl.add(strThumbUrl);
				
				ShareTool.shareToQzone(mActivity, strTitle, strDesc, strWebUrl, arrUrl);
				
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Caches the twelve child views of one row so recycled rows skip findViewById; every field is
	 * filled once at inflation.
	 */
	private class ViewHolder {
		ImageView ivChoose;
		ImageView ivPic;
		ImageView ivPicTag;
		TextView tvTime;
		TextView tvName;
		TextView tvAdditional;
		ImageView ivDisplayPrice;
		TextView tvPrice;
		TextView tvBonus;
		TextView tvReadCount;
		TextView tvLikeCount;
		ImageView ivMore;
	}
}
