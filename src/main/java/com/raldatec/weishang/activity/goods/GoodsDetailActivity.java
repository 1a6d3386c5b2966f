/*
 * Shows a GoodsDetailFragment and keeps MyActivityManager in step with its lifecycle: it adds
 * itself under "GoodsDetailActivity" in onCreate and removes that key in onDestroy. It also
 * publishes the key names used to pass goods details in a Bundle.
 */
package com.raldatec.weishang.activity.goods;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.goods.GoodsDetailFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class GoodsDetailActivity extends SingleFragmentActivity {

	/**
	 * These are public key names for a Bundle holding a goods id, its data, a local flag and a
	 * review flag; none are read in this class.
	 */
	public static final String G_GOODS_DETAIL_PARAM_BUNDLE 				= "bundle_goods_detail";
	public static final String G_GOODS_DETAIL_PARAM_GOODS_ID 			= "goods_detail_id";
	public static final String G_GOODS_DETAIL_PARAM_DATA 				= "goods_detail_data";
	public static final String G_GOODS_DETAIL_PARAM_FLAG_LOCAL 			= "goods_detail_flag_local";
	public static final String G_GOODS_DETAIL_PARAM_FLAG_REVIEW 		= "goods_detail_flag_review";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("GoodsDetailActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new GoodsDetailFragment();
	}

	@Override
	protected void onDestroy() {
		// The key must match the one used in onCreate for the removal to hit this entry.
		MyActivityManager.getInstance().removeActivity("GoodsDetailActivity");
		
		super.onDestroy();
	}

}
