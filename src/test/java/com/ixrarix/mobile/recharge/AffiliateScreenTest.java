/*
 * Tests the offers list in TaskActivity against the running server. It covers rows showing amount,
 * description and an icon served by a local HTTP server, the install button opening the store or
 * an in-app browser, and an installed offer being credited once. Each test saves its own offers
 * through offer(), which records them so deleteOffers removes them afterwards. Rows are found by
 * name with row() because other offers may be on the list too.
 */
package com.ixrarix.mobile.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrarix.mobile.recharge.items.Affiliates;
import com.ixrarix.mobile.recharge.items.Postback;
import com.parse.ParseException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class AffiliateScreenTest extends ServerTest {
	/**
	 * A store details link, used both as an offer's app_url and as the pending postback value.
	 */
	static final String GAME = "https://play.google.com/store/apps/details?id=com.example.game";
	/**
	 * The component that store links are expected to open in.
	 */
	static final ComponentName STORE = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
	final List<Affiliates> offers = new ArrayList<>();

	/**
	 * Saves an offer worth 25 with a description built from its name; with a null image URL the
	 * field is left unset.
	 */
	void offer(String name, String appUrl, boolean isAllow, String imageUrl) throws Exception {
		Affiliates offer = new Affiliates();
		offer.put("name", name);
		offer.put("description", "Install and open " + name);
		offer.put("app_url", appUrl);
		offer.put("amount", 25);
		offer.put("isAllow", isAllow);
		if (imageUrl != null)
			offer.put("imageUrl", imageUrl);
		// save() waits for the server, so the object id that deleteOffers needs is set by the time
		// it returns.
		offer.save();
		offers.add(offer);
	}

	// Offers are shared by every device: remove this test's with the master key of server/config.json
	@After
	public void deleteOffers() throws Exception {
		for (Affiliates offer : offers)
			master("DELETE", "classes/Affiliates/" + offer.getObjectId(), null);
	}

	// Scrolls the offer's row into view: offers that other runs left on the server come first
	static View row(TaskActivity activity, String name) throws Exception {
		ListView list = activity.findViewById(R.id.affiliate_list);
		// A one-element array lets the lambda keep the found position across waitFor's retries.
		int[] position = { -1 };
		waitFor(() -> {
			// Stops at the first offer with that name; setSelection scrolls the list so that row
			// gets a child view.
			for (int i = 0; i < list.getCount() && position[0] < 0; i++)
				if (list.getItemAtPosition(i) instanceof Affiliates && name.equals(((Affiliates) list.getItemAtPosition(i)).getName()))
					list.setSelection(position[0] = i);
			// Child views exist only for visible rows, so the index is offset by the first visible
			// position; before a match the index is negative, getChildAt returns null and the wait
			// goes on.
			View row = list.getChildAt(position[0] - list.getFirstVisiblePosition());
			return row != null && name.equals(text(row, R.id.affiliate_name));
		});
		return list.getChildAt(position[0] - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		// getText returns a CharSequence, so it is turned into a String for assertEquals.
		return "" + ((TextView) row.findViewById(id)).getText();
	}

	@Test
	public void offersListWithTheirIcons() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the icon
		// URL.
		HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
		// Serves the icon bytes at a fixed path with their exact length.
		images.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		images.start();
		offer("Game", GAME, false, "http://localhost:" + images.getAddress().getPort() + "/icon.png");
		TaskActivity activity = Robolectric.setupActivity(TaskActivity.class);
		// The progress dialog is already showing when setup returns, before any offer has loaded.
		assertTrue(ShadowDialog.getShownDialogs().contains(activity.progressDialog));
		View row = row(activity, "Game");
		assertEquals("Rs.25", text(row, R.id.affiliate_amount));
		assertEquals("Install and open Game", text(row, R.id.affiliate_type));
		// The icon arrives asynchronously, so waitFor idles the main looper until a drawable is
		// set.
		waitFor(() -> ((ImageView) row.findViewById(R.id.affiliate_icon)).getDrawable() != null);
		// By the time rows and icon are shown, the progress dialog has been dismissed.
		assertFalse(activity.progressDialog.isShowing());
		images.stop(0);

		// With get refused on Affiliates, the list still fills with rows, but fetching a shown
		// offer throws.
		try (AutoCloseable refused = deny("Affiliates", "get")) {
			ListView list = (ListView) Robolectric.setupActivity(TaskActivity.class).findViewById(R.id.affiliate_list);
			waitFor(() -> list.getChildCount() > 0);
			// This fetch of the shown offer waits for the row's own refused fetch, whose callback idle() runs
			assertThrows(ParseException.class, ((Affiliates) list.getItemAtPosition(list.getFirstVisiblePosition()))::fetch);
			// Runs that refused fetch's pending callback while the permission is still removed.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Searches the shown dialogs from newest to oldest for one whose content view is a WebView; if
	 * none matches, dialogs.get(-1) throws and the test errors.
	 */
	static WebView offerBrowser() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; ; i--) {
			View content = ((ViewGroup) dialogs.get(i).findViewById(android.R.id.content)).getChildAt(0);
			if (content instanceof WebView)
				return (WebView) content;
		}
	}

	@Test
	public void installOpensTheStoreOrFollowsTheOfferLink() throws Exception {
		// Makes the package manager resolve a launcher activity in the store package, as on a
		// device with the store installed.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending"), store);
		offer("Store offer", GAME, false, null);
		// The {source} and {aff_sub} placeholders are expected to become the device id and the
		// fixed value cent, as checked below.
		offer("Tracked offer", "http://localhost:1/click?source={source}&sub={aff_sub}", false, null);
		// isAllow is true here; the checks below expect its browser to start nothing for either
		// kind of link.
		offer("Paused offer", "http://localhost:1/click", true, null);
		TaskActivity activity = Robolectric.setupActivity(TaskActivity.class);

		// A store link opens the store component directly, with the link as its data.
		row(activity, "Store offer").findViewById(R.id.install_btn).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(STORE, intent.getComponent());
		assertEquals(Uri.parse(GAME), intent.getData());

		row(activity, "Tracked offer").findViewById(R.id.install_btn).performClick();
		WebView browser = offerBrowser();
		assertEquals("http://localhost:1/click?source=" + deviceId + "&sub=cent", shadowOf(browser).getLastLoadedUrl());
		WebViewClient client = shadowOf(browser).getWebViewClient();
		// Inside the offer browser, a market: link goes to the store component and a plain http
		// link to a file is opened with a generic VIEW intent.
		client.shouldOverrideUrlLoading(browser, "market://details?id=com.example.game");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(STORE, intent.getComponent());
		assertEquals(Uri.parse("market://details?id=com.example.game"), intent.getData());
		client.shouldOverrideUrlLoading(browser, "http://localhost:1/game.apk");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://localhost:1/game.apk"), intent.getData());

		row(activity, "Paused offer").findViewById(R.id.install_btn).performClick();
		browser = offerBrowser();
		client = shadowOf(browser).getWebViewClient();
		client.shouldOverrideUrlLoading(browser, "market://details?id=com.example.game");
		client.shouldOverrideUrlLoading(browser, "http://localhost:1/game.apk");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void installedOfferIsCreditedOnce() throws Exception {
		offer("Game", GAME, false, null);
		// Marks the offer's link as pending, as if the app had just been installed.
		UUID.setPendingPostback(GAME, app);
		// With create refused, the one insert attempt is logged and the link stays pending for a
		// later load.
		try (AutoCloseable refused = deny("Postback", "create")) {
			Robolectric.setupActivity(TaskActivity.class);
			waitFor(() -> ShadowLog.getLogsForTag("insertpostcount").size() == 1 && GAME.equals(UUID.getPendingPostback(app)));
		}
		// Each of two more loads logs another attempt and clears the pending link; the checks
		// below expect one postback tagged with device id plus link and a balance of 25, not 50.
		for (int load = 2; load <= 3; load++) {
			UUID.setPendingPostback(GAME, app);
			int counted = load;
			Robolectric.setupActivity(TaskActivity.class);
			waitFor(() -> ShadowLog.getLogsForTag("insertpostcount").size() == counted);
			assertNull(UUID.getPendingPostback(app));
		}
		// Tab 3 is the balance tab.
		TaskActivity activity = TaskActivityTest.openTab(3);
		waitFor(() -> activity.amount == 25);
		assertEquals(1, Postback.getQuery().whereEqualTo("tag", deviceId + GAME).count());
	}
}
