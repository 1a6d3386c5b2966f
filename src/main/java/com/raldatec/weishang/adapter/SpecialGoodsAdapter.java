/*
 * Fills a list of special-offer goods, and while data is null or empty it reports three
 * placeholder rows drawn as filled bars instead of content. Real rows show the picture, region,
 * name, a hours and year line, a struck-through original price and the special price. Rows are
 * recycled between the two states, so each bind resets visibility, backgrounds and line count
 * before filling content.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.raldatec.weishang.vo.GoodsListItem;

import java.util.ArrayList;

public class SpecialGoodsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GoodsListItem> mData;
	private LayoutInflater mInflater;
	/**
	 * Holds whichever row getView bound most recently; every call reassigns it.
	 */
	private ViewHolder viewHolder;

	public SpecialGoodsAdapter(Context ct, ArrayList<GoodsListItem> data) {
		this.mContext = ct;
		this.mInflater = LayoutInflater.from(ct);
		this.mData = data;
	}

	@Override
	public int getCount() {
		// e.g. null or size 0 gives 3 placeholder rows, size 5 gives 5.
		return mData != null && mData.size() > 0 ? mData.size() : 3;
	}

	@Override
	public Object getItem(int position) {
		// Placeholder positions have no item and return null.
		return mData != null && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_special_goods, null);

			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) convertView.findViewById(R.id.tv_additional);
			viewHolder.llPrice = (LinearLayout) convertView.findViewById(R.id.ll_price);
			viewHolder.tvSpecialPrice = (TextView) convertView.findViewById(R.id.tv_special_price);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			// Set once at inflation since the paint stays with this TextView across rebinds.
			viewHolder.tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			// 图片边长为 (屏幕宽度 - 22dp) 的1/3
			ViewGroup.LayoutParams params1 = viewHolder.ivPic.getLayoutParams();
			// Float division then truncation, e.g. width 1080 px at density 3 gives (1080 - 66) /
			// 3 = 338 px.
			params1.width = (int) ((GlobalInfo.g_screen_width - 22 * GlobalInfo.g_screen_density) / 3);
			params1.height = (int) ((GlobalInfo.g_screen_width - 22 * GlobalInfo.g_screen_density) / 3);
			viewHolder.ivPic.setLayoutParams(params1);
			// Date and name text take the picture's width so they wrap within the same column.
			ViewGroup.LayoutParams params2 = viewHolder.tvTime.getLayoutParams();
			params2.width = (int) ((GlobalInfo.g_screen_width - 22 * GlobalInfo.g_screen_density) / 3);
			viewHolder.tvTime.setLayoutParams(params2);
			ViewGroup.LayoutParams params3 = viewHolder.tvName.getLayoutParams();
			params3.width = (int) ((GlobalInfo.g_screen_width - 22 * GlobalInfo.g_screen_density) / 3);
			viewHolder.tvName.setLayoutParams(params3);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Real names may use two lines; placeholders draw a single-line bar.
		if (mData != null && mData.size() > 0) {
			viewHolder.tvName.setLines(2);
		} else {
			viewHolder.tvName.setLines(1);
		}

		if (mData != null && position < mData.size()) {
			GoodsListItem info = mData.get(position);
			if (info != null) {
				// A missing or empty URL is passed as null together with the default drawable.
				if (info.getImage_url() != null && info.getImage_url().length() > 0) {
					if (info.getImage_url().startsWith("http://")) {
						UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(info.getImage_url()),
								viewHolder.ivPic, R.drawable.img_default_328);
					} else {
						UniversalImageLoadTool.display_default(info.getImage_url(), viewHolder.ivPic,
								R.drawable.img_default_328);
					}
				} else {
					UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_328);
				}

				// Undoes the placeholder styling in case this recycled row was last bound as a
				// placeholder.
				viewHolder.tvTime.setVisibility(View.VISIBLE);
				viewHolder.tvPrice.setVisibility(View.VISIBLE);
				viewHolder.tvSpecialPrice.setVisibility(View.VISIBLE);
				viewHolder.tvName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));
				viewHolder.tvAdditional.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.shape_text_transparent));
				viewHolder.llPrice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));

				if (info.getRegion_name() != null) {
					viewHolder.tvTime.setText(info.getRegion_name());
				}

				if (info.getGoods_name() != null) {
					viewHolder.tvName.setText(info.getGoods_name());
				}

				// Same format as the sold list but without region, e.g. hours 0 and year 2015 give
				// the unknown-hour string + " | 2015" + year unit.
				StringBuffer bufAdditional = new StringBuffer();
				if (info.getHours() > 0) {
					bufAdditional.append(info.getHours());
					bufAdditional.append(mContext.getResources().getString(R.string.string_unit_hour));
				} else {
					bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_hour));
				}
				bufAdditional.append(" | ");
				if (info.getProduct_year() > 0) {
					bufAdditional.append(info.getProduct_year());
					bufAdditional.append(mContext.getResources().getString(R.string.string_unit_year));
				} else {
					bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_year));
				}
				viewHolder.tvAdditional.setText(bufAdditional.toString());

				// Negative prices leave the text unchanged.
				if (info.getPrice() >= 0) {
					viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(info.getPrice()));
				}
				if (info.getSpecial_price() >= 0) {
					viewHolder.tvSpecialPrice.setText(GlobalMethod.getFormattedPrice(info.getSpecial_price()));
				}
			}
		} else {
			// Placeholder path: hides the date and prices, fills the name, details and price areas
			// with shape_text_back_fill bars and clears the text.
			UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_328);
			viewHolder.tvTime.setVisibility(View.GONE);
			viewHolder.tvPrice.setVisibility(View.GONE);
			viewHolder.tvSpecialPrice.setVisibility(View.GONE);
			viewHolder.tvName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.tvAdditional
					.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.llPrice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.tvName.setText("");
			viewHolder.tvAdditional.setText("");
		}
		return convertView;
	}

	/**
	 * Caches one row's child views; stored as that row's tag.
	 */
	private class ViewHolder {
		ImageView ivPic;
		TextView tvTime;
		TextView tvName;
		TextView tvAdditional;
		LinearLayout llPrice;
		TextView tvSpecialPrice;
		TextView tvPrice;
	}

}
