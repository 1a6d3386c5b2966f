/*
 * Hosts the goods list screen, where a radio group switches between an own-goods and an
 * agent-goods child fragment shown in frame_goods_list. init resets the goods cache and both goods
 * filters in GlobalCache; each switch sets the global filter type and reload flag, then replaces
 * the child fragment with a new instance, and onResume repeats this for the checked button. The
 * top bar forwards settings to the host activity, batch actions to the current child, and the add
 * action to either CreateGoodsActivity or the handler given through setHandler. onDestroy clears
 * the global filters.
 */
package com.raldatec.weishang.fragment.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.CreateGoodsActivity;
import com.raldatec.weishang.fragment.MainFragment;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.vo.GoodsFilter;
import com.umeng.analytics.MobclickAgent;

public class GoodsListFragment extends Fragment implements View.OnClickListener {
	
	private RadioGroup m_rgType;
	
	private LinearLayout m_llTopSettings;	// 设置
	private LinearLayout m_llTopBatch;		// 批量
	private LinearLayout m_llTopAdd;		// 添加
	private TextView m_tvTopAdd;
	
	/**
	 * Supplied by setHandler; while it is null, the add button on the agent tab does nothing.
	 */
	private Handler m_handler;
	
	private OwnGoodsFragment m_frOwn;
	private AgentGoodsFragment m_frAgent;
	private Fragment m_curFrg = null;
	
	private String[] m_tags = { "agent", "individual" };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goods_list, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }
	
	@Override
    public void onResume() {
		// Runs on every resume, so returning to this screen rebuilds the selected child fragment;
		// with no button checked, nothing is shown.
		updateFragment();
		MobclickAgent.onResume(getActivity());
		super.onResume();
    }
	
	@Override
	public void onPause() {
	    MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	public void setHandler(Handler handler) {
		m_handler = handler;
	}
	
	private void init() {
		
		// The goods list cache is flagged and cleaned each time the screen is set up.
		GlobalCache.g_flag_goods_cache_clean = true;
		GlobalCache.cleanGoodsListCache();
		
		// Null until a tab is shown, so a batch click before then is ignored.
		m_frOwn = null;
        m_frAgent = null;
        
		m_rgType = (RadioGroup) getView().findViewById(R.id.rg_goods_type);
		m_rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
					    
						switch (checkedId) {
							case R.id.rbtn_self:
								showOwnFragment();
								break;
							case R.id.rbtn_agent:
								showAgentFragment();
								break;
							default:
								break;
						}
					}
				});
		
		m_llTopSettings = (LinearLayout) getView().findViewById(R.id.ll_top_setting);
		m_llTopSettings.setOnClickListener(this);
		m_llTopBatch = (LinearLayout) getView().findViewById(R.id.ll_top_batch);
		m_llTopBatch.setOnClickListener(this);
		m_llTopAdd = (LinearLayout) getView().findViewById(R.id.ll_top_add);
		m_llTopAdd.setOnClickListener(this);
		m_tvTopAdd = (TextView) getView().findViewById(R.id.tv_top_add);
		
		// Both filters start sorted by release time descending with goods status 1, and are
		// rebuilt whenever init runs.
		GlobalCache.g_own_goods_filter = new GoodsFilter();
		GlobalCache.g_own_goods_filter.setSort("release_time-DESC");
		GlobalCache.g_own_goods_filter.setGoods_status(1);
		
		GlobalCache.g_agent_goods_filter = new GoodsFilter();
		GlobalCache.g_agent_goods_filter.setSort("release_time-DESC");
		GlobalCache.g_agent_goods_filter.setGoods_status(1);
	}
	
	private void updateFragment() {
		
        switch (m_rgType.getCheckedRadioButtonId()) {
            case R.id.rbtn_self:
                showOwnFragment();
                break;
            case R.id.rbtn_agent:
                showAgentFragment();
                break;
            default:
                break;
        }
	}
	
	private void showOwnFragment() {
		
		// 设置添加按钮的功能
		m_tvTopAdd.setText(getResources().getString(R.string.string_upload_device));
		
		// Type 1 marks the own-goods list and type 2 the agent list; the filter type and the
		// reload flag are set before the replace is committed.
		GlobalCache.g_goods_list_filter_type = 1;
		GlobalCache.g_flag_reload_own_goods = true;
		
		// A new instance each time; replace removes whatever fragment held the frame, using the
		// activity's fragment manager rather than a child manager.
		m_frOwn = new OwnGoodsFragment();
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_goods_list, m_frOwn);
        fragmentTransaction.commit();
	}
	
	private void showAgentFragment() {
		
		// 设置添加按钮的功能
		m_tvTopAdd.setText(getResources().getString(R.string.string_find_device));
		
		GlobalCache.g_goods_list_filter_type = 2;
		GlobalCache.g_flag_reload_agent_goods = true;
		
		m_frAgent = new AgentGoodsFragment();
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_goods_list, m_frAgent);
        fragmentTransaction.commit();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.ll_top_setting:
				// Settings are forwarded only when the host activity implements the click
				// listener.
				if (getActivity() instanceof MainFragment.MainFragmentClickListener) {
					((MainFragment.MainFragmentClickListener)getActivity()).onButtonClick(MainFragment.MAIN_FRAGMENT_BUTTON_CODE_SETTINGS);
				}
				break;
			case R.id.ll_top_batch:
				switch (m_rgType.getCheckedRadioButtonId()) {
					case R.id.rbtn_self:
						// Batch mode goes to the fragment of the checked tab, if one has been
						// created.
						if (m_frOwn != null) {
							m_frOwn.clickOnBatch();
						}
						break;
					case R.id.rbtn_agent:
						if (m_frAgent != null) {
						    m_frAgent.clickOnBatch();
						}
						break;
					default:
						break;
				}
				break;
			case R.id.ll_top_add:
				switch (m_rgType.getCheckedRadioButtonId()) {
					case R.id.rbtn_self:
				        // On the own tab, add opens the goods creation screen; on the agent tab it
				        // asks the host handler to open the distribution center menu.
				        Intent intentToCreate = new Intent();
				        intentToCreate.setClass(getActivity(), CreateGoodsActivity.class);
				        startActivity(intentToCreate);
						break;
					case R.id.rbtn_agent:
					    if (m_handler != null) {
                            m_handler.sendEmptyMessage(MainFragment.HANDLER_MSG_LEFT_MENU_DISTRIBUTION_CENTER);
                        }
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The global filters are cleared when the screen is destroyed; init sets them again the
	    // next time it runs.
	    GlobalCache.cleanGoodsListFilter();
	}
}
