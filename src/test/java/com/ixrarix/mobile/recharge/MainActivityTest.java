/*
 * Tests the first screen's routing against the server. A new device has to pass form validation
 * and a successful Registration save before TaskActivity starts. A device that already has a
 * Registration goes straight to TaskActivity, whose pager shows four tab titles.
 */
package com.ixrarix.mobile.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrarix.mobile.recharge.items.Registration;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

public class MainActivityTest extends ServerTest {

	@Test
	public void newDeviceRegistersAndReachesTasks() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The form appears only after loading, so the test waits for the submit button.
		waitFor(() -> activity.findViewById(R.id.submit_form) != null);
		((EditText) activity.findViewById(R.id.name_edit)).setText("Asha");
		((EditText) activity.findViewById(R.id.phone_edit)).setText("9876543210");
		((EditText) activity.findViewById(R.id.email_edit)).setText("asha@example.com");
		activity.findViewById(R.id.submit_form).performClick();
		// Gender is the only field left empty, so its message is shown and no activity starts.
		assertEquals("gender seems invalid.!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) activity.findViewById(R.id.gender_edit)).setText("F");
		// With create refused the save fails: a failure toast is shown, the device stays
		// unregistered and nothing starts.
		try (AutoCloseable refused = deny("Registration", "create")) {
			activity.findViewById(R.id.submit_form).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("registration failed"));
		}
		assertFalse(UUID.isRegistered(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The same form after the permission comes back saves, starts TaskActivity and leaves
		// exactly one Registration for this device.
		activity.findViewById(R.id.submit_form).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(TaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, ParseQuery.getQuery(Registration.class).whereEqualTo("device_id", deviceId).count());
	}

	@Test
	public void registeredDeviceReachesTasksWithTheirTabs() throws Exception {
		Registration registration = new Registration();
		registration.setDeviceId(deviceId);
		registration.save();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());

		// TaskActivity is built from the very intent the first screen started.
		TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) tasks.findViewById(R.id.view_pager);
		PagerTabStrip strip = (PagerTabStrip) tasks.findViewById(R.id.pager_strip);
		Set<String> titles = new TreeSet<>();
		// A PagerTabStrip only holds titles for the current page and its neighbours, so each of
		// the four pages is selected and the titles are gathered into a set.
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i, false);
			waitFor(() -> true);
			for (int c = 0; c < strip.getChildCount(); c++) {
				View child = strip.getChildAt(c);
				// Empty labels beside the first and last pages are skipped.
				if (child instanceof TextView && ((TextView) child).length() > 0)
					titles.add(((TextView) child).getText().toString());
			}
		}
		// Both sides are sorted sets, so the order in which titles were seen does not matter.
		assertEquals(new TreeSet<>(Set.of("Offers To Install", "Invite Friends,Earn More", "Recharge request", "Balance Summary")), titles);
	}
}
