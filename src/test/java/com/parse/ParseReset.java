package com.parse;

// Test helper: Parse keeps static state between Robolectric tests, so that each test's
// RechargeApp can initialize it again
public class ParseReset {
	public static void reset() {
		Parse.eventuallyQueue = null;
		Parse.destroy();
	}
}
