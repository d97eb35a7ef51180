/*
 * Write-only Parse model for "Registration" rows: setters stage name, email, number, gender and
 * device_id with put, and getQuery builds a typed query.
 */
package com.ixrarix.mobile.recharge.items;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Registration")
public class Registration extends ParseObject {

	public void setName(String name) {
		put("name", name);
	}

	public void setEmail(String email) {
		put("email", email);
	}

	/**
	 * The contact value is stored under the column "number".
	 */
	public void setContact(String contact) {
		put("number", contact);

	}

	public void setGender(String gender) {
		put("gender", gender);
	}

	public void setDeviceId(String uuid) {
		put("device_id", uuid);
	}

	public static ParseQuery<Registration> getQuery() {
		return ParseQuery.getQuery(Registration.class);
	}
}
