/*
 * Turns a list of goods into rows that show a picture, region, name, an hours and year summary, a
 * price and a description. While the list is null or empty, getCount reports three rows, and
 * getView draws them as blank placeholders with filled text backgrounds and the default picture.
 * Once data is present, the same recycled views are switched back to transparent backgrounds and
 * filled in. Each row view is inflated once, and its child views are cached in a ViewHolder kept
 * as the view's tag, so later getView calls only rebind.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.GoodsListItem;

import java.util.ArrayList;

public class RecommendGoodsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<GoodsListItem> data;
	/**
	 * Shared across getView calls and overwritten on each one, so it only ever refers to the
	 * holder of the row being bound right now.
	 */
	private ViewHolder viewHolder;

	public RecommendGoodsAdapter(Context ct, ArrayList<GoodsListItem> data) {
		mContext = ct;
		mInflater = LayoutInflater.from(ct);
		this.data = data;
	}

	private class ViewHolder {
		ImageView ivPic;
		TextView tvTime;
		TextView tvName;
		TextView tvAdditional;
		TextView tvDescription;
		TextView tvPrice;
	}

	@Override
	public int getCount() {
		// An empty list is treated like a null one, so zero items still yields three placeholder
		// rows.
		if (data != null && data.size() > 0)
			return this.data.size();

		// placeholder rows while no data is loaded
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Placeholder positions have no item, so this gives null for them, e.g. position 0 while
		// the list is empty.
		if (data != null && position < data.size())
			return data.get(position);

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.list_item_recommend_goods, null);

			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) convertView.findViewById(R.id.tv_additional);
			viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);

			ViewGroup.LayoutParams layoutParams = viewHolder.ivPic.getLayoutParams();
			// The picture is a square a quarter of the screen wide, e.g. 1080 px gives 270 px, and
			// tvTime gets the same width. This is set only at inflation, because recycled views
			// keep their layout params.
			int imgWidth = GlobalInfo.g_screen_width / 4;
			layoutParams.width = imgWidth;
			layoutParams.height = imgWidth;
			viewHolder.ivPic.setLayoutParams(layoutParams);

			ViewGroup.LayoutParams layoutParams1 = viewHolder.tvTime.getLayoutParams();
			layoutParams1.width = imgWidth;
			viewHolder.tvTime.setLayoutParams(layoutParams1);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Placeholder branch: because views are recycled, every field is reset here so that a
		// placeholder never shows text from goods bound earlier.
		if (data == null || position >= data.size()) {
			UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_220);

			viewHolder.tvTime.setVisibility(View.GONE);
			viewHolder.tvName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.tvAdditional.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.tvDescription.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.tvPrice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.tvName.setText("");
			viewHolder.tvAdditional.setText("");
			viewHolder.tvDescription.setText("");
			viewHolder.tvPrice.setText("");

			return convertView;
		}

		GoodsListItem info = data.get(position);

		// A null entry returns the view as it is, without rebinding it.
		if (info == null)
			return convertView;

		if (info.getImage_url() != null && info.getImage_url().length() > 0) {
			if (info.getImage_url().startsWith("http://"))
				UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(info.getImage_url()), viewHolder.ivPic, R.drawable.img_default_220);
			else
				UniversalImageLoadTool.display_default(info.getImage_url(), viewHolder.ivPic, R.drawable.img_default_220);
		} else {
			UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_220);
		}

		// Undoes the placeholder styling, since this recycled view may have been a placeholder
		// before.
		viewHolder.tvTime.setVisibility(View.VISIBLE);
		viewHolder.tvName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));
		viewHolder.tvAdditional.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));
		viewHolder.tvDescription.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));
		viewHolder.tvPrice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));

		if (info.getRegion_name() != null) {
			viewHolder.tvTime.setText(info.getRegion_name());
		}

		if (info.getGoods_name() != null) {
			viewHolder.tvName.setText(info.getGoods_name());
		}

		StringBuffer bufAdditional = new StringBuffer();
		// Builds "hours unit | year unit", e.g. hours 1200 and year 2010 give 1200 plus the hour
		// unit, then " | ", then 2010 plus the year unit. A zero or negative part is replaced by
		// its unknown string.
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

		// A price of 0 is still shown; only a negative price skips setting the text.
		if (info.getPrice() >= 0) {
			viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(info.getPrice()));
		}

		if (info.getDescription() != null) {
			viewHolder.tvDescription.setText(info.getDescription());
		}

		return convertView;
	}

}
