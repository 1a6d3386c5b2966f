/*
 * Shows shop templates in a GridView, each cell holding a thumbnail, a selection mark and a
 * button. For the chosen template the mark is visible and the button opens ChangeCoverImgActivity.
 * For every other template the button sends message 1, carrying the cell's "index", to the
 * supplied handler, so the handler's owner decides the choice. Tapping a thumbnail opens a
 * TemplateFragment dialog for its thumb path. refreshView changes one visible cell's mark icon
 * without rebinding the grid, and setbChooseChangeFlag turns thumbnail loading in getView off or
 * on.
 */
package com.raldatec.weishang.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.shop.ChangeCoverImgActivity;
import com.raldatec.weishang.fragment.shop.TemplateFragment;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.vo.ShopTemplate;

import java.util.List;

public class ShopTemplateAdapter extends BaseAdapter {

	private FragmentActivity mActivity;
	private List<ShopTemplate> list;
	private LayoutInflater mInflater;
	private ViewHolder viewHolder;
	private GridView gridView;
	private Handler mHandler;
	/**
	 * While true, getView does not load thumbnails.
	 */
	private boolean bChooseChangeFlag = false;

	public ShopTemplateAdapter(FragmentActivity act, List<ShopTemplate> list, GridView gridView, Handler handler) {
		mActivity = act;
		mInflater = LayoutInflater.from(act);
		this.list = list;
		this.mHandler = handler;
		this.gridView = gridView;
	}

	public void setbChooseChangeFlag(boolean bChooseChangeFlag) {
		this.bChooseChangeFlag = bChooseChangeFlag;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	public void refreshView(int index) {
		int visiblePos = gridView.getFirstVisiblePosition();
		// Converts the list index to a child index of the grid, e.g. index 7 with first visible
		// position 4 gives child 3. The index must be on screen, because getChildAt returns null
		// for off-screen children and getTag would then fail.
		int offset = index - visiblePos;
		View view = gridView.getChildAt(offset);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Only the mark's image resource is changed here; its visibility stays as getView last set
		// it.
		if (list.get(index).isChoose()) {
			holder.selectImage.setImageResource(R.drawable.ic_select_selected);
		} else {
			holder.selectImage.setImageResource(R.drawable.ic_select_normal);
		}
	}

	private class ViewHolder {
		public ImageView image;
		public ImageView selectImage;
		public TextView tvSelect;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_item_select_shop_template, null);

			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_main);
			viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.iv_select);
			viewHolder.tvSelect = (TextView) convertView.findViewById(R.id.tv_select);
			convertView.setTag(viewHolder);

			ViewGroup.LayoutParams layoutParams1 = viewHolder.image.getLayoutParams();
			// The cell image is half the screen minus 10 dp wide and 1.7 times as tall, e.g. 1080
			// px at density 3 gives 540 − 30 = 510 wide and 867 high. The mark is a third of that
			// width, 170 px.
			int wid = (int) (GlobalInfo.g_screen_width / 2 - 10 * GlobalInfo.g_screen_density);
			int hei = (int) (wid * 1.7);
			layoutParams1.width = wid;
			layoutParams1.height = hei;
			viewHolder.image.setLayoutParams(layoutParams1);

			ViewGroup.LayoutParams layoutParams2 = viewHolder.selectImage.getLayoutParams();
			int dim = wid / 3;
			layoutParams2.width = dim;
			layoutParams2.height = dim;
			viewHolder.selectImage.setLayoutParams(layoutParams2);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final int posTemp = position;
		final ShopTemplate template = list.get(posTemp);
		// The chosen cell shows the mark and a selected button with white change-cover text; other
		// cells hide the mark and show red choose-template text.
		if (template.isChoose()) {
			viewHolder.selectImage.setVisibility(View.VISIBLE);
			viewHolder.tvSelect.setText(mActivity.getResources().getString(R.string.string_shop_change_cover));
			viewHolder.tvSelect.setSelected(true);
			viewHolder.tvSelect.setTextColor(Color.rgb(255, 255, 255));
		} else {
			viewHolder.selectImage.setVisibility(View.INVISIBLE);
			viewHolder.tvSelect.setText(mActivity.getResources().getString(R.string.string_shop_choose_template));
			viewHolder.tvSelect.setSelected(false);
			viewHolder.tvSelect.setTextColor(Color.rgb(255, 0, 0));
		}

		if (template != null && !bChooseChangeFlag)
			UniversalImageLoadTool.display_default(template.getThumb_path(), viewHolder.image, R.drawable.img_default_504);

		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = mActivity.getSupportFragmentManager();
				TemplateFragment dialog = TemplateFragment.createInstance(template.getThumb_path());
				dialog.show(fm, "image");
			}
		});

		viewHolder.tvSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (template.isChoose()) {
					Intent intent = new Intent();
					intent.setClass(mActivity, ChangeCoverImgActivity.class);
					mActivity.startActivity(intent);
				} else {
					Message msg = new Message();
					// Message 1 carries the cell's position under "index" for the handler to act
					// on.
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("index", posTemp);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});

		return convertView;
	}

}
