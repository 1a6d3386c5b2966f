/*
 * Serializable holder of a shop's credit score and experience points, filled through setters.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 店铺信用分数和经验值
 */
public class ShopCredit implements Serializable {

	private static final long serialVersionUID = 1L;

	private int score;//信用分数
	private int experience;//经验值

	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setExperience(int experience) {
		this.experience = experience;
	}
}
