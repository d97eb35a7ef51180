/*
 * Parse model for "Postback" rows holding an amount, a tag and a device_id; setters stage values
 * with put, and getQuery builds a typed query over the class.
 */
package com.ixrarix.mobile.recharge.items;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Postback")
public class Postback extends ParseObject {

	public void setAmount(int amount) {
		put("amount", amount);
	}

	public int getAmount() {
		// Casts the stored Number straight to Integer, matching the int that setAmount puts.
		return (Integer) getNumber("amount");
	}

	public void setTag(String tag) {
		put("tag", tag);
	}

	public String getTag() {
		return getString("tag");
	}

	public void setDeviceId(String uuid) {
		put("device_id", uuid);
	}

	public String getDeviceId() {
		return getString("device_id");
	}

	public static ParseQuery<Postback> getQuery() {
		return ParseQuery.getQuery(Postback.class);
	}

}
