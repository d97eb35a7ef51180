/*
 * Lists affiliate install offers from a paginated Parse query and credits the user when an offered
 * app has been installed. While each page loads, the host activity's shared progress dialog is
 * shown. When the page arrives, a stored pending postback link is matched against each offer's app
 * URL, and a matching offer gets a Postback record unless one with the same tag already exists. If
 * the lookup or the save fails, the link is stored as pending again so a later load retries it.
 * Tapping an install button opens the offer: direct Play Store links go straight to the store app,
 * and other links are followed in a hidden WebView until a store or .apk link appears.
 */
package com.ixrarix.mobile.recharge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrarix.mobile.recharge.items.Affiliates;
import com.ixrarix.mobile.recharge.items.Postback;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.SaveCallback;

import java.util.List;

public class AffiliateScreen extends Fragment implements ParseQueryAdapter.OnQueryLoadListener<Affiliates> {

	TaskActivity activity;
	ListView affiliateList;
	AffiliateAdapter adapter;
	/**
	 * This is the activity's single ProgressDialog, so showing or dismissing it here also affects
	 * the balance fetch that uses the same dialog.
	 */
	ProgressDialog dialog;
	/**
	 * Kept so background callbacks can store a pending postback with the application context,
	 * which does not depend on the fragment still being attached.
	 */
	RechargeApp application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.affiliate_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (TaskActivity) getActivity();
		// This must be assigned before setAdapter below, because attaching the autoloading adapter
		// can start a query that calls onLoading, which uses the dialog.
		dialog = activity.getProgressDialog("Getting latest offers");
		application = (RechargeApp) getActivity().getApplication();
		affiliateList = view.findViewById(R.id.affiliate_list);
		adapter = new AffiliateAdapter(getActivity());
		// With autoload the adapter starts loading when it is attached to the list, and with
		// pagination it fetches further pages later; every load reports through onLoading and
		// onLoaded.
		adapter.setAutoload(true);
		adapter.setPaginationEnabled(true);
		// The listener is registered before the adapter is attached so that the first load is
		// reported too.
		adapter.addOnQueryLoadListener(this);
		affiliateList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		affiliateList.setDividerHeight(10);
		affiliateList.setAdapter(adapter);

	}

	@Override
	public void onLoaded(List<Affiliates> affiliates, Exception e) {
		// The dialog is dismissed after every load, including a failed one where e is set.
		if (dialog.isShowing())
			dialog.dismiss();
		// Credit the offer whose app was installed since the last load
		if (UUID.getPendingPostback(getActivity()) != null && affiliates != null) {
			// Only the first offer whose app URL equals the pending link, ignoring case, is
			// credited. If no offer on this page matches, the link stays pending for a later page
			// or reload.
			for (Affiliates affiliate : affiliates) {
				if (affiliate.getAppUrl().equalsIgnoreCase(UUID.getPendingPostback(getActivity()))) {
					insertPost(affiliate);
					// The link is cleared before the background count completes; insertPost stores
					// it again if the count or the save fails.
					UUID.setPendingPostback(null, getActivity());
					break;
				}
			}
		}

	}

	/**
	 * The tag, which is the device id followed by the app URL, serves as a duplicate guard. A
	 * count of zero leads to a new Postback, and any existing match means nothing is saved.
	 */
	public void insertPost(final Affiliates affiliates) {

		ParseQuery<Postback> query = Postback.getQuery();
		query.whereEqualTo("tag", UUID.getUUID(getActivity()) + affiliates.getAppUrl());
		query.countInBackground(new CountCallback() {
			public void done(int count, ParseException e) {
				Log.e("insertpostcount", "" + count);
				if (e != null) {
					UUID.setPendingPostback(affiliates.getAppUrl(), application);
				} else if (count <= 0) {
					Postback postback = new Postback();
					// The offer amount is stored as a positive value, which
					// TaskActivity.fetchBalance adds into the balance.
					postback.setAmount(affiliates.getAmount());
					postback.setDeviceId(UUID.getUUID(getActivity()));
					postback.setTag(UUID.getUUID(getActivity()) + affiliates.getAppUrl());
					postback.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							if (e != null)
								UUID.setPendingPostback(affiliates.getAppUrl(), application);
						}
					});
				}
			}
		});
	}

	@Override
	public void onLoading() {
		if (!dialog.isShowing())
			dialog.show();

	}

	/**
	 * The query uses CACHE_THEN_NETWORK, so cached offers can be delivered first and then replaced
	 * by the network result.
	 */
	class AffiliateAdapter extends ParseQueryAdapter<Affiliates> {

		public AffiliateAdapter(Context context) {
			super(context, new QueryFactory<Affiliates>() {
				public ParseQuery<Affiliates> create() {
					ParseQuery<Affiliates> query = Affiliates.getQuery();
					query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
					return query;
				}
			});
		}

		@Override
		public View getItemView(Affiliates object, View v, ViewGroup parent) {
			// Recycled rows are reused and only inflated when the list passes no view.
			if (v == null) {
				v = View.inflate(getActivity(), R.layout.affiliate_item, null);
			}
			final ImageView offerIcon = v.findViewById(R.id.affiliate_icon);
			final TextView offerName = v.findViewById(R.id.affiliate_name);
			final TextView offerType = v.findViewById(R.id.affiliate_type);
			final TextView amountButton = v.findViewById(R.id.affiliate_amount);
			ImageButton installButton = v.findViewById(R.id.install_btn);
			// Each row fetches its offer again before filling the texts and the icon; on error the
			// fields are left unchanged.
			object.fetchInBackground(new GetCallback<Affiliates>() {

				@Override
				public void done(Affiliates item, ParseException e) {
					if (e != null)
						return;
					offerName.setText(item.getName());
					amountButton.setText("Rs." + item.getAmount());
					offerType.setText(item.getDescription());
					application.setImageByUrl(item.getImageUrl(), offerIcon);
				}
			});

			// The button's tag carries the offer, so one shared listener can tell which offer was
			// tapped.
			installButton.setTag(object);
			installButton.setOnClickListener(installListener);
			return v;
		}

	}

	View.OnClickListener installListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Affiliates affiliates = (Affiliates) v.getTag();
			// The offer's isAllow value becomes isPause: when it is true, redirects are still
			// followed but neither the store nor the .apk link is opened.
			showOfferDialog(affiliates.getAppUrl(), affiliates.isAllow());

		}
	};

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void showOfferDialog(String url, final boolean isPause) {
		// Direct store links skip the WebView entirely.
		if (url.startsWith("https://play.google.com/store/apps")) {
			openPlayStore(url);
		} else {
			// Fill in the tracking placeholders of the offer link
			if(url.contains("{source}")) {
				// For example, "...?s={source}" becomes "...?s=" followed by the device id;
				// {aff_sub} below is replaced with the fixed text "cent".
				url = url.replace("{source}",UUID.getUUID(getActivity()));
			}
			if(url.contains("{aff_sub}")) {
				url = url.replace("{aff_sub}","cent");
			}
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgress(0);
			progressDialog.setMessage("Redirecting to install page..");
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			// Hidden browser that follows the offer redirects until a store or apk link is reached
			final WebView browser = new WebView(getActivity());
			// A translucent full-screen dialog hosts the WebView, which is set to GONE so pages
			// load behind the spinner without being seen.
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(browser);
			browser.setVisibility(View.GONE);
			dialog.show();
			progressDialog.show();
			browser.setWebViewClient(new WebViewClient() {

				// Every navigation is intercepted, and returning true stops the WebView from
				// loading it by itself. Intermediate URLs are loaded explicitly to continue the
				// chain, and both dialogs close only at a store or .apk link.
				public boolean shouldOverrideUrlLoading(WebView webView, String url) {
					if (url.startsWith("market://") || url.startsWith("https://play.google.com/store/apps")) {
						if (!isPause)
							openPlayStore(url);
						progressDialog.dismiss();
						dialog.dismiss();
					} else if (url.endsWith(".apk")) {
						if (!isPause)
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						progressDialog.dismiss();
						dialog.dismiss();
					} else {
						browser.loadUrl(url);
					}
					return true;

				}
			});
			browser.setWebChromeClient(new WebChromeClient());
			browser.loadUrl(url);

		}

	}

	public void openPlayStore(String url) {
		// The Play Store launch intent is taken from the package manager, then pointed at its URL
		// handler activity with the offer link as data.
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.vending");
		intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
}
