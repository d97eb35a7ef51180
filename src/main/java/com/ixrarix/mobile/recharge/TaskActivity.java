/*
 * Main screen that pages through four fragments with a ViewPager and a tab strip. It holds one
 * ProgressDialog and a cached balance that the fragments read and change. fetchBalance sums every
 * Postback amount stored for this device, with positive offer credits and negative recharge
 * requests, and reports the result to the listener that asked for it.
 */
package com.ixrarix.mobile.recharge;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import com.ixrarix.mobile.recharge.items.Postback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;

public class TaskActivity extends FragmentActivity {
	ViewPager mViewPager;
	ScreenAdapter adapter;
	/**
	 * The fragment instances are created with the activity and returned by getItem by position.
	 * Their order matches the titles in screenName.
	 */
	Fragment[] screenFragments = new Fragment[] { new AffiliateScreen(), new InviteScreen(), new RechargeScreen(), new BalanceScreen() };
	String screenName[] = new String[] { "Offers To Install", "Invite Friends,Earn More", "Recharge request", "Balance Summary" };
	ProgressDialog progressDialog;
	public OnBalanceLoad balanceLoad;
	/**
	 * This is the last computed balance; RechargeScreen lowers it after a request and
	 * BalanceScreen reads it.
	 */
	public float amount = 0.0f;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_activity);
		progressDialog = new ProgressDialog(TaskActivity.this);
		progressDialog.setMessage("getting latest offers");
		progressDialog.setCancelable(false);
		PagerTabStrip strip = findViewById(R.id.pager_strip);
		strip.setTabIndicatorColor(Color.parseColor("#26A44D"));
		strip.setTextColor(Color.BLACK);
		mViewPager = findViewById(R.id.view_pager);
		adapter = new ScreenAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setSelected(true);
	}

	/**
	 * The same dialog instance is returned every time with its message overwritten, so every
	 * caller shares it.
	 */
	public ProgressDialog getProgressDialog(String message) {
		progressDialog.setMessage(message);
		return progressDialog;
	}

	// The balance is the sum of all postback amounts stored for this device
	public void fetchBalance(OnBalanceLoad balanceLoad) {
		// Only the most recent listener is kept and called back.
		this.balanceLoad = balanceLoad;
		progressDialog.setMessage("Calculating balance..!");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		ParseQuery<Postback> query = Postback.getQuery();
		query.whereEqualTo("device_id", UUID.getUUID(TaskActivity.this));
		// With CACHE_THEN_NETWORK the callback can run twice, once with cached rows and once with
		// network rows.
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
		query.findInBackground(new FindCallback<Postback>() {

			@Override
			public void done(List<Postback> postbacks, ParseException e) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (e != null)
					return;
				// The sum restarts at zero on each callback, so a second delivery replaces the
				// total instead of doubling it. For example, postbacks of +50, +80 and -100 give
				// 30.0.
				amount = 0.0f;
				if(postbacks != null) {
				for (Postback singlePostback : postbacks) {
					amount += singlePostback.getAmount();
				}
				}
				TaskActivity.this.balanceLoad.onBalanceLoaded(amount);

			}
		});

	}

	public class ScreenAdapter extends FragmentPagerAdapter {
		public ScreenAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count comes from the fragment array, so an added screen also needs a
			// matching title in screenName.
			return screenFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return screenFragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return screenName[position];
		}

	}

}
