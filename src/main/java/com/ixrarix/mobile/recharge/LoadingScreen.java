/*
 * Decides at startup whether to open the main screen or registration. A locally stored registered
 * flag goes straight to TaskActivity without a network call. Otherwise it counts Parse
 * Registration rows with this device id: a match stores the flag and opens TaskActivity, and no
 * match puts RegistrationFragment into R.id.container.
 */
package com.ixrarix.mobile.recharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrarix.mobile.recharge.items.Registration;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

public class LoadingScreen extends Fragment {
	ProgressDialog savingProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.loading_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		savingProgressDialog = new ProgressDialog(getActivity());
		savingProgressDialog.setMessage("Checking for pre existing users!");
		// The dialog is not cancelable, so it stays up until the count returns.
		savingProgressDialog.setCancelable(false);
		if (UUID.isRegistered(getActivity())) {
			getActivity().finish();
			startActivity(new Intent(getActivity(), TaskActivity.class));
		} else {
			savingProgressDialog.show();
			ParseQuery<Registration> query = Registration.getQuery();
			query.whereEqualTo("device_id", UUID.getUUID(getActivity()));
			query.countInBackground(new CountCallback() {

				@Override
				public void done(int count, ParseException e) {
					savingProgressDialog.dismiss();
					// A failed count is not handled separately; only a count above zero leads to
					// TaskActivity, and anything else shows the registration form.
					if (count > 0) {
						UUID.setRegistered(getActivity());
						getActivity().finish();
						startActivity(new Intent(getActivity(), TaskActivity.class));
					} else {
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new RegistrationFragment(), TaskActivity.class.getName()).commit();
					}
				}
			});
		}

	}

}
