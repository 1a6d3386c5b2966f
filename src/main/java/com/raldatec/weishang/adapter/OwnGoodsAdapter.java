/*
 * Binds a list of the seller's goods to row views and runs the actions offered from each row's
 * pop-up menu. getView fills each recycled row from a GoodsListItem. In selection mode, a row
 * click toggles that item's chosen flag. Otherwise a row click opens the detail screen, and the
 * "more" icon opens a menu built by showPopWindow for the item's status. Menu entries open confirm
 * dialogs, which send one POST each. Display and hide price change the item in place and refresh
 * the list. Sale, unsale, sold, distribution and delete instead send message 3 to the owner's
 * Handler.
 */
package com.raldatec.weishang.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.EditGoodsActivity;
import com.raldatec.weishang.activity.goods.GoodsDetailActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.ShareTool;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.vo.GoodsInfo;
import com.raldatec.weishang.vo.GoodsInfoSerializable;
import com.raldatec.weishang.vo.GoodsListItem;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OwnGoodsAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * The caller's list itself is stored, not copied. Changes made by the owner appear after
	 * notifyDataSetChanged, and the chosen flags set here are visible to the owner through
	 * getAllData.
	 */
	private List<GoodsListItem> mList;

	private LayoutInflater mInflater;
	/**
	 * Holds whichever holder the latest getView call used. It is reassigned on every call, so it
	 * is only meaningful inside a single bind.
	 */
	private ViewHolder viewHolder;
	/**
	 * The one row menu currently tracked. Each dialog's OK handler and the edit entry dismiss it
	 * and set it to null, and showPopWindow replaces any open one, so at most one menu is
	 * referenced at a time.
	 */
	private PopupWindow popWin;

	/**
	 * Preference store used only by the share dialog, to remember whether the shared link should
	 * carry the price flag.
	 */
	private SharedPreferencesHelper sp;

	/**
	 * May be null; every send is guarded. It receives message 3 after a server action succeeds or
	 * after a local draft is deleted, so the owner can reload the list.
	 */
	private Handler mHandler;

	/**
	 * When true, rows show a check icon and hide the "more" icon, and a row click toggles
	 * selection instead of opening details.
	 */
	private boolean chooseFlag = false;
	/**
	 * Shared between the two text watchers in the distribution dialog. A watcher sets it just
	 * before writing into the other field. The other watcher, fired by that write, then clears it
	 * and skips its own recalculation, which stops the two fields from updating each other
	 * endlessly.
	 */
	private boolean flagTextChange = false;

	/**
	 * The Activity serves as the inflater source, the launcher for detail and edit screens, and
	 * the context for dialogs, toasts and network checks.
	 */
	public OwnGoodsAdapter(Activity act, List<GoodsListItem> mList,
			Handler handler) {
		this.mActivity = act;
		this.mList = mList;
		this.mHandler = handler;

		mInflater = LayoutInflater.from(act);

		sp = new SharedPreferencesHelper(act, "YIJI_WEISHANG");
	}

	public boolean isChooseFlag() {
		return chooseFlag;
	}

	/**
	 * Only stores the flag. Rows change on the next bind, so the caller must call
	 * notifyDataSetChanged for the switch to show.
	 */
	public void setChooseFlag(boolean chooseFlag) {
		this.chooseFlag = chooseFlag;
	}

	/**
	 * Returns the same list the adapter binds, including the chosen flags toggled in selection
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
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Only a new row pays for inflation and findViewById. It also gets its picture and time
		// widths fixed once here, which later binds keep.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.list_item_own_goods, null);

			viewHolder.ivChoose = (ImageView) convertView
					.findViewById(R.id.iv_choose);

			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.ivPicTag = (ImageView) convertView
					.findViewById(R.id.iv_pic_tag);

			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) convertView
					.findViewById(R.id.tv_additional);
			viewHolder.ivDisplayPrice = (ImageView) convertView
					.findViewById(R.id.iv_display_price);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tvBonus = (TextView) convertView
					.findViewById(R.id.tv_bonus);

			viewHolder.tvReadCount = (TextView) convertView
					.findViewById(R.id.tv_read_count);
			viewHolder.tvLikeCount = (TextView) convertView
					.findViewById(R.id.tv_like_count);

			viewHolder.ivMore = (ImageView) convertView
					.findViewById(R.id.iv_more);

			viewHolder.tvDistributionStatus = (TextView) convertView
					.findViewById(R.id.tv_on_distribution);

			// width - height
			ViewGroup.LayoutParams lp1 = viewHolder.ivPic.getLayoutParams();
			// The picture is made square at a quarter of the screen width; for example, 1080 px
			// wide gives a 270 x 270 picture. The time text gets the same width.
			int iDim = GlobalInfo.g_screen_width / 4;
			lp1.width = iDim;
			lp1.height = iDim;
			viewHolder.ivPic.setLayoutParams(lp1);

			ViewGroup.LayoutParams lp2 = viewHolder.tvTime.getLayoutParams();
			lp2.width = iDim;
			viewHolder.tvTime.setLayoutParams(lp2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GoodsListItem info = mList.get(pos);
		if (info != null) {
			// Full http URLs go through BitmapUtil.getSmallImageUrl. Any other non-empty value is
			// passed as is. A null or empty URL still calls the loader with null, so a recycled
			// row shows the default drawable instead of the previous item's picture.
			if (info.getImage_url() != null && info.getImage_url().length() > 0) {
				if (info.getImage_url().startsWith("http://")) {
					UniversalImageLoadTool.display_default(BitmapUtil
							.getSmallImageUrl(info.getImage_url()),
							viewHolder.ivPic, R.drawable.img_default_220);
				} else {
					UniversalImageLoadTool.display_default(
							info.getImage_url(), viewHolder.ivPic,
							R.drawable.img_default_220);
				}
			} else {
				UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_220);
			}

			// release_time is in seconds. The 1000L makes the millisecond product a long, so
			// 1400000000 s becomes 1400000000000 ms without int overflow. A value of zero or less
			// clears the time text.
			if (info.getRelease_time() > 0) {
				viewHolder.tvTime
						.setText(GlobalInfo.g_dateFormat2.format(new Date(info
								.getRelease_time() * 1000L)));
			} else {
				viewHolder.tvTime.setText("");
			}

			// The tag badge is shown only when a logo path exists, and is set to GONE otherwise so
			// a reused row does not keep an earlier badge.
			if (info.getTag_logo_path() != null
					&& info.getTag_logo_path().length() > 0) {
				viewHolder.ivPicTag.setVisibility(View.VISIBLE);

				if (info.getTag_logo_path().startsWith("http://")) {
					UniversalImageLoadTool.display_default(BitmapUtil
							.getSmallImageUrl(info.getTag_logo_path()),
							viewHolder.ivPicTag, R.drawable.ic_tag_default);
				} else {
					UniversalImageLoadTool.display_default(
							info.getTag_logo_path(), viewHolder.ivPicTag,
							R.drawable.ic_tag_default);
				}
			} else {
				viewHolder.ivPicTag.setVisibility(View.GONE);
			}

			// A null name leaves the text view untouched, so a recycled row would keep the name it
			// showed before.
			if (info.getGoods_name() != null) {
				viewHolder.tvName.setText(info.getGoods_name());
			}

			// Builds "hours | year | region" with an unknown string for each missing part. For
			// example, hours 3000, year 0 and a null region give "3000" plus the hour unit, then
			// the unknown-year string, then the unknown-address string, joined by " | ".
			StringBuffer bufAdditional = new StringBuffer();
			if (info.getHours() > 0) {
				bufAdditional.append(info.getHours());
				bufAdditional.append(mActivity.getResources().getString(
						R.string.string_unit_hour));
			} else {
				bufAdditional.append(mActivity.getResources().getString(
						R.string.string_unknown_hour));
			}
			bufAdditional.append(" | ");
			if (info.getProduct_year() > 0) {
				bufAdditional.append(info.getProduct_year());
				bufAdditional.append(mActivity.getResources().getString(
						R.string.string_unit_year));
			} else {
				bufAdditional.append(mActivity.getResources().getString(
						R.string.string_unknown_year));
			}
			bufAdditional.append(" | ");
			if (info.getRegion_name() != null) {
				bufAdditional.append(info.getRegion_name());
			} else {
				bufAdditional.append(mActivity.getResources().getString(
						R.string.string_address_unknown));
			}
			viewHolder.tvAdditional.setText(bufAdditional.toString());

			if (info.getIs_display_price() == 1) {
				viewHolder.ivDisplayPrice
						.setImageResource(R.drawable.ic_display_price);
			} else {
				viewHolder.ivDisplayPrice
						.setImageResource(R.drawable.ic_display_price_no);
			}

			// A negative price means unknown. Zero is a valid price and is formatted.
			if (info.getPrice() >= 0) {
				viewHolder.tvPrice.setText(GlobalMethod
						.getFormattedPrice(info.getPrice()));
			} else {
				viewHolder.tvPrice.setText(mActivity.getResources().getString(
						R.string.string_unknown));
			}
			// Items with tag_id 1 and a special price of zero or more show the special price in
			// place of the normal one, whichever branch ran above.
			if (info.getTag_id() == 1 && info.getSpecial_price() >= 0) {
				viewHolder.tvPrice.setText(GlobalMethod
						.getFormattedPrice(info.getSpecial_price()));
			}

			if (info.getCommission_fix() >= 0) {
				viewHolder.tvBonus.setText(GlobalMethod
						.getFormattedPrice(info.getCommission_fix()));
			} else {
				viewHolder.tvBonus.setText(mActivity.getResources().getString(
						R.string.string_unknown));
			}

			// Concatenating with "" turns the numbers into text. Passing a bare int to setText
			// would be read as a string resource id.
			viewHolder.tvReadCount.setText("" + info.getPv());
			viewHolder.tvLikeCount.setText("" + info.getFollow_count());

			if (info.getIs_allow_agent() == 1) {
				viewHolder.tvDistributionStatus.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvDistributionStatus.setVisibility(View.GONE);
			}

			// Both the choose icon and the "more" icon are switched on every bind, because a
			// recycled row may come from the other mode.
			if (chooseFlag) {
				viewHolder.ivChoose.setVisibility(View.VISIBLE);
				viewHolder.ivMore.setVisibility(View.GONE);

				if (info.isChosen()) {
					viewHolder.ivChoose
							.setImageResource(R.drawable.ic_check_on);
				} else {
					viewHolder.ivChoose
							.setImageResource(R.drawable.ic_check_off);
				}

				final int posTemp = pos;
				// The click target is the container of the choose icon. Its listener is replaced
				// on each bind so it refers to the current position.
				LinearLayout llParent = (LinearLayout) viewHolder.ivChoose
						.getParent();
				llParent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is checked against the list size at click time, since the
						// list may have shrunk after this row was bound. The toggle then rebinds
						// every visible row.
						if (posTemp < mList.size()) {
							boolean flag = !mList.get(posTemp).isChosen();
							mList.get(posTemp).setChosen(flag);

							notifyDataSetChanged();
						}
					}
				});
			} else {
				viewHolder.ivChoose.setVisibility(View.GONE);
				viewHolder.ivMore.setVisibility(View.VISIBLE);

				// Captured for the draft lookup and for the menu, where the adapter position
				// doubles as the index into the locally saved draft list.
				final int pos_click = pos;
				LinearLayout llParent = (LinearLayout) viewHolder.ivChoose
						.getParent();
				llParent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A positive goods id means the item exists on the server, so only the id
						// is passed. Anything else is treated as a local draft, and the full
						// GoodsInfo object is read from the draft file.
						if (info.getGoods_id() > 0) {
							Intent intent1 = new Intent();
							intent1.setClass(mActivity, GoodsDetailActivity.class);
							Bundle bdl_1 = new Bundle();
							bdl_1.putBoolean("goods_detail_flag_local", false);
							bdl_1.putInt("goods_detail_id", info.getGoods_id());
							intent1.putExtra("bundle_goods_detail", bdl_1);
							mActivity.startActivity(intent1);
						} else {
							// The draft file is read again on every click. If the file is missing,
							// or the position is past the end of its list, the click does nothing.
							String strGoodsDraftPath = FilePathUtil
									.getGoodsInfoDraftFilePath(mActivity);
							File file = new File(strGoodsDraftPath);
							if (file.exists()) {
								GoodsInfoSerializable gis = (GoodsInfoSerializable) FileIOUtil
										.getObject(strGoodsDraftPath);
								List<GoodsInfo> listInfo = gis.getList();
								if (listInfo != null && pos_click < listInfo.size()) {
									Intent intent2 = new Intent();
									intent2.setClass(mActivity,
											GoodsDetailActivity.class);
									Bundle bdl_2 = new Bundle();
									bdl_2.putBoolean("goods_detail_flag_local", true);
									bdl_2.putSerializable("goods_detail_data",
											listInfo.get(pos_click));
									intent2.putExtra("bundle_goods_detail", bdl_2);
									mActivity.startActivity(intent2);
								}
							}
						}
					}
				});

				// The view passed on is the tapped icon, which showPopWindow uses as the anchor
				// for placing the menu.
				viewHolder.ivMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopWindow(v, info, pos_click);
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Inflates a fresh menu for one item and wires every entry. It then shows only the entries
	 * allowed by goods_status, sizes the window from how many are visible, and places it to the
	 * left of the anchor icon.
	 */
	private void showPopWindow(View v, final GoodsListItem info,
			final int pos_click) {
		View vPop = mInflater.inflate(R.layout.popup_own_goods_item, null);

		LinearLayout llEdit = (LinearLayout) vPop.findViewById(R.id.ll_edit);
		llEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is closed before starting another screen, so it is not left open when
				// the user comes back.
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}

				// Same server or draft split as the row click, but it opens the edit screen with
				// its own bundle keys.
				if (info.getGoods_id() > 0) {
					Intent intent1 = new Intent();
					intent1.setClass(mActivity, EditGoodsActivity.class);
					Bundle bdl_1 = new Bundle();
					bdl_1.putBoolean("goods_edit_flag_local", false);
					bdl_1.putInt("goods_edit_id", info.getGoods_id());
					intent1.putExtra("bundle_goods_edit", bdl_1);
					mActivity.startActivity(intent1);
				} else {
					String strGoodsDraftPath = FilePathUtil
							.getGoodsInfoDraftFilePath(mActivity);
					File file = new File(strGoodsDraftPath);
					if (file.exists()) {
						GoodsInfoSerializable gis = (GoodsInfoSerializable) FileIOUtil
								.getObject(strGoodsDraftPath);
						List<GoodsInfo> listInfo = gis.getList();
						if (listInfo != null && pos_click < listInfo.size()) {
							Intent intent2 = new Intent();
							intent2.setClass(mActivity,
									EditGoodsActivity.class);
							Bundle bdl_2 = new Bundle();
							bdl_2.putBoolean("goods_edit_flag_local", true);
							bdl_2.putSerializable("goods_edit_data",
									listInfo.get(pos_click));
							intent2.putExtra("bundle_goods_edit", bdl_2);
							mActivity.startActivity(intent2);
						}
					}
				}
			}
		});

		// The display-price and hide-price entries are wired here, but they are always hidden
		// further down, so neither dialog can be reached from this menu.
		LinearLayout llDisplayPrice = (LinearLayout) vPop
				.findViewById(R.id.ll_display_price);
		llDisplayPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDisplayPriceDlg(info);
			}
		});

		LinearLayout llHidePrice = (LinearLayout) vPop
				.findViewById(R.id.ll_hide_price);
		llHidePrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidePriceDlg(info);
			}
		});

		LinearLayout llSetSale = (LinearLayout) vPop
				.findViewById(R.id.ll_set_sale);
		llSetSale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSoldDlg(info.getGoods_id());
			}
		});

		LinearLayout llNotSale = (LinearLayout) vPop
				.findViewById(R.id.ll_not_sale);
		llNotSale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelSaleDlg(info.getGoods_id());
			}
		});

		LinearLayout llOnSale = (LinearLayout) vPop.findViewById(R.id.ll_on_sale);
		llOnSale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetSaleDlg(info.getGoods_id());
			}
		});

		LinearLayout llSetDistribution = (LinearLayout) vPop
				.findViewById(R.id.ll_set_distribution);
		llSetDistribution.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetDistributionDlg(info);
			}
		});

		LinearLayout llNoDistribution = (LinearLayout) vPop
				.findViewById(R.id.ll_no_distribution);
		llNoDistribution.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDistributionDlg(info.getGoods_id());
			}
		});

		LinearLayout llDelete = (LinearLayout) vPop.findViewById(R.id.ll_delete);
		llDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDlg(info.getGoods_id(), pos_click);
			}
		});

		LinearLayout llShare = (LinearLayout) vPop.findViewById(R.id.ll_share);
		llShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDlg(info);
			}
		});

		// Width is built up in dp from each visible entry and converted to pixels at the end. Most
		// entries add 40; the cancel-distribution entry adds 60.
		int popWinWidth = 0;
		int iStatus = info.getGoods_status();
		// Status 1 shows edit, sold, unsale, one of the two distribution entries, delete and
		// share. With agents allowed that is 40+40+40+60+40+40 = 260 dp; without, 240 dp.
		if (iStatus == 1) {
			llEdit.setVisibility(View.VISIBLE);
			popWinWidth += 40;

			llSetSale.setVisibility(View.VISIBLE);
			popWinWidth += 40;
			llNotSale.setVisibility(View.VISIBLE);
			popWinWidth += 40;
			llOnSale.setVisibility(View.GONE);

			if (info.getIs_allow_agent() == 1) {
				llSetDistribution.setVisibility(View.GONE);
				llNoDistribution.setVisibility(View.VISIBLE);
				popWinWidth += 60;
			} else {
				llSetDistribution.setVisibility(View.VISIBLE);
				llNoDistribution.setVisibility(View.GONE);
				popWinWidth += 40;
			}

			llDelete.setVisibility(View.VISIBLE);
			popWinWidth += 40;

			llShare.setVisibility(View.VISIBLE);
			popWinWidth += 40;
		} else if (iStatus == 0) {
			// Status 0 offers only edit and delete (80 dp), and share is hidden.
			llEdit.setVisibility(View.VISIBLE);
			popWinWidth += 40;

			llSetSale.setVisibility(View.GONE);
			llNotSale.setVisibility(View.GONE);
			llOnSale.setVisibility(View.GONE);
			llSetDistribution.setVisibility(View.GONE);
			llNoDistribution.setVisibility(View.GONE);

			llDelete.setVisibility(View.VISIBLE);
			popWinWidth += 40;

			llShare.setVisibility(View.GONE);
		} else if (iStatus == 4 || iStatus == 3) {
			// Statuses 3 and 4 offer only delete and share, 80 dp.
			llEdit.setVisibility(View.GONE);

			llSetSale.setVisibility(View.GONE);
			llNotSale.setVisibility(View.GONE);
			llOnSale.setVisibility(View.GONE);
			llSetDistribution.setVisibility(View.GONE);
			llNoDistribution.setVisibility(View.GONE);

			llDelete.setVisibility(View.VISIBLE);
			popWinWidth += 40;

			llShare.setVisibility(View.VISIBLE);
			popWinWidth += 40;
		} else if (iStatus == 2) {
			// Status 2 offers edit, on-sale and delete, 120 dp. Any other status leaves every
			// entry with the visibility it was inflated with and adds nothing.
			llEdit.setVisibility(View.VISIBLE);
			popWinWidth += 40;

			llSetSale.setVisibility(View.GONE);
			llNotSale.setVisibility(View.GONE);
			llOnSale.setVisibility(View.VISIBLE);
			popWinWidth += 40;
			llSetDistribution.setVisibility(View.GONE);
			llNoDistribution.setVisibility(View.GONE);

			llDelete.setVisibility(View.VISIBLE);
			popWinWidth += 40;

			llShare.setVisibility(View.GONE);
		}
		llDisplayPrice.setVisibility(View.GONE);
		llHidePrice.setVisibility(View.GONE);

		// Adds 10 dp of padding and enforces a minimum of 100 dp. For example, status 0 gives
		// 80+10 = 90, raised to 100, which is 200 px at density 2; status 1 with agents gives 270
		// dp, which is 540 px.
		popWinWidth += 10;
		if (popWinWidth < 100) {
			popWinWidth = 100;
		}
		popWinWidth = (int) (popWinWidth * GlobalInfo.g_screen_density);

		if (popWinWidth > 0) {
			// Any menu still open from an earlier tap is closed before the new one replaces the
			// reference.
			if (popWin != null && popWin.isShowing()) {
				popWin.dismiss();
				popWin = null;
			}

			// The height wraps the content. Focusable plus outside-touchable lets a tap outside or
			// the back key close the menu.
			popWin = new PopupWindow(vPop, popWinWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			popWin.setFocusable(true);
			popWin.setOutsideTouchable(true);
			popWin.update();

			// A fully transparent background drawable is set. Older PopupWindow versions need one
			// before outside touches and the back key dismiss the window.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			popWin.setBackgroundDrawable(dw);

			int location[] = new int[2];
			v.getLocationOnScreen(location);
			// x puts the menu's right edge 5 dp left of the anchor, and y is the anchor's bottom
			// raised by 40 dp. For example, an anchor at (900, 600) that is 80 px tall, with a 540
			// px menu at density 2, gives (350, 600).
			int posX = (int) (location[0] - popWin.getWidth() - 5 * GlobalInfo.g_screen_density);
			int posY = (int) (location[1] + v.getHeight() - 40 * GlobalInfo.g_screen_density);

			popWin.showAtLocation(v, Gravity.NO_GRAVITY, posX, posY);
		}
	}

	/**
	 * Dialog with two linked fields: a percentage and an absolute commission. Editing either one
	 * recomputes the other from the item's price. On OK, only the commission field is read and
	 * sent.
	 */
	private void showSetDistributionDlg(final GoodsListItem info) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_distribution);

		final EditText etRatio = (EditText) window.findViewById(R.id.et_ratio);
		final EditText etPrice = (EditText) window.findViewById(R.id.et_price);
		// Turns a typed percentage into a commission value. Text that does not parse, including an
		// empty field, is dropped silently by the catch.
		etRatio.addTextChangedListener(new TextWatcher() {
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
				if (flagTextChange) {
					flagTextChange = false;
				} else {
					String strRate = etRatio.getText().toString().trim();
					try {
						double dRate = Double.parseDouble(strRate);
						// Percentages outside 0 to 100 give an error toast and keep the focus in
						// the ratio field, without touching the price field.
						if (!(dRate >= 0 && dRate <= 100)) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_invalid_value);
							etRatio.requestFocus();
						} else {
							// Items with tag_id 1 use the special price as the base, and other
							// items use the normal price. For example, a base of 200000 at 5
							// percent writes 10000.0 into the commission field. A negative base
							// leaves the commission untouched.
							if (info.getTag_id() == 1) {
								if (info.getSpecial_price() >= 0) {
									flagTextChange = true;

									double dBonus = info.getSpecial_price()
											* dRate / 100;
									etPrice.setText(String.valueOf(dBonus));
								}
							} else {
								if (info.getPrice() >= 0) {
									flagTextChange = true;

									double dBonus = info.getPrice() * dRate
											/ 100;
									etPrice.setText(String.valueOf(dBonus));
								}
							}

						}
					} catch (Exception e) {
					}
				}
			}
		});
		// The reverse direction: a typed commission becomes a percentage of the base price, and
		// the result is passed through GlobalMethod.doubleConvert before it is written.
		etPrice.addTextChangedListener(new TextWatcher() {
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
				if (flagTextChange) {
					flagTextChange = false;
				} else {
					String strBonus = etPrice.getText().toString().trim();
					try {
						double dBonus = Double.parseDouble(strBonus);

						if (info.getTag_id() == 1) {
							// A commission may not exceed the base price. For example, 10000
							// against 200000 gives 10000*100/200000 = 5.0. A larger value gives an
							// error toast and the ratio is left as it was.
							if (dBonus <= info.getSpecial_price()) {
								flagTextChange = true;

								double dRate;
								// A base price of zero would divide by zero, so the ratio is set
								// to 0 instead.
								if (info.getSpecial_price() == 0) {
									dRate = 0;
								} else {
									dRate = (dBonus * 100)
											/ info.getSpecial_price();
								}
								dRate = GlobalMethod.doubleConvert(dRate);
								etRatio.setText(String.valueOf(dRate));
							} else {
								ToastTool.showErrorTips(mActivity,
										R.string.string_error_invalid_value);
								etPrice.requestFocus();
							}
						} else {
							if (dBonus <= info.getPrice()) {
								flagTextChange = true;

								double dRate;
								if (info.getPrice() == 0) {
									dRate = 0;
								} else {
									dRate = (dBonus * 100) / info.getPrice();
								}
								dRate = GlobalMethod.doubleConvert(dRate);
								etRatio.setText(String.valueOf(dRate));
							} else {
								ToastTool.showErrorTips(mActivity,
										R.string.string_error_invalid_value);
								etPrice.requestFocus();
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});

		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

		// An empty commission and text that does not parse each stop with their own toast, and the
		// dialog stays open. Otherwise the menu is closed, the request is sent and the dialog is
		// cancelled.
		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String price = etPrice.getText().toString().trim();
				double dPrice = 0;
				try {
					if (price.length() <= 0) {
						ToastTool.showErrorTips(mActivity,
								R.string.string_error_commission_missing);
						return;
					}
					dPrice = Double.parseDouble(price);
					dPrice = GlobalMethod.doubleConvert(dPrice);
				} catch (Exception e) {
					ToastTool.showErrorTips(mActivity,
							R.string.string_error_invalid_value);
					return;
				}

				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				// The cast to int truncates toward zero, so an entered 12.75 is sent as 12.
				setDistribution(info.getGoods_id(), (int) dPrice);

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

	/**
	 * Yes/no confirm for showing the price. OK closes the row menu and then sends the request.
	 */
	private void showDisplayPriceDlg(final GoodsListItem info) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(
				R.string.string_notice_own_display_price));

		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				setDisplayPrice(info);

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

	/**
	 * Posts is_display_price=1 for the item. With no network it only shows a warning toast and
	 * sends nothing.
	 */
	private void setDisplayPrice(final GoodsListItem info) {
		boolean flagNet = GlobalMethod.isNetworkAvailable(mActivity);
		if (!flagNet) {
			ToastTool.showWarningTips(mActivity,
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_id", "" + info.getGoods_id());
			params.addBodyParameter("is_display_price", "1");

			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST,
					"https://api.shop.example/goods/setPriceShare", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// The generic error toast appears only if no meta object could be
							// read. That covers a non-200 status, a null body, text that is not
							// JSON, or a missing "meta" key. Once meta is read, the server's own
							// info text is used for any status other than N000000.
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									JSONObject jsonRoot = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonRoot
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta
													.optString("info");

											bFlag = true;
											if ("N000000"
													.equals(strStatus)) {
												ToastTool
														.showSuccessTips(
																mActivity,
																R.string.string_success_set_display_price);

												// The item is updated in place and the list is
												// redrawn, so the price icon changes without a
												// reload.
												info.setIs_display_price(1);
												notifyDataSetChanged();
											} else {
												ToastTool
														.showErrorTips(
																mActivity,
																strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (!bFlag) {
								ToastTool
										.showErrorTips(
												mActivity,
												R.string.string_error_set_display_price);
							}
						}

						// Transport failures show the same generic error as a response that cannot
						// be read.
						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_set_display_price);
						}
					});
		}
	}

	/**
	 * Yes/no confirm for hiding the price. It mirrors the display-price dialog but calls
	 * setHidePrice.
	 */
	private void showHidePriceDlg(final GoodsListItem info) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(
				R.string.string_notice_own_hide_price));

		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				setHidePrice(info);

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

	/**
	 * Same request as setDisplayPrice but with is_display_price=2. On success it stores 2 locally,
	 * which getView draws as the not-displayed icon.
	 */
	private void setHidePrice(final GoodsListItem info) {
		boolean flagNet = GlobalMethod.isNetworkAvailable(mActivity);
		if (!flagNet) {
			ToastTool.showWarningTips(mActivity,
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_id", "" + info.getGoods_id());
			params.addBodyParameter("is_display_price", "2");

			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST,
					"https://api.shop.example/goods/setPriceShare", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									JSONObject jsonRoot = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonRoot
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta
													.optString("info");

											bFlag = true;
											if ("N000000"
													.equals(strStatus)) {
												ToastTool
														.showSuccessTips(
																mActivity,
																R.string.string_success_set_hide_price);

												info.setIs_display_price(2);
												notifyDataSetChanged();
											} else {
												ToastTool
														.showErrorTips(
																mActivity,
																strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (!bFlag) {
								ToastTool
										.showErrorTips(mActivity,
												R.string.string_error_set_hide_price);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_set_hide_price);
						}
					});
		}
	}

	/**
	 * Sends a fixed commission for one item. It uses the same response handling as the price
	 * calls, but on success it leaves the list alone and signals the Handler.
	 */
	private void setDistribution(int goodsID, int price) {
		boolean flagNet = GlobalMethod.isNetworkAvailable(mActivity);
		if (!flagNet) {
			ToastTool.showWarningTips(mActivity,
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			// The key is the plural goods_ids, but a single id is sent, as its decimal text.
			params.addBodyParameter("goods_ids", "" + goodsID);
			params.addBodyParameter("commission_fix", "" + price);

			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST,
					"https://api.shop.example/goods/distribution", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									JSONObject jsonRoot = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonRoot
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta
													.optString("info");

											bFlag = true;
											if ("N000000"
													.equals(strStatus)) {
												ToastTool
														.showSuccessTips(
																mActivity,
																R.string.string_success_set_distribution);

												// The adapter does not change the item itself here.
												// The owner is expected to refresh its data when
												// message 3 arrives.
												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
											} else {
												ToastTool
														.showErrorTips(
																mActivity,
																strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (!bFlag) {
								ToastTool
										.showErrorTips(
												mActivity,
												R.string.string_error_set_distribution);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_set_distribution);
						}
					});
		}
	}

	/**
	 * Confirm dialog for withdrawing the item from distribution; OK closes the menu and calls
	 * cancelDistribution.
	 */
	private void showCancelDistributionDlg(final int goodsID) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(
				R.string.string_notice_cancel_distribution));

		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				cancelDistribution(goodsID);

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

	/**
	 * Posts only the goods id. Success shows a toast and signals the Handler with message 3.
	 */
	private void cancelDistribution(int goodsID) {
		boolean flagNet = GlobalMethod.isNetworkAvailable(mActivity);
		if (!flagNet) {
			ToastTool.showWarningTips(mActivity,
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_ids", "" + goodsID);

			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST,
					"https://api.shop.example/goods/cancelDistribution", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									JSONObject jsonRoot = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonRoot
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta
													.optString("info");

											bFlag = true;
											if ("N000000"
													.equals(strStatus)) {
												ToastTool
														.showSuccessTips(
																mActivity,
																R.string.string_success_cancel_distribution);

												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
											} else {
												ToastTool
														.showErrorTips(
																mActivity,
																strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (!bFlag) {
								ToastTool
										.showErrorTips(
												mActivity,
												R.string.string_error_cancel_distribution);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(
									mActivity,
									R.string.string_error_cancel_distribution);
						}
					});
		}
	}

	/**
	 * Confirm dialog reached from the on-sale entry, which only status 2 shows; OK calls setSale.
	 */
	private void showSetSaleDlg(final int goodsID) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(
				R.string.string_notice_own_set_sale));

		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				setSale(goodsID);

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

	/**
	 * Posts the goods id to put the item on sale. Success is handled like the other status
	 * changes, with a toast and message 3.
	 */
	private void setSale(int goodsID) {
		boolean flagNet = GlobalMethod.isNetworkAvailable(mActivity);
		if (!flagNet) {
			ToastTool.showWarningTips(mActivity,
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_ids", "" + goodsID);

			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST,
					"https://api.shop.example/goods/sale", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									JSONObject jsonRoot = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonRoot
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta
													.optString("info");

											bFlag = true;
											if ("N000000"
													.equals(strStatus)) {
												ToastTool
														.showSuccessTips(
																mActivity,
																R.string.string_success_on_sale);

												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
											} else {
												ToastTool
														.showErrorTips(
																mActivity,
																strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (!bFlag) {
								ToastTool.showErrorTips(mActivity,
										R.string.string_error_on_sale);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_on_sale);
						}
					});
		}
	}

	/**
	 * Confirm dialog reached from the unsale entry, which only status 1 shows; OK calls
	 * cancelSale.
	 */
	private void showCancelSaleDlg(final int goodsID) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(
				R.string.string_notice_own_cancel_sale));

		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				cancelSale(goodsID);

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

	/**
	 * Posts the goods id to take the item off sale. On success it signals message 3, and the owner
	 * reloads the list.
	 */
	private void cancelSale(int goodsID) {
		boolean flagNet = GlobalMethod.isNetworkAvailable(mActivity);
		if (!flagNet) {
			ToastTool.showWarningTips(mActivity,
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_ids", "" + goodsID);

			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST,
					"https://api.shop.example/goods/unsale", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									JSONObject jsonRoot = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonRoot
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta
													.optString("info");

											bFlag = true;
											if ("N000000"
													.equals(strStatus)) {
												ToastTool
														.showSuccessTips(
																mActivity,
																R.string.string_success_cancel_sale);

												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
											} else {
												ToastTool
														.showErrorTips(
																mActivity,
																strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (!bFlag) {
								ToastTool.showErrorTips(mActivity,
										R.string.string_error_cancel_sale);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_cancel_sale);
						}
					});
		}
	}

	/**
	 * Collects a deal price and a buyer name. Both are checked before the menu is closed and the
	 * request is sent. If either check fails, the dialog stays open.
	 */
	private void showSoldDlg(final int goodsID) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_sold);

		final EditText etPrice = (EditText) window.findViewById(R.id.et_price);
		final EditText etUser = (EditText) window.findViewById(R.id.et_user);

		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String price = etPrice.getText().toString().trim();
				String user = etUser.getText().toString().trim();
				// An empty price field reports a missing price. A price that does not parse
				// reports a price error and returns early.
				if (price.length() > 0) {
					double dPrice;
					try {
						dPrice = Double.parseDouble(price);
					} catch (NumberFormatException e) {
						ToastTool.showErrorTips(mActivity,
								R.string.string_error_price);
						return;
					}
					// The entered number is scaled by 10000 and then passed through
					// GlobalMethod.doubleConvert. For example, 12.5 becomes 125000.
					dPrice = dPrice * 10000;
					dPrice = GlobalMethod.doubleConvert(dPrice);

					// The scaled value must lie in 0 to 99999999, so the largest accepted entry is
					// 9999.9999.
					if (dPrice < 0 || dPrice > 99999999) {
						ToastTool.showErrorTips(mActivity,
								R.string.string_error_price);
					} else {
						// The buyer name is checked only after the price passes, so an empty name
						// shows its own error.
						if (user.length() == 0) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_deal_user_missing);
						} else {
							if (popWin != null && popWin.isShowing()) {
								popWin.dismiss();
								popWin = null;
							}
							setSold(goodsID, dPrice, user);

							dialog.cancel();
						}
					}
				} else {
					ToastTool.showErrorTips(mActivity,
							R.string.string_error_deal_price_missing);
				}
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Sends the already scaled price and the trimmed buyer name. Success shows a toast and signals
	 * message 3.
	 */
	private void setSold(int goodsID, double price, String user) {
		boolean flagNet = GlobalMethod.isNetworkAvailable(mActivity);
		if (!flagNet) {
			ToastTool.showWarningTips(mActivity,
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_id", "" + goodsID);
			// The double is sent through string concatenation, so 125000 is sent as the text
			// "125000.0".
			params.addBodyParameter("deal_price", "" + price);
			params.addBodyParameter("deal_user", user);

			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST,
					"https://api.shop.example/goods/doSaleFinished", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									JSONObject jsonRoot = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonRoot
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta
													.optString("info");

											bFlag = true;
											if ("N000000"
													.equals(strStatus)) {
												ToastTool
														.showSuccessTips(
																mActivity,
																R.string.string_success_set_sold);

												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
											} else {
												ToastTool
														.showErrorTips(
																mActivity,
																strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (!bFlag) {
								ToastTool.showErrorTips(mActivity,
										R.string.string_error_set_sold);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_set_sold);
						}
					});
		}
	}

	/**
	 * A single confirm serves both kinds of item. The id decides whether the delete goes to the
	 * server or to the draft file.
	 */
	private void showDeleteDlg(final int goodsID, final int pos) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);

		TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
		tvNotice.setText(mActivity.getResources().getString(
				R.string.string_notice_own_delete));

		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}

				// A positive id is deleted on the server. Otherwise the adapter position is used
				// as the index into the local draft list.
				if (goodsID > 0) {
					deleteGoods(goodsID);
				} else {
					deleteLocalGoods(pos);
				}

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

	/**
	 * Reads the draft list, removes the entry at pos, and writes the whole object back to the same
	 * file before signalling message 3. If the file is missing or pos is out of range, nothing is
	 * deleted and no toast is shown.
	 */
	private void deleteLocalGoods(int pos) {
		String strGoodsDraftPath = FilePathUtil
				.getGoodsInfoDraftFilePath(mActivity);
		File file = new File(strGoodsDraftPath);
		if (file.exists()) {
			GoodsInfoSerializable gis = (GoodsInfoSerializable) FileIOUtil
					.getObject(strGoodsDraftPath);
			List<GoodsInfo> listInfo = gis.getList();
			if (listInfo != null && pos < listInfo.size()) {
				listInfo.remove(pos);

				gis.setList(listInfo);
				FileIOUtil.saveObject(strGoodsDraftPath, gis);

				ToastTool.showSuccessTips(mActivity,
						R.string.string_success_delete);

				if (mHandler != null) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	}

	/**
	 * Posts the single id as goods_ids. The list changes only when the owner reacts to message 3.
	 */
	private void deleteGoods(int goodsID) {
		boolean flagNet = GlobalMethod.isNetworkAvailable(mActivity);
		if (!flagNet) {
			ToastTool.showWarningTips(mActivity,
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_ids", "" + goodsID);

			MyHttpTool http = new MyHttpTool();
			http.send(mActivity, HttpRequest.HttpMethod.POST,
					"https://api.shop.example/goods/delete", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									JSONObject jsonRoot = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonRoot
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta
													.optString("info");

											bFlag = true;
											if ("N000000"
													.equals(strStatus)) {
												ToastTool
														.showSuccessTips(
																mActivity,
																R.string.string_success_delete);

												if (mHandler != null) {
													mHandler.sendEmptyMessage(3);
												}
											} else {
												ToastTool
														.showErrorTips(
																mActivity,
																strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (!bFlag) {
								ToastTool.showErrorTips(mActivity,
										R.string.string_error_delete);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(mActivity,
									R.string.string_error_delete);
						}
					});
		}
	}

	/**
	 * Share sheet for one item. A checkbox stores whether the price flag is shown, and four
	 * targets each build a title, a description and a link, then pass them to a ShareTool method.
	 */
	private void showShareDlg(final GoodsListItem info) {
		final Dialog dialog = new Dialog(mActivity, R.style.myCustomizedDialog);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_share_price);

		CheckBox cx = (CheckBox) window.findViewById(R.id.cb_price);
		// The checkbox starts from the stored preference, which defaults to true when it was never
		// set.
		boolean bCheck = sp.getBoolean(
				"PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
		if (bCheck) {
			cx.setChecked(true);
		} else {
			cx.setChecked(false);
		}

		// Each toggle is written straight to preferences, so every share target reads the current
		// choice at click time.
		cx.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sp.putBoolean(
							"PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE",
							true);
				} else {
					sp.putBoolean(
							"PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE",
							false);
				}
			}
		});

		LinearLayout llWechatFriend = (LinearLayout) window
				.findViewById(R.id.ll_wechat_friend);
		// The title is the name followed by the year and the hours when they are positive, and the
		// region when it is non-empty. For example: name, space, 2012 plus the year unit, space,
		// 3000 plus the hour unit, space, region.
		llWechatFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微信好友
				String strTitle = info.getGoods_name();
				if (info.getProduct_year() > 0) {
					strTitle += (" " + info.getProduct_year() + mActivity
							.getResources().getString(R.string.string_unit_year));
				}
				if (info.getHours() > 0) {
					strTitle += (" " + info.getHours() + mActivity
							.getResources().getString(R.string.string_unit_hour));
				}
				if (info.getRegion_name() != null
						&& !info.getRegion_name().equals("")) {
					strTitle += (" " + info.getRegion_name());
				}

				String strDesc = info.getDescription();
				// A null or empty description is replaced by the default share description from
				// resources.
				if (strDesc == null || strDesc.length() == 0) {
					strDesc = mActivity.getResources().getString(
							R.string.string_share_goods_desc_default);
				}
				// ss=1 is appended when the checkbox is on and ss=2 when it is off, always after
				// "&".
				String strWebUrl = info.getGoods_share();
				boolean bCheckTemp = sp
						.getBoolean(
								"PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE",
								true);
				if (bCheckTemp) {
					strWebUrl += "&ss=1";
				} else {
					strWebUrl += "&ss=2";
				}

				String strThumbUrl = info.getImage_url();
				ShareTool.shareToWeChatContacts(mActivity, strTitle, strDesc,
						strWebUrl, strThumbUrl);

				dialog.dismiss();
			}
		});

		LinearLayout llWechatCircle = (LinearLayout) window
				.findViewById(R.id.ll_wechat_circle);
		// Same as the first target, but it inserts " - " and the shop name before the region
		// whenever GlobalInfo.g_shop_info is set.
		llWechatCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微信朋友圈
				String strTitle = info.getGoods_name();
				if (info.getProduct_year() > 0) {
					strTitle += (" " + info.getProduct_year() + mActivity
							.getResources().getString(R.string.string_unit_year));
				}
				if (info.getHours() > 0) {
					strTitle += (" " + info.getHours() + mActivity
							.getResources().getString(R.string.string_unit_hour));
				}
				if (GlobalInfo.g_shop_info != null) {
					strTitle += (" - " + GlobalInfo.g_shop_info.getShop_name());
				}
				if (info.getRegion_name() != null
						&& !info.getRegion_name().equals("")) {
					strTitle += (" " + info.getRegion_name());
				}

				String strDesc = info.getDescription();
				if (strDesc == null || strDesc.length() == 0) {
					strDesc = mActivity.getResources().getString(
							R.string.string_share_goods_desc_default);
				}
				String strWebUrl = info.getGoods_share();
				boolean bCheckTemp = sp
						.getBoolean(
								"PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE",
								true);
				if (bCheckTemp) {
					strWebUrl += "&ss=1";
				} else {
					strWebUrl += "&ss=2";
				}

				String strThumbUrl = info.getImage_url();
				ShareTool.shareToWeChatMoments(mActivity, strTitle, strDesc,
						strWebUrl, strThumbUrl);

				dialog.dismiss();
			}
		});

		LinearLayout llQQFriend = (LinearLayout) window
				.findViewById(R.id.ll_share_qq);
		// Builds the title like the first target, without the shop name, and passes the thumbnail
		// URL to ShareTool.shareToQQ as a single string.
		llQQFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ好友
				String strTitle = info.getGoods_name();
				if (info.getProduct_year() > 0) {
					strTitle += (" " + info.getProduct_year() + mActivity
							.getResources().getString(R.string.string_unit_year));
				}
				if (info.getHours() > 0) {
					strTitle += (" " + info.getHours() + mActivity
							.getResources().getString(R.string.string_unit_hour));
				}
				if (info.getRegion_name() != null
						&& !info.getRegion_name().equals("")) {
					strTitle += (" " + info.getRegion_name());
				}

				String strDesc = info.getDescription();
				if (strDesc == null || strDesc.length() == 0) {
					strDesc = mActivity.getResources().getString(
							R.string.string_share_goods_desc_default);
				}
				String strWebUrl = info.getGoods_share();
				boolean bCheckTemp = sp
						.getBoolean(
								"PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE",
								true);
				if (bCheckTemp) {
					strWebUrl += "&ss=1";
				} else {
					strWebUrl += "&ss=2";
				}

				String strThumbUrl = info.getImage_url();
				ShareTool.shareToQQ(mActivity, strTitle, strDesc, strWebUrl,
						strThumbUrl);

				dialog.dismiss();
			}
		});

		LinearLayout llQZone = (LinearLayout) window
				.findViewById(R.id.ll_share_qzone);
		// Builds the title like the second target, including the shop name, and passes it to
		// ShareTool.shareToQzone.
		llQZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ空间
				String strTitle = info.getGoods_name();
				if (info.getProduct_year() > 0) {
					strTitle += (" " + info.getProduct_year() + mActivity
							.getResources().getString(R.string.string_unit_year));
				}
				if (info.getHours() > 0) {
					strTitle += (" " + info.getHours() + mActivity
							.getResources().getString(R.string.string_unit_hour));
				}
				if (GlobalInfo.g_shop_info != null) {
					strTitle += (" - " + GlobalInfo.g_shop_info.getShop_name());
				}
				if (info.getRegion_name() != null
						&& !info.getRegion_name().equals("")) {
					strTitle += (" " + info.getRegion_name());
				}

				String strDesc = info.getDescription();
				if (strDesc == null || strDesc.length() == 0) {
					strDesc = mActivity.getResources().getString(
							R.string.string_share_goods_desc_default);
				}
				String strWebUrl = info.getGoods_share();
				boolean bCheckTemp = sp
						.getBoolean(
								"PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE",
								true);
				if (bCheckTemp) {
					strWebUrl += "&ss=1";
				} else {
					strWebUrl += "&ss=2";
				}

				String strThumbUrl = info.getImage_url();
				// shareToQzone takes a list of image URLs, so the single thumbnail is wrapped in a
				// one-element list.
				ArrayList<String> arrUrl = new ArrayList<String>();
				arrUrl.add(strThumbUrl);
				ShareTool.shareToQzone(mActivity, strTitle, strDesc, strWebUrl,
						arrUrl);

				dialog.dismiss();
			}
		});
	}

	/**
	 * Cache of one row's child views, stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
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

		TextView tvDistributionStatus;
	}

}
