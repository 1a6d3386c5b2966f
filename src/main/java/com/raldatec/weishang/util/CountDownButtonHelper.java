/*
 * Drives a countdown on a Button: start disables it and runs a CountDownTimer whose ticks rewrite
 * the label with the seconds left. When time runs out, onFinish re-enables the button, restores
 * the default text and calls the listener if one is set. stop cancels early and restores the
 * button without calling the listener.
 */
package com.raldatec.weishang.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class CountDownButtonHelper {
	private String strDefault;
	private Button button;
	private CountDownTimer countDownTimer;

	private OnFinishListener listener;

	public interface OnFinishListener {
		void finish();
	}

	/**
	 * 构造函数
	 * 
	 * @param button
	 *            应用对象
	 * @param defaultString
	 *            默认显示字符串
	 * @param countdownString
	 *            启动后状态字符串
	 * @param max
	 *            计时最大值
	 * @param interval
	 *            计时间隔
	 */
	public CountDownButtonHelper(Button button, final String defaultString,
			final String countdownString, int max, int interval) {
		strDefault = defaultString;
		this.button = button;
		countDownTimer = new CountDownTimer(max * 1000,
				interval * 1000 - 10) {
			@Override
			public void onTick(long timer) {
				// 加上误差值，避免显示的秒数少一秒
				button.setText(countdownString
						+ "("
						+ ((15L + timer) / 1000L) + ")s");
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(defaultString);
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	/**
	 * 启动
	 */
	public void start() {
		button.setEnabled(false);
		countDownTimer.start();
	}

	/**
	 * 停止
	 */
	public void stop() {
		countDownTimer.cancel();
		if (button != null) {
			button.setEnabled(true);
			button.setText(strDefault);
		}
	}

	/**
	 * 结束监听者初始化
	 * 
	 * @param listener
	 */
	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}
}
