/*
 * Shows one image from a list with a "current/total" caption, and opens the full-screen preview
 * activity when the image is tapped. The constructor keeps the image path, a 1-based position and
 * the whole list. onActivityCreated calls init, which finds the views, shows the placeholder, and
 * sets the click handler and caption. onResume then loads the real image into the view that init
 * found. Both init and onResume leave the views alone when the path is null, and analytics
 * sessions open in onResume and close in onPause.
 */
package com.raldatec.weishang.fragment.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.GoodsPicPreviewActivity;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.vo.StringListSerializable;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ADPictureFragment extends Fragment {

	private String           m_imgPath;
	private int              m_iCur;
	private int              m_iTotal;
	private List<String>     m_lImg;

	private ImageView        m_ivContent;
	private TextView         m_tvContent;

	public ADPictureFragment() {
		super();
	}

	/**
	 * The total is the list size, or 0 for a null list, so position 2 with no list reads "2/0".
	 */
	public ADPictureFragment(String imgPath, int iCur, List<String> lImg) {
		super();
		this.m_imgPath = imgPath;
		this.m_iCur = iCur;
		this.m_lImg = lImg;
		if ( lImg!=null ) {
			m_iTotal = lImg.size();
		} else {
			m_iTotal = 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ad_picture, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		if ( m_imgPath!=null && m_imgPath.startsWith("http://") ) {
			String bigPicUrl = BitmapUtil.getBigImageUrl(m_imgPath);
			UniversalImageLoadTool.display_default(bigPicUrl, m_ivContent, R.drawable.img_default_504);
		} else if ( m_imgPath!=null ) {
			UniversalImageLoadTool.display_default(m_imgPath, m_ivContent, R.drawable.img_default_504);
		}
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	private void init() {
		if ( m_imgPath!=null ) {
			m_ivContent = (ImageView) getView().findViewById(R.id.iv_content);
			// A null URL puts the placeholder in the view until onResume loads the real image.
			UniversalImageLoadTool.display_default(null, m_ivContent, R.drawable.img_default_504);
			m_ivContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 预览照片界面
					Intent intent = new Intent();
					intent.setClass(ADPictureFragment.this.getActivity(), GoodsPicPreviewActivity.class);
					// Bundle绑定传递数据对象
					Bundle bdl = new Bundle();
					StringListSerializable lImagePath = new StringListSerializable();
					lImagePath.setList(m_lImg);
					// 绑定数据
					bdl.putBoolean("browse_flag", true);
					bdl.putInt("first_figure", 0);
					// The preview takes a 0-based index while m_iCur is 1-based, so the third
					// picture (m_iCur 3) opens at index 2.
					bdl.putInt("current_index", m_iCur-1);
					bdl.putSerializable("path_list", lImagePath);

					intent.putExtra("bundle_goods_pic_preview", bdl);
					startActivity(intent);
				}

			});

			m_tvContent = (TextView) getView().findViewById(R.id.tv_content);
			m_tvContent.setText(m_iCur+"/"+m_iTotal);
		}
	}

}
