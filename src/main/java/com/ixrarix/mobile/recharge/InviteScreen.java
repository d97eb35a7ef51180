/*
 * Inflates the invite layout and, when its button is pressed, opens a share chooser for a
 * plain-text message made of the invite string followed by a store details link for the app's own
 * package name.
 */
package com.ixrarix.mobile.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InviteScreen extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.invite_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text)
						+ "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
				startActivity(Intent.createChooser(share, getString(R.string.invite)));
			}
		});
	}
}
