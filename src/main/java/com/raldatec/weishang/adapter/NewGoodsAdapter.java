/*
 * Feeds a row of goods cards from a list of GoodsListItem, each showing a square picture, the
 * region, the name, an hours/year line and a price. When the list is null or empty, getCount
 * reports three rows and getView draws them as grey placeholder cards with no text. Because views
 * are reused, real and placeholder rows each set the visibility and backgrounds that the other
 * branch changes.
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

public class NewGoodsAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<GoodsListItem> data;
	private LayoutInflater mInflater;
	
	private ViewHolder viewHolder;
	public NewGoodsAdapter(Context ct, ArrayList<GoodsListItem> data)
	{
		mContext = ct;
		mInflater = LayoutInflater.from( ct );
		
		this.data = data;
	}

	// without data, three placeholder items are shown
	@Override
	public int getCount() {
		// Placeholder positions 0 to 2 then get null from getItem and fall into the placeholder
		// branch of getView.
		return (data!=null && data.size()>0) ? data.size() : 3;
	}

	@Override
	public Object getItem(int position) {
		return (data!=null && position<data.size()) ? data.get( position ) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate( R.layout.list_item_new_goods, null);
			
			viewHolder.ivPic = (ImageView)convertView.findViewById( R.id.iv_pic );
			viewHolder.tvTime = (TextView)convertView.findViewById( R.id.tv_time );
			viewHolder.tvName = (TextView)convertView.findViewById( R.id.tv_name );
			viewHolder.tvAdditional = (TextView)convertView.findViewById( R.id.tv_additional );
			viewHolder.tvPrice = (TextView)convertView.findViewById( R.id.tv_price );
			
			// Three cards share the screen width minus 22 dp of spacing, for example (1080 - 22*3)
			// / 3 = 338 pixels on a 1080-pixel screen at density 3. The picture, region and name
			// views all take that width.
			int iDim = (int)((GlobalInfo.g_screen_width - 22f*GlobalInfo.g_screen_density)/3 );
			
			ViewGroup.LayoutParams lp1 = viewHolder.ivPic.getLayoutParams();
			lp1.width = iDim;
			lp1.height = iDim;
			viewHolder.ivPic.setLayoutParams( lp1 );
			
			ViewGroup.LayoutParams lp2 = viewHolder.tvTime.getLayoutParams();
			lp2.width = iDim;
			viewHolder.tvTime.setLayoutParams( lp2 );
			
			ViewGroup.LayoutParams lp3 = viewHolder.tvName.getLayoutParams();
			lp3.width = iDim;
			viewHolder.tvName.setLayoutParams( lp3 );

			convertView.setTag( viewHolder );
		}
		else
			viewHolder = (ViewHolder)convertView.getTag();
		
		// Real items allow two name lines, while placeholders use one so that the grey name bar
		// stays a single line high.
		if(data != null && data.size()>0)
			viewHolder.tvName.setLines( 2 );
		else
			viewHolder.tvName.setLines( 1 );
		
		if(data != null && position<data.size())
		{
			GoodsListItem info = data.get( position );
			
			if(info != null)
			{
				// A missing or empty image URL shows the default picture. Only http URLs are
				// switched to the small variant.
				if(info.getImage_url() != null && info.getImage_url().length() > 0)
				{
					if(info.getImage_url().startsWith( "http://" ))
						UniversalImageLoadTool.display_default( BitmapUtil.getSmallImageUrl( info.getImage_url() ), viewHolder.ivPic, R.drawable.img_default_328 );
					else
						UniversalImageLoadTool.display_default( info.getImage_url(), viewHolder.ivPic, R.drawable.img_default_328 );
				}
				else
					UniversalImageLoadTool.display_default( null, viewHolder.ivPic, R.drawable.img_default_328 );
				
				// These reset what the placeholder branch changes: the region label is shown again
				// and the text backgrounds go back to transparent.
				viewHolder.tvTime.setVisibility( View.VISIBLE );
				viewHolder.tvName.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.shape_text_transparent ) );
				viewHolder.tvAdditional.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.shape_text_transparent ) );
				viewHolder.tvPrice.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.shape_text_transparent ) );
				// The label held in tvTime shows the region name here, or is cleared when it is
				// null.
				if(info.getRegion_name() != null)
					viewHolder.tvTime.setText( info.getRegion_name() );
				else
					viewHolder.tvTime.setText( "" );
				
				if(info.getGoods_name() != null)
					viewHolder.tvName.setText( info.getGoods_name() );
				else
					viewHolder.tvName.setText( "" );
				
				// Builds "hours | year" and uses the "unknown" strings when either value is 0 or
				// less.
				StringBuffer bufAdditional = new StringBuffer();
				if(info.getHours() > 0)
				{
					bufAdditional.append( info.getHours() );
					bufAdditional.append( mContext.getResources().getString( R.string.string_unit_hour ) );
				}
				else
					bufAdditional.append( mContext.getResources().getString( R.string.string_unknown_hour ) );
				
				bufAdditional.append( " | " );
				
				if(info.getProduct_year() > 0)
				{
					bufAdditional.append( info.getProduct_year() );
					bufAdditional.append( mContext.getResources().getString( R.string.string_unit_year ) );
				}
				else
					bufAdditional.append( mContext.getResources().getString( R.string.string_unknown_year ) );

				viewHolder.tvAdditional.setText( bufAdditional.toString() );
				
				// A negative price clears the price text.
				if(info.getPrice() >= 0)
					viewHolder.tvPrice.setText( GlobalMethod.getFormattedPrice( info.getPrice() ) );
				else
					viewHolder.tvPrice.setText( "" );
					
				
			}
		}
		else
		{
			// A null URL makes the loader show the default picture. The three text views are
			// emptied and given a filled background so they appear as grey bars.
			UniversalImageLoadTool.display_default( null, viewHolder.ivPic, R.drawable.img_default_328 );
			
			viewHolder.tvTime.setVisibility( View.GONE );
			viewHolder.tvName.setText( "" );
			viewHolder.tvAdditional.setText( "" );
			viewHolder.tvPrice.setText( "" );
			viewHolder.tvName.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.shape_text_back_fill ) );
			viewHolder.tvAdditional.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.shape_text_back_fill ) );
			viewHolder.tvPrice.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.shape_text_back_fill ) );
		}
		
		return convertView;
	}

	
	/**
	 * Holds the card's child views, stored as the row view's tag.
	 */
	private class ViewHolder
	{	
		ImageView ivPic;
		TextView tvTime;
		TextView tvName;
		TextView tvAdditional;
		TextView tvPrice;
	}
}
