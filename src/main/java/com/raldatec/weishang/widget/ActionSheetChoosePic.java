/*
 * Builds a dialog from one layout, attaches its three buttons and shows it full width at the
 * bottom of the screen.
 */
package com.raldatec.weishang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.raldatec.weishang.R;

/**
 * Bottom sheet offering camera, album or cancel. Camera reports button 0 and album button 1 to
 * the OnActionSheetSelected; cancel, back and a tap outside cancel the dialog, which reaches the
 * OnCancelListener.
 */
public class ActionSheetChoosePic {

	public interface OnActionSheetSelected {
		public void onClick(int whichButton);
	}

	public static void showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		// A new Dialog is made on every call, so nothing carries over between sheets; the style
		// resource decides how it looks.
		final Dialog dlg = new Dialog(context, R.style.action_sheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.action_sheet_choose_pic, null);

		//拍照
		layout.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the cancel listener, so a real choice reaches only
				// OnActionSheetSelected. actionSheetSelected is called with no null check, so
				// callers must pass one.
				dlg.dismiss();
				actionSheetSelected.onClick(0);
			}
		});
		//相册
		layout.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				actionSheetSelected.onClick(1);
			}
		});
		//取消
		layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel closes the dialog and also fires the cancel listener set below, the same
				// as the back key or a tap outside.
				dlg.cancel();
			}
		});

		dlg.setContentView(layout);
		dlg.setCanceledOnTouchOutside(true);
		// Passing null here means cancelling only closes the sheet.
		dlg.setOnCancelListener(cancelListener);

		// 贴底部全宽显示
		Window w = dlg.getWindow();
		// The window attributes are changed before show, so the sheet opens already at the bottom
		// and at full width.
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.action_sheet_animation);
		dlg.show();
	}
}
