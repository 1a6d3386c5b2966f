/*
 * Binds goods items to grid cells, or shows four placeholder cells when the list is null or empty.
 * The constructor keeps the caller's list, and getView reads it on every call, so changes to that
 * list appear once the grid is refreshed. getView inflates each cell once and sizes its picture as
 * a square from the screen width held in GlobalInfo. It caches the cell's child views in a
 * ViewHolder stored in the view tag. Each later call either fills that holder from an item or
 * switches it to the placeholder style.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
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

import java.util.List;

/**
 * 商品列表的适配器
 *
 */
public class GoodsListGridAdapter extends BaseAdapter {

	/**
	 * The caller's list, not copied; it may be null, and each method that reads it checks for null
	 * first.
	 */
	private List<GoodsListItem> 	data;
	private LayoutInflater 			mInflater;
	private Context 				mContext;

	/**
	 * Holds the cell most recently bound; it is reassigned at the start of each getView call and
	 * read only within that call.
	 */
	private ViewHolder viewHolder;

	public GoodsListGridAdapter(Context ct, List<GoodsListItem> data) {
		this.mContext = ct;
		mInflater = LayoutInflater.from(ct);
		this.data = data;
	}

	@Override
	public int getCount() {
		// return 空图片
		if (data != null && data.size() > 0) {
			return data.size();
		}
		// With no data the grid shows four placeholder cells instead of nothing; getView draws
		// each one as a blank card because its position is past the end of the list.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for placeholder positions, so callers cannot assume an item exists for
		// every position counted by getCount.
		if (data != null && position < data.size())
			return data.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_goods_grid, null);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) convertView.findViewById(R.id.tv_additional);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tvRead = (TextView) convertView.findViewById(R.id.tv_read_count);
			viewHolder.tvLike = (TextView) convertView.findViewById(R.id.tv_like_count);
			viewHolder.llCount = (LinearLayout) convertView.findViewById(R.id.ll_count);
			viewHolder.tvCountEmpty = (TextView) convertView.findViewById(R.id.tv_count_empty);

			// 设置图片控件大小
			int pic_width = (int) ((GlobalInfo.g_screen_width - 19 * GlobalInfo.g_screen_density) / 2);
			// The picture is made square at half the screen width less 19 density-scaled units,
			// truncated to int; for example, width 1080 and density 3 give (1080 - 57) / 2 =
			// 511.5, so 511 pixels. The time label gets the same width so it lines up with the
			// picture.
			ViewGroup.LayoutParams params = viewHolder.ivPic.getLayoutParams();
			params.width 	= pic_width;
			params.height 	= pic_width;
			viewHolder.ivPic.setLayoutParams(params);
			params = viewHolder.tvTime.getLayoutParams();
			params.width 	= pic_width;
			viewHolder.tvTime.setLayoutParams(params);

			// Storing the holder in the tag lets recycled views skip the findViewById lookups
			// above.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置名称的行数
		if (data != null && data.size() > 0) {
			// Names get two lines when real items exist and one line in placeholder cells; this is
			// set on every call because a recycled view may come from either state.
			viewHolder.tvName.setLines(2);
		} else {
			viewHolder.tvName.setLines(1);
		}

		if (data != null && position < data.size()) {
			GoodsListItem info = data.get(position);
			if (info != null) {
				// 图片
				if (info.getImage_url() != null && info.getImage_url().length() > 0) {
					if(info.getImage_url().startsWith("http://")){
						UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(info.getImage_url()), viewHolder.ivPic, R.drawable.img_default_504);
					}else{
						UniversalImageLoadTool.display_default(info.getImage_url(), viewHolder.ivPic, R.drawable.img_default_504);
					}
				} else {
					UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_504);
				}

				// 显示正常的View
				viewHolder.tvTime.setVisibility(View.VISIBLE);
				// Both branches set the visibility and background of the same views, so a recycled
				// cell that last showed a placeholder is fully switched back to the normal look,
				// and the reverse.
				viewHolder.tvName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));
				viewHolder.tvAdditional.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));
				viewHolder.tvPrice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_transparent));
				viewHolder.llCount.setVisibility(View.VISIBLE);
				viewHolder.tvCountEmpty.setVisibility(View.GONE);

				// 省份
				if (info.getRegion_name() != null) {
					viewHolder.tvTime.setText(info.getRegion_name());
				}

				// 产品名称
				if (info.getGoods_name() != null) {
					viewHolder.tvName.setText(info.getGoods_name());
				}

				// 附加信息
				StringBuffer bufAdditional = new StringBuffer();
				// 时数
				if (info.getHours() > 0) {
					// The additional line joins hours, year and region with " | ", using an
					// unknown string for a zero or negative hours or year and for a null region;
					// for example, hours 1200, year 2010 and a region give "1200<hour unit> |
					// 2010<year unit> | <region>".
					bufAdditional.append(info.getHours());
					bufAdditional.append(mContext.getResources().getString(R.string.string_unit_hour));
				}else{
					bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_hour));
				}
				bufAdditional.append(" | ");

				// 年份
				if (info.getProduct_year() > 0) {
					bufAdditional.append(info.getProduct_year());
					bufAdditional.append(mContext.getResources().getString(R.string.string_unit_year));
				}else{
					bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_year));
				}
				bufAdditional.append(" | ");

				// 地区
				if (info.getRegion_name() != null) {
					bufAdditional.append(info.getRegion_name());
				}else{
					bufAdditional.append(mContext.getResources().getString(R.string.string_unknown_address));
				}
				viewHolder.tvAdditional.setText(bufAdditional.toString());

				// 浏览数与点赞数
				viewHolder.tvRead.setText("" + info.getPv());
				viewHolder.tvLike.setText("" + info.getFollow_count());

				// 价格
				if (info.getPrice() >= 0.0)
					viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(info.getPrice()));
			}
		} else {
			// 默认View
			UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_504);
			// Placeholder style: filled background shapes stand in for the text lines, and the
			// counts row is swapped for its empty-state label.
			viewHolder.tvTime.setVisibility(View.GONE);
			viewHolder.tvName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.tvAdditional.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.tvPrice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_text_back_fill));
			viewHolder.llCount.setVisibility(View.GONE);
			viewHolder.tvCountEmpty.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated cell and is stored as that cell's tag.
	 */
	private class ViewHolder {
		ImageView 	ivPic;
		TextView 	tvTime;
		TextView 	tvName;
		TextView 	tvAdditional;
		TextView 	tvPrice;
		TextView 	tvRead;
		TextView 	tvLike;
		LinearLayout llCount;
		TextView 	tvCountEmpty;
	}
}
