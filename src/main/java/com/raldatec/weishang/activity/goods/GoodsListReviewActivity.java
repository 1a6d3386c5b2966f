/*
 * Shows a GoodsListReviewFragment and registers itself with MyActivityManager under
 * "GoodsListReviewActivity". It also defines key names for a Bundle and a tag entry.
 */
package com.raldatec.weishang.activity.goods;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.goods.GoodsListReviewFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class GoodsListReviewActivity extends SingleFragmentActivity {

	/**
	 * These are public constants so callers can share the key strings; this class reads neither of
	 * them.
	 */
	public static final String G_GOODS_REVIEW_PARAM_BUNDLE 				= "bundle_goods_review";
	public static final String G_GOODS_REVIEW_PARAM_TAG 				= "goods_review_tag_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("GoodsListReviewActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// Builds a new fragment on every call and keeps no reference to it.
		return new GoodsListReviewFragment();
	}

}
