/*
 * Shows one image, given as a path, in a title-less dialog sized to three quarters of the screen.
 * createInstance packs the path into the arguments, onCreateView builds a bare ImageView and reads
 * the path back, onResume sizes the view and starts the load, and onDestroyView releases the
 * image.
 */
package com.raldatec.weishang.fragment.shop;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;

public class TemplateFragment extends DialogFragment{
	
	public static final String EXTRA_IMAGE_PATH = "path";
	private ImageView mImageView;
	private String path;
	
	public static TemplateFragment createInstance(String path){
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_IMAGE_PATH, path);
		TemplateFragment temp = new TemplateFragment();
		temp.setArguments(bundle);
		temp.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return temp;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageView = new ImageView(getActivity());
		path = (String) getArguments().getSerializable(EXTRA_IMAGE_PATH);
		return mImageView;
	}
	
	@Override
	public void onResume() {
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		// On a 1080 by 1920 screen this gives 810 by 1440 pixels; the int cast drops any fraction.
		params.width = (int) (GlobalInfo.g_screen_width * 0.75);
		params.height = (int) (GlobalInfo.g_screen_height * 0.75);
		mImageView.setLayoutParams(params);
		UniversalImageLoadTool.display_default(path, mImageView, R.drawable.img_default_504);
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mImageView != null) BitmapUtil.cleanImageView(mImageView);
	}

}
