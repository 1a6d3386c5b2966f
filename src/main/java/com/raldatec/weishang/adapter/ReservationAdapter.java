/*
 * Renders each reservation entry as a goods summary row (picture, self or agent tag, release date,
 * name, hours/year/region line, price, read and like counts) with a nested list of its
 * reservations underneath. The nested list is collapsed to the first reservation or expanded to
 * all of them, depending on expandedItems. That set keeps the state per data object, so the state
 * survives view recycling. Clicking the toggle flips the entry's membership and calls
 * notifyDataSetChanged, and getView then rebuilds the nested adapter to match. Row views are
 * inflated once, with their children cached in a ViewHolder kept as the tag.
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
import com.raldatec.weishang.vo.ReserveListInfo;
import com.raldatec.weishang.vo.TradeGoodsInfo;
import com.raldatec.weishang.widget.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReservationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Must be non-null: getCount and getItem call it directly, unlike the guard in getView.
	 */
	private List<ReserveListInfo> data;
	private ViewHolder viewHolder;
	private Handler mHandler;
	// Data items whose reservation list is currently expanded.
	private Set<ReserveListInfo> expandedItems = new HashSet<ReserveListInfo>();

	public ReservationAdapter(Context ct, List<ReserveListInfo> data, Handler mHandler) {
		mContext = ct;
		mInflater = LayoutInflater.from(ct);
		this.data = data;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return this.data.size();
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

	private class ViewHolder {
		TextView tvReserveNum;
		ImageView ivPic;
		ImageView ivPicTag;
		TextView tvTime1;
		TextView tvName;
		TextView tvAdditional;
		TextView tvPrice;
		TextView tvRead;
		TextView tvLike;
		LinearLayout llReserve;
		TextView tvReserve;
		ImageView ivReserve;
		LinearLayout llReserveContent;
		MyListView lvReserve;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.list_item_my_reserve,null);
			viewHolder.tvReserveNum = (TextView) convertView
					.findViewById(R.id.tv_reserve_num);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.ivPicTag = (ImageView) convertView.findViewById(R.id.iv_pic_tag);
			viewHolder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time_1);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) convertView.findViewById(R.id.tv_additional);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tvRead = (TextView) convertView.findViewById(R.id.tv_read_count);
			viewHolder.tvLike = (TextView) convertView.findViewById(R.id.tv_like_count);
			viewHolder.lvReserve = (MyListView) convertView.findViewById(R.id.lv_reserve);
			viewHolder.llReserveContent = (LinearLayout) convertView.findViewById(R.id.ll_reserve_content);
			viewHolder.llReserve = (LinearLayout) convertView.findViewById(R.id.ll_reserve);
			viewHolder.tvReserve = (TextView) convertView.findViewById(R.id.tv_reserve_drop);
			viewHolder.ivReserve = (ImageView) convertView.findViewById(R.id.iv_reserve_drop);

			ViewGroup.LayoutParams layoutParams = viewHolder.ivPic.getLayoutParams();
			// Square picture a quarter of the screen wide, e.g. 1080 px gives 270 px, with the
			// date text matched to the same width; this is set only at inflation.
			int imgWidth = GlobalInfo.g_screen_width / 4;
			layoutParams.width = imgWidth;
			layoutParams.height = imgWidth;
			viewHolder.ivPic.setLayoutParams(layoutParams);

			ViewGroup.LayoutParams layoutParams1 = viewHolder.tvTime1.getLayoutParams();
			layoutParams1.width = imgWidth;
			viewHolder.tvTime1.setLayoutParams(layoutParams1);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		if (data == null || position >= data.size())
			return convertView;

		final ReserveListInfo reserveListInfo = data.get(position);
		// A row with no entry or no goods info is returned without rebinding.
		if (reserveListInfo == null || reserveListInfo.getGoods_info() == null)
			return convertView;

		final TradeGoodsInfo goodsInfo = reserveListInfo.getGoods_info();

		// The label is followed by the reservation count, e.g. label plus "3". With a null reserve
		// list, the label appears alone.
		StringBuffer bufReserveNum = new StringBuffer();
		bufReserveNum.append(mContext.getResources().getString(R.string.string_reserve_num));
		if (reserveListInfo.getReserve_list() != null)
			bufReserveNum.append(reserveListInfo.getReserve_list().size());
		viewHolder.tvReserveNum.setText(bufReserveNum.toString());

		if (goodsInfo.getImage_url() != null && goodsInfo.getImage_url().startsWith("http://"))
			UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(goodsInfo.getImage_url()), viewHolder.ivPic, R.drawable.img_default_220);
		else
			UniversalImageLoadTool.display_default(goodsInfo.getImage_url(), viewHolder.ivPic, R.drawable.img_default_220);

		if (goodsInfo.getRelease_time() > 0) {
			// The release time is in seconds and is multiplied by 1000 for Date. For example,
			// 1400000000 s becomes 1400000000000 ms. A zero or negative value clears the text.
			viewHolder.tvTime1.setText(GlobalInfo.g_dateFormat2.format(new Date(goodsInfo.getRelease_time() * 1000)));
		} else {
			viewHolder.tvTime1.setText("");
		}

		// The tag is always visible. It shows the self-sell icon only when the current shop's id
		// equals the goods' shop id, and the agent icon otherwise, which includes the case where
		// g_shop_info is null.
		viewHolder.ivPicTag.setVisibility(View.VISIBLE);
		if (GlobalInfo.g_shop_info != null
				&& GlobalInfo.g_shop_info.getShop_id() == goodsInfo
						.getShop_id()) {
			viewHolder.ivPicTag.setBackgroundResource(R.drawable.ic_self_sell);
		} else {
			viewHolder.ivPicTag.setBackgroundResource(R.drawable.ic_agent_sell);
		}

		if (goodsInfo.getGoods_name() != null)
			viewHolder.tvName.setText(goodsInfo.getGoods_name());
		else
			viewHolder.tvName.setText("");

		// Three-part summary, e.g. 1200 hours, year 2010 and a region give "1200 plus hour unit |
		// 2010 plus year unit | region". Missing or non-positive parts use the unknown strings.
		StringBuffer bufAdditional = new StringBuffer();
		if (goodsInfo.getHours() > 0) {
			bufAdditional.append(goodsInfo.getHours());
			bufAdditional.append(mContext.getResources().getString(R.string.string_unit_hour));
		} else
			bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_hour));
		bufAdditional.append(" | ");

		if (goodsInfo.getProduct_year() > 0) {
			bufAdditional.append(goodsInfo.getProduct_year());
			bufAdditional.append(mContext.getResources().getString(R.string.string_unit_year));
		} else
			bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_year));
		bufAdditional.append(" | ");

		if (goodsInfo.getRegion_name() != null) {
			bufAdditional.append(goodsInfo.getRegion_name());
		} else {
			bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_address));
		}
		viewHolder.tvAdditional.setText(bufAdditional.toString());

		StringBuffer bufPrice = new StringBuffer();
		bufPrice.append(mContext.getResources().getString(R.string.string_price));
		bufPrice.append(" ");
		// Tag id 1 selects the special price; every other tag id shows the regular price.
		if (goodsInfo.getTag_id() == 1) {
			bufPrice.append(GlobalMethod.getFormattedPrice(goodsInfo.getSpecial_price()));
		} else {
			bufPrice.append(GlobalMethod.getFormattedPrice(goodsInfo.getPrice()));
		}
		viewHolder.tvPrice.setText(bufPrice.toString());

		// The pv and pc counts are shown as plain numbers through string concatenation.
		viewHolder.tvRead.setText(goodsInfo.getPv() + "");
		viewHolder.tvLike.setText(goodsInfo.getPc() + "");

		if (reserveListInfo.getReserve_list() != null
				&& reserveListInfo.getReserve_list().size() > 0) {
			viewHolder.llReserveContent.setVisibility(View.VISIBLE);

			// collapsed: show only the first reservation
			List<ReservationInfo> lTemp = new ArrayList<ReservationInfo>();
			// The expand state is held per data item; the toggle label and icon are set from it.
			// When collapsed, just the first reservation is shown; when expanded, all of them.
			boolean expanded = expandedItems.contains(reserveListInfo);
			// The label and icon are set from the stored state on every bind, so a recycled row
			// never keeps another entry's toggle look.
			viewHolder.tvReserve.setText(mContext.getResources().getString(expanded ? R.string.string_pull_up : R.string.string_more));
			viewHolder.ivReserve.setImageResource(expanded ? R.drawable.ic_pull_up : R.drawable.ic_drop_down);
			if (!expanded)
				lTemp.add(reserveListInfo.getReserve_list().get(0));
			else
				lTemp.addAll(reserveListInfo.getReserve_list());

			// A fresh nested adapter over a new list is built on each bind, so the nested list
			// always matches the current expand state.
			ReserveListAdapter adapterTemp = new ReserveListAdapter(mContext, lTemp);
			viewHolder.lvReserve.setAdapter(adapterTemp);

			// These views are looked up from this row's view rather than read from the viewHolder
			// field. That field is overwritten by later getView calls before any click happens,
			// and the listener must update this row.
			final TextView tvReserve = (TextView) convertView.findViewById(R.id.tv_reserve_drop);
			final ImageView ivReserve = (ImageView) convertView.findViewById(R.id.iv_reserve_drop);
			// The listener is replaced on every bind so that it captures this position's
			// reserveListInfo and not the one a recycled view showed before.
			viewHolder.llReserve.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!expandedItems.contains(reserveListInfo)) {
						ivReserve.setImageResource(R.drawable.ic_pull_up);
						tvReserve.setText(mContext.getResources().getString(R.string.string_pull_up));
						expandedItems.add(reserveListInfo);
						// After the immediate icon and label change, notifyDataSetChanged makes
						// getView rebind and rebuild the nested list from expandedItems.
						ReservationAdapter.this.notifyDataSetChanged();
					} else {
						ivReserve.setImageResource(R.drawable.ic_drop_down);
						tvReserve.setText(mContext.getResources().getString(R.string.string_more));
						expandedItems.remove(reserveListInfo);
						ReservationAdapter.this.notifyDataSetChanged();
					}
				}
			});

		} else {
			// With a null or empty reserve list, the whole reservation section is hidden.
			viewHolder.llReserveContent.setVisibility(View.GONE);
		}

		return convertView;
	}

}
