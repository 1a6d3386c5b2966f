/*
 * Inflates fragment_jump and nothing else; it holds no state and handles no input.
 */
package com.raldatec.weishang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatec.weishang.R;

/**
 * 跳转时的中间帧
 * 
 */
public class JumpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_jump, container, false);
	}
}
