/*
 * Shows short tip toasts with a warning, error, success or smile icon, each in one overload taking
 * a string resource id and one taking a literal string. All eight methods share a single static
 * TipsToast, created lazily on the first call with that call's context and message and reused
 * afterwards. Each call returns early on a null context. Below API level 14, an existing toast is
 * cancelled before it is shown again.
 */
package com.raldatec.weishang.widget.tips;

import android.content.Context;
import android.os.Build;

import com.raldatec.weishang.R;

public class ToastTool {
	/**
	 * Shared by every method here, so whichever overload runs first decides how the toast was
	 * built; later calls only change its icon and text.
	 */
	private static TipsToast tipsToast;
	/** 警告提示 */
	public static void showWarningTips(Context ctx, int msgId) {
		if (ctx == null) {
			return;
		}
		if (tipsToast != null) {
			// On API 14 and above, the existing toast is shown again without being cancelled
			// first.
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_3(ctx, msgId, 0);
		}
		// show() comes before setIcon and setText, so the icon and text are changed on the same
		// toast object after it is asked to show.
		tipsToast.show();
		tipsToast.setIcon(R.drawable.tips_warning);
		tipsToast.setText(msgId);
	}
	/** 错误提示 */
	public static void showErrorTips(Context ctx, int msgId) {
		if (ctx == null) {
			return;
		}
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_3(ctx, msgId, 0);
		}
		tipsToast.show();
		tipsToast.setIcon(R.drawable.tips_error);
		tipsToast.setText(msgId);
	}
	/** 成功提示 */
	public static void showSuccessTips(Context ctx, int msgId) {
		if (ctx == null) {
			return;
		}
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_3(ctx, msgId, 0);
		}
		tipsToast.show();
		tipsToast.setIcon(R.drawable.tips_success);
		tipsToast.setText(msgId);
	}
	/** 提示带个呲牙笑的图标 */
	public static void showSmileTips(Context ctx, int msgId) {
		if (ctx == null) {
			return;
		}
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_3(ctx, msgId, 0);
		}
		tipsToast.show();
		tipsToast.setIcon(R.drawable.tips_smile);
		tipsToast.setText(msgId);
	}

	/** 警告提示 */
	public static void showWarningTips(Context ctx, String msgStr) {
		if (ctx == null) {
			return;
		}
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			// String overloads build the toast with makeText_2 and id overloads with makeText_3;
			// once either has built it, the other kind reuses that same toast.
			tipsToast = TipsToast.makeText_2(ctx, msgStr, 0);
		}
		tipsToast.show();
		tipsToast.setIcon(R.drawable.tips_warning);
		tipsToast.setText(msgStr);
	}
	/** 错误提示 */
	public static void showErrorTips(Context ctx, String msgStr) {
		if (ctx == null) {
			return;
		}
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_2(ctx, msgStr, 0);
		}
		tipsToast.show();
		tipsToast.setIcon(R.drawable.tips_error);
		tipsToast.setText(msgStr);
	}
	/** 成功提示 */
	public static void showSuccessTips(Context ctx, String msgStr) {
		if (ctx == null) {
			return;
		}
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_2(ctx, msgStr, 0);
		}
		tipsToast.show();
		tipsToast.setIcon(R.drawable.tips_success);
		tipsToast.setText(msgStr);
	}
	/** 提示带个呲牙笑的图标 */
	public static void showSmileTips(Context ctx, String msgStr) {
		if (ctx == null) {
			return;
		}
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_2(ctx, msgStr, 0);
		}
		tipsToast.show();
		tipsToast.setIcon(R.drawable.tips_smile);
		tipsToast.setText(msgStr);
	}
}
