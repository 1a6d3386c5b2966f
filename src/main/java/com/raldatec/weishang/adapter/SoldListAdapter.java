/*
 * Binds each sold-goods record to a list row that shows who made the deal, the goods picture,
 * release date, sale tags, name, a details line, the deal and listed prices, view and like counts,
 * and a nested reservation list. Child views are looked up once per inflated row, cached in a
 * ViewHolder stored as the row's tag, and rebound in full on every getView call. Each sale's
 * expanded or collapsed reservation state lives in an adapter-wide identity set. A click on a
 * row's toggle changes that set and calls notifyDataSetChanged, so getView rebuilds the nested
 * list.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.ReservationInfo;
import com.raldatec.weishang.vo.SoldListInfo;
import com.raldatec.weishang.vo.TradeGoodsInfo;
import com.raldatec.weishang.widget.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class SoldListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SoldListInfo> data;
	private LayoutInflater mInflater;
	private Handler mHandler;
	/**
	 * Identity-based, so two sale objects that are equal by equals() still count as separate
	 * entries, and a sale stays expanded only while that same instance remains in data. Only the
	 * click handler adds or removes entries.
	 */
	private Set<SoldListInfo> expandedSales = Collections.newSetFromMap(new IdentityHashMap<SoldListInfo, Boolean>());
	/**
	 * Holds whichever row getView bound most recently; every call reassigns it before use.
	 */
	private ViewHolder viewHolder;

	/**
	 * The list is stored as given, so later changes to it show after notifyDataSetChanged.
	 */
	public SoldListAdapter(Context ct, List<SoldListInfo> data, Handler handler) {
		this.mContext = ct;
		this.mInflater = LayoutInflater.from(ct);
		this.data = data;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		// Requires a non-null data list.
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
		// Only new rows are inflated and searched with findViewById; recycled rows reuse the
		// holder kept in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_my_sold, null);
			viewHolder.tvSeller = (TextView) convertView.findViewById(R.id.tv_seller);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.ivPicTag = (ImageView) convertView.findViewById(R.id.iv_pic_tag);
			viewHolder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time_1);
			viewHolder.ivSign = (ImageView) convertView.findViewById(R.id.iv_sign);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) convertView.findViewById(R.id.tv_additional);
			viewHolder.tvDealPrice = (TextView) convertView.findViewById(R.id.tv_deal_price);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tvRead = (TextView) convertView.findViewById(R.id.tv_read_count);
			viewHolder.tvLike = (TextView) convertView.findViewById(R.id.tv_like_count);
			viewHolder.lvReserve = (MyListView) convertView.findViewById(R.id.lv_reserve);
			viewHolder.llReserveContent = (LinearLayout) convertView.findViewById(R.id.ll_reserve_content);
			viewHolder.llReserve = (LinearLayout) convertView.findViewById(R.id.ll_reserve);
			viewHolder.tvReserve = (TextView) convertView.findViewById(R.id.tv_reserve_drop);
			viewHolder.ivReserve = (ImageView) convertView.findViewById(R.id.iv_reserve_drop);

			// 图片边长为屏幕宽度的1/4
			ViewGroup.LayoutParams params1 = viewHolder.ivPic.getLayoutParams();
			// Integer division, e.g. a 1080 px screen gives 270 px, and 1081 px also gives 270.
			params1.width = GlobalInfo.g_screen_width / 4;
			params1.height = GlobalInfo.g_screen_width / 4;
			viewHolder.ivPic.setLayoutParams(params1);

			// The date text under the picture gets the same width so it lines up with the image
			// column.
			ViewGroup.LayoutParams params2 = viewHolder.tvTime1.getLayoutParams();
			params2.width = GlobalInfo.g_screen_width / 4;
			viewHolder.tvTime1.setLayoutParams(params2);

			ViewGroup.LayoutParams params3 = viewHolder.ivSign.getLayoutParams();
			params3.width = GlobalInfo.g_screen_width / 4;
			params3.height = GlobalInfo.g_screen_width / 4;
			viewHolder.ivSign.setLayoutParams(params3);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// If the position is out of range or the sale has no goods info, nothing is rebound and a
		// recycled row keeps its previous contents.
		if (data != null && position < data.size()) {
			final SoldListInfo soldListInfo = data.get(position);
			if (soldListInfo != null && soldListInfo.getGoods_info() != null) {
				TradeGoodsInfo goodsInfo = soldListInfo.getGoods_info();
				StringBuffer bufSeller = new StringBuffer();
				bufSeller.append(mContext.getResources().getString(R.string.string_transaction_person));
				if (soldListInfo.getDeal_user() != null) {
					bufSeller.append(soldListInfo.getDeal_user());
				}
				viewHolder.tvSeller.setText(bufSeller.toString());
				if (goodsInfo.getImage_url() != null && goodsInfo.getImage_url().startsWith("http://")) {
					UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(goodsInfo.getImage_url()),
							viewHolder.ivPic, R.drawable.img_default_220);
				} else {
					UniversalImageLoadTool.display_default(goodsInfo.getImage_url(), viewHolder.ivPic,
							R.drawable.img_default_220);
				}

				// Release time is in seconds; the 1000L literal forces long arithmetic for the
				// millisecond value, e.g. 1,500,000,000 becomes 1,500,000,000,000.
				if (goodsInfo.getRelease_time() > 0) {
					viewHolder.tvTime1.setText(GlobalInfo.g_dateFormat2.format(new Date(goodsInfo.getRelease_time() * 1000L)));
				} else {
					viewHolder.tvTime1.setText("");
				}

				viewHolder.ivPicTag.setVisibility(View.VISIBLE);
				// Compares the globally held current shop with the sale's shop_id; when no shop
				// info is loaded the agent tag is shown.
				if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() == soldListInfo.getShop_id()) {
					viewHolder.ivPicTag.setBackgroundResource(R.drawable.ic_self_sell);
				} else {
					viewHolder.ivPicTag.setBackgroundResource(R.drawable.ic_agent_sell);
				}

				if (goodsInfo.getGoods_name() != null) {
					viewHolder.tvName.setText(goodsInfo.getGoods_name());
				} else {
					viewHolder.tvName.setText("");
				}

				StringBuffer bufAdditional = new StringBuffer();
				// Builds "hours | year | region", e.g. hours 1200, year 2010 and a region give
				// "1200" + hour unit + " | 2010" + year unit + " | " + region; values of zero or
				// below use the unknown-hour or unknown-year strings instead.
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

				StringBuffer bufDealPrice = new StringBuffer();
				bufDealPrice.append(mContext.getResources().getString(R.string.string_deal_price));
				bufDealPrice.append(" ");
				bufDealPrice.append(GlobalMethod.getFormattedPrice(soldListInfo.getDeal_price()));
				viewHolder.tvDealPrice.setText(bufDealPrice.toString());

				StringBuffer bufPrice = new StringBuffer();
				bufPrice.append(mContext.getResources().getString(R.string.string_price));
				bufPrice.append(" ");
				// Goods with tag_id 1 show their special price in place of the regular price.
				if (goodsInfo.getTag_id() == 1) {
					bufPrice.append(GlobalMethod.getFormattedPrice(goodsInfo.getSpecial_price()));
				} else {
					bufPrice.append(GlobalMethod.getFormattedPrice(goodsInfo.getPrice()));
				}
				viewHolder.tvPrice.setText(bufPrice.toString());

				// Unlike the corner tag, this compares the sale's own shop_id with its
				// sale_shop_id rather than with the signed-in shop.
				if (soldListInfo.getShop_id() == soldListInfo.getSale_shop_id()) {
					viewHolder.ivSign.setBackgroundResource(R.drawable.img_self_sell);
				} else {
					viewHolder.ivSign.setBackgroundResource(R.drawable.img_agent_sell);
				}

				// Concatenating with "" makes the counts text; an int passed straight to setText
				// would be read as a string resource id.
				viewHolder.tvRead.setText("" + goodsInfo.getPv());
				viewHolder.tvLike.setText("" + goodsInfo.getPc());

				// A null or empty reservation list hides the whole reservation block.
				if (soldListInfo.getReserve_list() != null && soldListInfo.getReserve_list().size() > 0) {
					viewHolder.llReserveContent.setVisibility(View.VISIBLE);
					List<ReservationInfo> lTemp = new ArrayList<ReservationInfo>();
					// Whether the list is expanded is kept per sale in expandedSales. While
					// collapsed, just the first reservation is listed.
					if (!expandedSales.contains(soldListInfo)) {
						lTemp.add(soldListInfo.getReserve_list().get(0));
						viewHolder.ivReserve.setImageResource(R.drawable.ic_drop_down);
						viewHolder.tvReserve.setText(mContext.getResources().getString(R.string.string_more));
					} else {
						lTemp.addAll(soldListInfo.getReserve_list());
						viewHolder.ivReserve.setImageResource(R.drawable.ic_pull_up);
						viewHolder.tvReserve.setText(mContext.getResources().getString(R.string.string_pull_up));
					}
					// A fresh nested adapter is built on each bind from lTemp, so the nested list
					// matches the current expansion state.
					ReserveListAdapter adapterTemp = new ReserveListAdapter(mContext, lTemp);
					viewHolder.lvReserve.setAdapter(adapterTemp);

					// Taken from this row's convertView rather than the shared viewHolder field,
					// which later getView calls reassign before any click can happen.
					final TextView tvReserve = (TextView) convertView.findViewById(R.id.tv_reserve_drop);
					final ImageView ivReserve = (ImageView) convertView.findViewById(R.id.iv_reserve_drop);
					// The listener is replaced on every bind, so it always toggles the sale
					// currently shown in this recycled row.
					viewHolder.llReserve.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!expandedSales.contains(soldListInfo)) {
								expandedSales.add(soldListInfo);
								ivReserve.setImageResource(R.drawable.ic_pull_up);
								tvReserve.setText(mContext.getResources().getString(R.string.string_pull_up));
								// Redrawing makes getView rebuild the reservation list from the
								// expanded state that was just changed.
								notifyDataSetChanged();
							} else {
								expandedSales.remove(soldListInfo);
								ivReserve.setImageResource(R.drawable.ic_drop_down);
								tvReserve.setText(mContext.getResources().getString(R.string.string_more));
								notifyDataSetChanged();
							}
						}
					});
				} else {
					// The nested list keeps its previous adapter but is not shown.
					viewHolder.llReserveContent.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	/**
	 * Caches one row's child views; stored as that row's tag.
	 */
	private class ViewHolder {
		TextView tvSeller;
		ImageView ivPic;
		ImageView ivPicTag;
		TextView tvTime1;
		ImageView ivSign;
		TextView tvName;
		TextView tvAdditional;
		TextView tvDealPrice;
		TextView tvPrice;
		TextView tvRead;
		TextView tvLike;
		MyListView lvReserve;
		LinearLayout llReserveContent;
		LinearLayout llReserve;
		TextView tvReserve;
		ImageView ivReserve;
	}

}
