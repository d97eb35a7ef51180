/*
 * Registers three ParseObject subclasses and then initializes Parse with the application id,
 * client key and server address from string resources, so the subclasses are known before the SDK
 * starts. It also offers setImageByUrl, which downloads and decodes on a new thread and hands the
 * bitmap to the main looper.
 */
package com.ixrarix.mobile.recharge;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ixrarix.mobile.recharge.items.Affiliates;
import com.ixrarix.mobile.recharge.items.Postback;
import com.ixrarix.mobile.recharge.items.Registration;
import com.parse.Parse;
import com.parse.ParseObject;

import java.io.InputStream;
import java.net.URL;

public class RechargeApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ParseObject.registerSubclass(Affiliates.class);
		ParseObject.registerSubclass(Postback.class);
		ParseObject.registerSubclass(Registration.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}

	// Fetches the image off the main thread, then shows it in the view
	public void setImageByUrl(final String url, final ImageView view) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// The view is updated through a Handler on the main looper because only the UI
					// thread may touch views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any failure, such as a bad URL or a network error, is only logged with the
					// URL, and the view keeps its current image.
					Log.e("setImageByUrl", "" + url, e);
				}
			}
		}.start();
	}
}
