/*
 * List adapter for city rows. Each row shows the city name and is highlighted when its id matches
 * an entry in the list given to setSelectedCity. Row views are inflated once and reused through a
 * ViewHolder stored in the view's tag. Every getView call checks the current selection, so a new
 * selection shows once rows are redrawn.
 */
package com.raldatec.weishang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.vo.CityInfo;

import java.util.List;

public class CityAdapter extends BaseAdapter {
	private List<CityInfo> list;
	private LayoutInflater inflater;
	/**
	 * One shared field that each getView call reassigns; it is valid only for the row being bound.
	 */
	private ViewHolder viewHolder;
	
	/**
	 * Stays null until setSelectedCity is called; null means no row is highlighted.
	 */
	private List<CityInfo> selectedCity;

	public CityAdapter(Context ctx, List<CityInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(ctx);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row gets inflated and its child views are looked up once. A recycled row takes its
		// holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_choose_province,
					null);
			viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.ivSelect = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CityInfo info = list.get(position);
		boolean bFlagSelected = false;
		if (null != selectedCity) {
			for (CityInfo cityInfo : selectedCity) {
				// Linear scan: each row checks its city id against every selected entry and stops
				// at the first match.
				if (info.getCity_id() == cityInfo.getCity_id()) {
					bFlagSelected = true;
					break;
				}
			}
		}
		
		// A selected row gets colored text, a visible mark and a tinted background. An unselected
		// row has its mark INVISIBLE, so the layout keeps the mark's space.
		if (bFlagSelected) {
			viewHolder.tvName.setTextColor(Color.parseColor("#da3610"));
			viewHolder.ivSelect.setVisibility(View.VISIBLE);          
			viewHolder.rlContent.setBackgroundColor(Color.parseColor("#f7fbfc"));
		} else {
			viewHolder.tvName.setTextColor(Color.parseColor("#5f6877"));
			viewHolder.ivSelect.setVisibility(View.INVISIBLE);  
			viewHolder.rlContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		viewHolder.tvName.setText(info.getCity_name());

		return convertView;
	}

	private class ViewHolder {
		public TextView tvName;
		public ImageView ivSelect;
		public RelativeLayout rlContent;
	}
	
	/**  
	 * 设置已选择的数据 
	 */
	public void setSelectedCity(List<CityInfo> lData) {
		// Only the reference is stored and no refresh is triggered here; highlights change when
		// rows are next bound.
		selectedCity = lData;
	}
}
