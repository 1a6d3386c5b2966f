/*
 * Process-wide registry of open activities, held in a singleton created on first use. A name-keyed
 * map lets one activity be finished or dropped by name. A separate list keeps every registered
 * instance, duplicates under one name included, so exit can finish them all. Both collections are
 * only changed under the instance lock.
 */
package com.raldatec.weishang.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Activity管理类
 * 
 */
public class MyActivityManager {

	private static MyActivityManager instance = null;

	/*按名称保存的Activity(同名后加入的替换先加入的)*/
	private LinkedHashMap<String, Activity> m_activities = new LinkedHashMap<String, Activity>();
	/*加入过且未关闭的全部Activity, 同名的也各留一份(退出时逐个关闭)*/
	private List<Activity> m_all = new ArrayList<Activity>();

	private MyActivityManager() {

	}

	public static MyActivityManager getInstance() {
		synchronized (MyActivityManager.class) {
			if (instance == null)
				instance = new MyActivityManager();
			return instance;
		}
	}

	/**
	 * 添加Activity
	 * 
	 * @param name
	 *            名称
	 * @param act
	 */
	public synchronized void addActivity(String name, Activity act) {
		m_activities.put(name, act);
		// Each add also prunes activities that are finishing, so the list does not keep growing
		// with ones closed without removeActivity.
		for (Iterator<Activity> it = m_all.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		m_all.add(act);
	}

	/**
	 * 移除Activity(不关闭)
	 * 
	 * @param name
	 *            名称
	 */
	public synchronized void removeActivity(String name) {
		// Removes one occurrence of the mapped instance. An unknown name passes null to the list,
		// which only matters if a null was ever added.
		m_all.remove(m_activities.remove(name));
	}

	/**
	 * 关闭欢迎页面和引导页面
	 */
	public synchronized void cleanWelcomeGuideCache() {
		finishActivity("WelcomeActivity");
		finishActivity("GuidePageActivity");
	}

	/**
	 * 关闭所有Activity，退出应用
	 */
	public void exit() {
		List<Activity> list;
		synchronized (this) {
			// The list is copied and both collections are cleared under the lock; finish is then
			// called outside it, so no lock is held while activities finish.
			list = new ArrayList<Activity>(m_all);
			m_activities.clear();
			m_all.clear();
		}
		for (Activity act : list) {
			if (act != null && !act.isFinishing()) {
				act.finish();
			}
		}
	}

	/*关闭并移除指定名称的Activity*/
	private void finishActivity(String name) {
		Activity act = m_activities.remove(name);
		m_all.remove(act);
		if (act != null && !act.isFinishing()) {
			act.finish();
		}
	}
}
