/*
 * Tests TaskActivity's tabs against the server, each test with its own device and postbacks. The
 * balance tab sums this device's postbacks and tells how far it is from a request, the invite tab
 * shares the store link, and the recharge tab checks its input and records a negative postback.
 * openTab starts a fresh activity on the given page and waits until that page's fragment has a
 * view, so each check reads freshly loaded state.
 */
package com.ixrarix.mobile.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrarix.mobile.recharge.items.Postback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TaskActivityTest extends ServerTest {

	static TaskActivity openTab(int tab) throws Exception {
		TaskActivity activity = Robolectric.setupActivity(TaskActivity.class);
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
		waitFor(() -> activity.screenFragments[tab].getView() != null);
		return activity;
	}

	/**
	 * Reads the note text on the balance tab, index 3.
	 */
	static String balanceNote(TaskActivity activity) {
		return ((TextView) activity.screenFragments[3].getView().findViewById(R.id.note_text)).getText().toString();
	}

	@Test
	public void balanceTabSumsTheDevicesPostbacks() throws Exception {
		postback(60, "a");
		List<Float> loaded = new ArrayList<>();
		// Calls fetchBalance directly with a callback that collects each reported total.
		Robolectric.setupActivity(TaskActivity.class).fetchBalance(loaded::add);
		waitFor(() -> !loaded.isEmpty());
		assertEquals(60, loaded.get(0), 0);
		TaskActivity activity = openTab(3);
		waitFor(() -> activity.amount == 60);
		// The expected note implies a threshold of 100: 100 - 60 leaves 40, shown as a float.
		assertEquals("You need to earn Rs.40.0 more to make recharge request", balanceNote(activity));

		// A second postback with another tag brings the total to 110, past that threshold.
		postback(50, "b");
		TaskActivity again = openTab(3);
		waitFor(() -> again.amount == 110);
		assertEquals("Now..!!You are ready to make recharge request.", balanceNote(again));
	}

	@Test
	public void inviteSharesTheStoreLink() throws Exception {
		// Tab 1 holds the invite screen.
		TaskActivity activity = openTab(1);
		activity.screenFragments[1].getView().findViewById(R.id.invite_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// The link must end with this app's package name.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.ixrarix.mobile.recharge"));
	}

	@Test
	public void rechargeRequestChecksItsInputAndSpendsTheBalance() throws Exception {
		postback(150, "offer");
		TaskActivity activity = openTab(2);
		waitFor(() -> activity.amount == 150);
		View screen = activity.screenFragments[2].getView();
		// Each row gives mobile number, operator, amount and the start of the expected toast. The
		// first row is refused by the server, the next four fail validation (a short number, a
		// short operator, 99 below 100, and 151 above the 150 balance), and the last succeeds.
		String[][] inputs = { { "9876543210", "Airtel", "100", "request failed" },
				{ "98765", "Airtel", "100", "invalid mobile number..!!" },
				{ "9876543210", "Ai", "100", "invalid  operator..!!" },
				{ "9876543210", "Airtel", "99", "invalid amount..!!" },
				{ "9876543210", "Airtel", "151", "invalid amount..!!" },
				{ "9876543210", "Airtel", "100", "Request submitted successfully.." } };
		for (String[] input : inputs) {
			((EditText) screen.findViewById(R.id.mobile_number_edit)).setText(input[0]);
			((EditText) screen.findViewById(R.id.operator_edit)).setText(input[1]);
			((EditText) screen.findViewById(R.id.amount_edit)).setText(input[2]);
			// Clears earlier toasts so the previous row's message is not taken for this one.
			ShadowToast.reset();
			// try-with-resources skips closing a null resource, so only the first row removes and
			// then restores the permission.
			try (AutoCloseable refused = input == inputs[0] ? deny("Postback", "create") : null) {
				screen.findViewById(R.id.recharge_button).performClick();
				waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			}
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(input[3]));
		}
		// 150 minus the one successful 100 leaves 50; the refused attempt spent nothing.
		assertEquals(50, activity.amount, 0);
		// Exactly one request, tagged recharge with -100, reached the server.
		List<Postback> requests = Postback.getQuery().whereEqualTo("device_id", deviceId).whereEqualTo("tag", "recharge").find();
		assertEquals(1, requests.size());
		assertEquals(-100, requests.get(0).getAmount());
	}
}
