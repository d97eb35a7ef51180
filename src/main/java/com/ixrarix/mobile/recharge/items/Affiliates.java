/*
 * Read-only Parse model for "Affiliates" rows, mapping the columns imageUrl, name, app_url,
 * isAllow, amount and description to getters; getQuery starts a typed query over the class.
 */
package com.ixrarix.mobile.recharge.items;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Affiliates")
public class Affiliates extends ParseObject {

	public String getImageUrl() {
		return getString("imageUrl");
	}

	public String getName() {
		return getString("name");
	}

	public String getAppUrl() {
		return getString("app_url");
	}

	public boolean isAllow() {
		return getBoolean("isAllow");
	}

	/**
	 * Parse returns 0 when the column is absent.
	 */
	public int getAmount() {
		return getInt("amount");
	}

	public String getDescription() {
		return getString("description");
	}

	public static ParseQuery<Affiliates> getQuery() {
		return ParseQuery.getQuery(Affiliates.class);
	}
}
