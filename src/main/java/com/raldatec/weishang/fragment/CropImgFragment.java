/*
 * Lets the user rotate and crop a photo passed in the arguments under "info", then saves the crop
 * as a JPEG. The host activity must implement OnImageCropperListener, which onAttach casts it to.
 * The host drives cropImage, which clips, scales to 1000x1000, writes a file named after the
 * current time in milliseconds and, on success, calls the listener with a new PhotoInfo before
 * returning true.
 */
package com.raldatec.weishang.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatec.weishang.R;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.vo.PhotoInfo;
import com.raldatec.weishang.widget.crop.ClipImageLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CropImgFragment extends Fragment {
	private ClipImageLayout m_content;
	private PhotoInfo m_info;
	private OnImageCropperListener onImageCropperListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (onImageCropperListener == null) {
			// A host that does not implement the interface throws ClassCastException here.
			onImageCropperListener = (OnImageCropperListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_crop_image, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		m_content = (ClipImageLayout) getView().findViewById(R.id.ci_content);
		// getArguments must not be null; without an "info" entry no image is loaded and cropImage
		// returns false.
		m_info = (PhotoInfo) getArguments().getSerializable("info");
		if (m_info != null) {
			m_content.setImage(m_info.getPath_absolute());
		}
	}

	@Override
	public void onPause() {
		// 友盟自定义页面统计
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		// 友盟自定义页面统计
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	public void rotateImage() {
		m_content.rotate();
	}

	/**
	 * @return true表示需要等待，false表示取消操作或裁剪失败（不回调监听）
	 */
	public boolean cropImage() {
		// Returns false without calling the listener when there is no photo or the clip yields
		// nothing.
		if (m_info == null) {
			return false;
		}
		Bitmap bmp = m_content.clip();
		if (bmp == null) {
			return false;
		}
		// 尺寸调整
		Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, 1000, 1000, false);
		// createScaledBitmap can return the source itself when the size already matches, so the
		// source is recycled only when a new bitmap was made.
		if (scaledBmp != null && bmp != scaledBmp) {
			bmp.recycle();
			bmp = scaledBmp;
		}

		String imgPath = FilePathUtil.getPicturePath4Save(getActivity()) + File.separator + System.currentTimeMillis() + ".jpeg";
		File photoFile = new File(imgPath);
		boolean successful = BitmapUtil.saveBitmap2file(bmp, photoFile, Bitmap.CompressFormat.JPEG, 100);
		if (!successful) {
			// One retry with the same bitmap, file and quality.
			successful = BitmapUtil.saveBitmap2file(bmp, photoFile, Bitmap.CompressFormat.JPEG, 100);
		}
		if (successful) {
			PhotoInfo info = new PhotoInfo();
			info.setImage_id(m_info.getImage_id());
			info.setPath_absolute(imgPath);
			info.setPath_file("file://" + imgPath);
			info.setChoose(false);
			onImageCropperListener.onImageCropperListener(info);
		}
		return successful;
	}

	public interface OnImageCropperListener {
		/**
		 * 图片裁剪完返回的内容
		 * 
		 * @param info
		 *            裁剪后保存的图片信息
		 */
		public void onImageCropperListener(PhotoInfo info);
	}
}
