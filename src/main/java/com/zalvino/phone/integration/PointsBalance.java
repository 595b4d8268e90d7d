/*
 * Holds a points account: the current balance and the totals earned and used, all as doubles, plus
 * an int level.
 */
package com.zalvino.phone.integration;

public class PointsBalance extends IntegrationObject {
	/**
	 * The three totals are set independently, and nothing here keeps currentBalance equal to
	 * earned minus used; for example, 100 earned and 30 used need not give 70.
	 */
	private double currentBalance;
	private double totalPointsEarned;
	private double totalPointsUsed;
	private int level;

	public double getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(double currentBalance) {
		this.currentBalance = currentBalance;
	}

	public double getTotalPointsEarned() {
		return totalPointsEarned;
	}

	public void setTotalPointsEarned(double totalPointsEarned) {
		this.totalPointsEarned = totalPointsEarned;
	}

	public double getTotalPointsUsed() {
		return totalPointsUsed;
	}

	public void setTotalPointsUsed(double totalPointsUsed) {
		this.totalPointsUsed = totalPointsUsed;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
