/*
 * Shows one advertisement picture with a "current/total" counter and opens YijiADPageActivity with
 * the ad's URL and title when the picture is tapped. All data comes from the five-argument
 * constructor; with the empty constructor every field is null, so init binds no views and onResume
 * loads nothing. init sets the placeholder image, and onResume then requests the real picture on
 * every resume.
 */
package com.raldatec.weishang.fragment.agent;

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
import com.raldatec.weishang.activity.YijiADPageActivity;
import com.raldatec.weishang.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

public class AgentADFragment extends Fragment
{
	private ImageView m_ivContent;
	private TextView m_tvContent;

	private String m_imgPath;
	private String m_adUrl;
	private String m_adTitle;
	private int m_iCur;
	private int m_iTotal;

	public AgentADFragment()
	{
	}

	/**
	 * cur and total are only shown as text; cur 2 and total 5 give "2/5".
	 */
	public AgentADFragment(String imgPath, String adUrl, String adTitle, int cur, int total)
	{
		m_imgPath = imgPath;
		m_adUrl = adUrl;
		m_adTitle = adTitle;
		m_iCur = cur;
		m_iTotal = total;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_ad_picture, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		init();
	}

	@Override
	public void onResume()
	{
		// The image view only exists when an image path was given
		if (m_imgPath != null)
		{
			if (m_imgPath.startsWith("http://"))
			{
				// Web addresses go through BitmapUtil.getBigImageUrl; any other path is passed to
				// the loader as it is.
				UniversalImageLoadTool.display_default(BitmapUtil.getBigImageUrl(m_imgPath), m_ivContent,
						R.drawable.img_default_504);
			}
			else
			{
				UniversalImageLoadTool.display_default(m_imgPath, m_ivContent, R.drawable.img_default_504);
			}
		}
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	private void init()
	{
		if (m_imgPath != null)
		{
			m_ivContent = (ImageView)getView().findViewById(R.id.iv_content);
			// Passing a null path with the placeholder resource prepares the view before onResume
			// requests the real picture.
			UniversalImageLoadTool.display_default(null, m_ivContent, R.drawable.img_default_504);
			m_ivContent.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), YijiADPageActivity.class);

					Bundle bdl = new Bundle();
					bdl.putString("param_ad_url", m_adUrl);
					bdl.putString("param_ad_title", m_adTitle);
					// The ad URL and title travel inside a bundle under the key
					// "bundle_agent_center", which the target activity has to read.
					intent.putExtra("bundle_agent_center", bdl);

					startActivity(intent);
				}
			});
			
			m_tvContent = (TextView)getView().findViewById(R.id.tv_content);
			m_tvContent.setText(new StringBuilder(String.valueOf(m_iCur)).append("/")
					.append(m_iTotal).toString());
		}
	}
}
