package com.raldatec.weishang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置信息读写类
 * 
 */
public class SharedPreferencesHelper {

	private SharedPreferences m_sp;

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 * @param name
	 *            配置文件名
	 */
	public SharedPreferencesHelper(Context ctx, String name) {
		m_sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 读取字符串
	 * 
	 * @param key
	 * @return 未保存时返回null
	 */
	public String getValue(String key) {
		return m_sp.getString(key, null);
	}

	/**
	 * 保存字符串(null时删除该项)
	 * 
	 * @param key
	 * @param value
	 */
	public void putValue(String key, String value) {
		SharedPreferences.Editor editor = m_sp.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	/**
	 * 读取布尔值
	 * 
	 * @param key
	 * @param defValue
	 *            未保存时的默认值
	 * @return
	 */
	public boolean getBoolean(String key, boolean defValue) {
		return m_sp.getBoolean(key, defValue);
	}

	/**
	 * 保存布尔值
	 * 
	 * @param key
	 * @param value
	 */
	public void putBoolean(String key, boolean value) {
		m_sp.edit().putBoolean(key, value).commit();
	}
}
