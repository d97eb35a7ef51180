/*
 * Callback through which TaskActivity.fetchBalance reports a newly summed balance.
 */
package com.ixrarix.mobile.recharge;

public interface OnBalanceLoad {
	public void onBalanceLoaded(float amount);
}
