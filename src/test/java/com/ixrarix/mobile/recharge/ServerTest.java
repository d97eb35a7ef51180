package com.ixrarix.mobile.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.ixrarix.mobile.recharge.items.Postback;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

// The tests run the app, RechargeApp as the manifest names it, against the parse-server that
// server/start brings up, each as a new device with its own ANDROID_ID
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	Application app;
	String deviceId;

	@Before
	public void newDevice() {
		app = RuntimeEnvironment.getApplication();
		deviceId = "device-" + System.nanoTime();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
	}

	@After
	public void resetParse() {
		ParseReset.reset();
	}

	// Parse posts its callbacks to the main looper: idle it until the condition holds
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static final String PERMISSIONS = "{\"classLevelPermissions\":{\"find\":{\"*\":true},\"count\":{\"*\":true},\"get\":{\"*\":true},\"create\":{\"*\":true}}}";

	// Calls the server's REST API with the master key of server/config.json
	static void master(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", "recharge");
		connection.setRequestProperty("X-Parse-Master-Key", "recharge-master");
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(body.getBytes());
		}
		assertEquals(200, connection.getResponseCode());
	}

	// Takes one of server/config.json's permissions from a class, so that the server refuses that
	// operation until the returned resource is closed
	static AutoCloseable deny(String className, String operation) throws Exception {
		master("PUT", "schemas/" + className, PERMISSIONS.replace(operation + "\":{\"*\":true}", operation + "\":{}"));
		return () -> master("PUT", "schemas/" + className, PERMISSIONS);
	}

	void postback(int amount, String tag) throws Exception {
		Postback postback = new Postback();
		postback.setDeviceId(deviceId);
		postback.setAmount(amount);
		postback.setTag(tag);
		postback.save();
	}
}
