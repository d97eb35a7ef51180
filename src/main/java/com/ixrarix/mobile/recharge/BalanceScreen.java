/*
 * Shows the wallet balance on a radial widget and in a note text. The ring shows the balance
 * clamped to 0..100, the secondary text shows the raw amount, and the note says whether 100 has
 * been reached. It first draws the activity's cached amount, then calls TaskActivity.fetchBalance
 * and redraws when onBalanceLoaded reports the new sum.
 */
package com.ixrarix.mobile.recharge;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BalanceScreen extends Fragment implements OnBalanceLoad {
	TaskActivity activity;
	RadialProgressWidget progressWidget;
	TextView noteText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.balance_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (TaskActivity) getActivity();
		progressWidget = view.findViewById(R.id.circular_seek);
		noteText = view.findViewById(R.id.note_text);
		progressWidget.setCenterTextSize(10);
		progressWidget.setTouchEnabled(false);
		// customMessage writes to noteText, so it is called only after noteText has been found.
		progressWidget.setCurrentValue(customMessage());
		progressWidget.setSecondaryText(""+activity.amount);
		progressWidget.invalidate();
		activity.fetchBalance(this);	
	}
	
	// Updates the note text and returns the balance clamped to 0..100
	public int customMessage() {
		int currentValue = (int) activity.amount;
		if (activity.amount > 100) {
			currentValue = 100;
		}
		if (activity.amount < 0) {
			currentValue = 0;
		}
		// For example, a balance of 40.0 gives a ring value of 40 and the note "earn Rs.60.0
		// more". Because amount is a float, the shortfall shows a decimal.
		if(activity.amount >= 100) {
			noteText.setText("Now..!!You are ready to make recharge request.");
			noteText.setTextColor(Color.parseColor("#00CC66"));
		}else{
			noteText.setText("You need to earn Rs."+(100-activity.amount)+" more to make recharge request");
			noteText.setTextColor(Color.parseColor("#FF0000"));
		}
		return currentValue;
	}
	
	/**
	 * The parameter is not used; activity.amount has already been set by fetchBalance before this
	 * call.
	 */
	public void onBalanceLoaded(float amount ) {
		// The guard skips redrawing if the widget has not been found yet.
		if(progressWidget != null) {
			progressWidget.setCurrentValue(customMessage());
			progressWidget.setSecondaryText(""+activity.amount);
			progressWidget.invalidate();
		}
	}
}
