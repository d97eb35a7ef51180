package com.ixrarix.mobile.recharge;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

public class MonitorReceiverTest extends ServerTest {

	@Test
	public void installedPackageBecomesThePendingPostback() throws Exception {
		// Robolectric's filters from the manifest keep only the actions: address the manifest's receiver
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		app.sendBroadcast(added.setClassName(app, MonitorReceiver.class.getName()));
		waitFor(() -> "https://play.google.com/store/apps/details?id=com.example.game".equals(UUID.getPendingPostback(app)));
	}
}
