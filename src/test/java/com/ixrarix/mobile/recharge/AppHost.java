/*
 * Follows a chain of activities: each intent's component class is built and set up with that
 * intent, the test waits until no dialog is showing, the content tree is printed, and the next
 * started activity, if any, becomes the next intent. print walks the view tree depth-first and
 * lists only visible views whose ids belong to the app's package, adding the text for TextViews
 * and the hint for EditTexts.
 */
package com.ixrarix.mobile.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

// Starts the app in its host: Robolectric launches the manifest's launcher activity against the
// running parse-server, follows the activities it opens and prints each screen.
// mvn test -Dtest=AppHost [-Ddevice=ANDROID_ID]; a new device unless one is given.
public class AppHost extends ServerTest {

	@Test
	public void launch() throws Exception {
		// The device property replaces the id ServerTest generated, so an existing device can be
		// resumed.
		deviceId = System.getProperty("device", deviceId);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Only the latest dialog is checked; null means none has been shown.
			waitFor(() -> {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog == null || !dialog.isShowing();
			});
			System.out.println("\n" + activity.getLocalClassName() + " on device " + deviceId + ":");
			print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
			// A null intent, when the screen started nothing, ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	static void print(View view) {
		// getId() > 0 skips views without an id, and the package check drops framework views.
		if (view.getId() > 0 && view.isShown() && view.getResources().getResourcePackageName(view.getId()).equals("com.ixrarix.mobile.recharge")) {
			String line = "  " + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")";
			if (view instanceof TextView)
				line += " \"" + ((TextView) view).getText() + "\"" + (view instanceof EditText ? " hint: " + ((TextView) view).getHint() : "");
			System.out.println(line);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
