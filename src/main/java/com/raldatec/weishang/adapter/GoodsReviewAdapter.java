/*
 * Binds goods items to review rows: a square thumbnail with a time label, an optional tag icon,
 * the name, a combined hours, year and region line, a price, and read and like counts. The
 * constructor keeps the caller's list, and getAllData hands back that same reference. getCount,
 * getItem and getView read the list directly, so it must be non-null and positions must be within
 * its size. getView inflates a row once and caches its children in a ViewHolder set as the view
 * tag. For each non-null item it overwrites every field, so recycled rows keep nothing from
 * earlier items.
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

import java.util.Date;
import java.util.List;

/**
 * 商品列表的适配器
 *
 */
public class GoodsReviewAdapter extends BaseAdapter {

	/**
	 * The caller's list, not copied; a null list makes getCount throw.
	 */
	private List<GoodsListItem> 	mList;
	private LayoutInflater 			mInflater;
	private Context 				mContext;

	/**
	 * Holds the row most recently bound; it is reassigned at the start of each getView call and
	 * read only within that call.
	 */
	private ViewHolder viewHolder;

	public GoodsReviewAdapter(Context mContext, List<GoodsListItem> list) {
		this.mContext = mContext;
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Returns the same list the adapter reads, so changes made through it appear once the list is
	 * refreshed.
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
		// Ids are positions, so an item's id changes when items are inserted or removed ahead of
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_goods_review, null);
			viewHolder.ivPic 		= (ImageView) 	convertView.findViewById(R.id.iv_pic);
			viewHolder.ivPicTag 	= (ImageView) 	convertView.findViewById(R.id.iv_pic_tag);
			viewHolder.tvTime 		= (TextView) 	convertView.findViewById(R.id.tv_time);
			viewHolder.tvName 		= (TextView) 	convertView.findViewById(R.id.tv_name);
			viewHolder.tvAdditional = (TextView) 	convertView.findViewById(R.id.tv_additional);
			viewHolder.tvPrice 		= (TextView) 	convertView.findViewById(R.id.tv_price);
			viewHolder.tvReadCount 	= (TextView) 	convertView.findViewById(R.id.tv_read_count);
			viewHolder.tvLikeCount 	= (TextView) 	convertView.findViewById(R.id.tv_like_count);

			// 设置图片控件大小
			int 					pic_width 	= 0;
			ViewGroup.LayoutParams 	params 		= null;
			// The thumbnail is a square one quarter of the screen width, found by integer
			// division, for example 1080 / 4 = 270 pixels; the time label gets the same width so
			// it sits under it.
			pic_width = GlobalInfo.g_screen_width / 4;
			params = viewHolder.ivPic.getLayoutParams();
			params.width 	= pic_width;
			params.height 	= pic_width;
			viewHolder.ivPic.setLayoutParams(params);
			params = viewHolder.tvTime.getLayoutParams();
			params.width 	= pic_width;
			viewHolder.tvTime.setLayoutParams(params);

			// Storing the holder in the tag lets recycled rows skip the findViewById lookups
			// above.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GoodsListItem info = mList.get(position);
		if (info != null) {
			// 图片
			if (info.getImage_url() != null && info.getImage_url().length() > 0) {
				if(info.getImage_url().startsWith("http://")){
					UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(info.getImage_url()), viewHolder.ivPic, R.drawable.img_default_220);
				}else{
					UniversalImageLoadTool.display_default(info.getImage_url(), viewHolder.ivPic, R.drawable.img_default_220);
				}
			} else {
				UniversalImageLoadTool.display_default(null, viewHolder.ivPic, R.drawable.img_default_220);
			}

			// 时间
			if (info.getRelease_time() > 0) {
				// Release time is in seconds and is multiplied by 1000L to give the milliseconds
				// Date expects, for example 86400 becomes 86400000; the long literal keeps the
				// product in long arithmetic. A zero or negative time clears the label.
				viewHolder.tvTime.setText(GlobalInfo.g_dateFormat2.format(new Date(info.getRelease_time() * 1000L)));
			} else {
				viewHolder.tvTime.setText("");
			}

			// 行业图标
			if (info.getTag_logo_path() != null && info.getTag_logo_path().length() > 0) {
				// The tag icon is hidden when there is no path and shown otherwise; this is set on
				// each call because a recycled row may carry the other state.
				viewHolder.ivPicTag.setVisibility(View.VISIBLE);
				if(info.getTag_logo_path().startsWith("http://")){
					UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(info.getTag_logo_path()), viewHolder.ivPicTag, R.drawable.ic_tag_default);
				}else{
					UniversalImageLoadTool.display_default(info.getTag_logo_path(), viewHolder.ivPicTag, R.drawable.ic_tag_default);
				}
			}else{
				viewHolder.ivPicTag.setVisibility(View.GONE);
			}

			// 产品名称
			if (info.getGoods_name() != null) {
				viewHolder.tvName.setText(info.getGoods_name());
			} else {
				// Clearing to empty text keeps a recycled row from showing the previous item's
				// name.
				viewHolder.tvName.setText("");
			}

			// 附加信息
			StringBuffer bufAdditional = new StringBuffer();
			// 时数
			if (info.getHours() > 0) {
				// Builds "<hours><hour unit> | <year><year unit> | <region>", for example
				// "1200<hour unit> | 2010<year unit> | <region>"; a zero or negative hours or year
				// and a null region each fall back to an unknown string.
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
				bufAdditional.append(mContext.getResources().getString(R.string.string_address_unknown));
			}
			viewHolder.tvAdditional.setText(bufAdditional.toString());

			// 价格
			if (info.getPrice() >= 0.0){
				// Zero and above go through GlobalMethod.getFormattedPrice, while a negative price
				// shows the unknown string.
				viewHolder.tvPrice.setText(GlobalMethod.getFormattedPrice(info.getPrice()));
			}else{
				viewHolder.tvPrice.setText(mContext.getResources().getString(R.string.string_unknown));
			}

			// 浏览数与点赞数
			viewHolder.tvReadCount.setText("" + info.getPv());
			viewHolder.tvLikeCount.setText("" + info.getFollow_count());
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row and is stored as that row's tag.
	 */
	private class ViewHolder {
		ImageView 	ivPic;
		ImageView 	ivPicTag;
		TextView 	tvTime;
		TextView 	tvName;
		TextView 	tvAdditional;
		TextView 	tvPrice;
		TextView 	tvReadCount;
		TextView 	tvLikeCount;
	}
}
