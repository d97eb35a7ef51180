/*
 * Form for requesting a mobile recharge that is paid from the wallet balance. When verifyScreen
 * accepts the number, operator and amount, it saves a Postback tagged "recharge" with the amount
 * negated. The device's postback sum in TaskActivity.fetchBalance then drops by that amount. After
 * a successful save, the activity's cached amount is also lowered locally so other screens see the
 * new balance without refetching.
 */
package com.ixrarix.mobile.recharge;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixrarix.mobile.recharge.items.Postback;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class RechargeScreen extends Fragment{
	TaskActivity activity;
	EditText mobileNumberEdit;
	EditText operatorEdit;
	EditText amountEdit;
	ImageButton rechargeButton;
	ProgressDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recharge_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (TaskActivity) getActivity();
		rechargeButton = view.findViewById(R.id.recharge_button);
		mobileNumberEdit = view.findViewById(R.id.mobile_number_edit);
		operatorEdit = view.findViewById(R.id.operator_edit);
		amountEdit = view.findViewById(R.id.amount_edit);
				
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(verifyScreen()) {
					// This reuses the activity's shared dialog and only replaces its message.
					dialog = activity.getProgressDialog("Processing for recharge..");
					dialog.show();
					// A recharge request is stored as a negative postback
					Postback postback = new Postback();
					// The amount is negated, so a request of 150 is stored as -150 and subtracts
					// from the summed balance.
					postback.setAmount(Integer.parseInt(amountEdit.getText().toString())*-1);
					postback.setDeviceId(UUID.getUUID(getActivity()));
					postback.setTag("recharge");
					postback.saveInBackground(new SaveCallback() {
						
						@Override
						public void done(ParseException e) {
							// On failure the cached balance is left unchanged and the user can
							// submit again.
							if (e != null) {
								dialog.dismiss();
								Toast.makeText(getActivity(), "request failed, please try again..!!", Toast.LENGTH_SHORT).show();
								return;
							}
							// The field is read again when the save completes, so the deduction
							// uses the text present at that moment; 150 lowers a cached 250.0 to
							// 100.0.
							activity.amount = activity.amount + (Integer.parseInt(amountEdit.getText().toString())*-1);
							dialog.dismiss();
							Toast.makeText(getActivity(), "Request submitted successfully..", Toast.LENGTH_SHORT).show();
						}
					});
					
				}
				
			}
		});
	}

	/**
	 * The checks run in order, and only the first failing field shows a toast.
	 */
	public boolean verifyScreen() {
		boolean b= true;
		// A number needs at least 10 characters after trimming.
		if(TextUtils.isEmpty(mobileNumberEdit.getText().toString().trim()) || mobileNumberEdit.getText().toString().trim().length() < 10) {
			Toast.makeText(getActivity(), "invalid mobile number..!!", Toast.LENGTH_SHORT).show();
			b= false;
		}else if(TextUtils.isEmpty(operatorEdit.getText().toString().trim()) || operatorEdit.getText().toString().trim().length() < 3) {
			Toast.makeText(getActivity(), "invalid  operator..!!", Toast.LENGTH_SHORT).show();
			b= false;
		}else if(TextUtils.isEmpty(amountEdit.getText().toString().trim()) || Integer.parseInt(amountEdit.getText().toString().trim()) < 100 || Integer.parseInt(amountEdit.getText().toString().trim()) > activity.amount) {
			Toast.makeText(getActivity(), "invalid amount..!! Recharge amount must be equal or larger than 100 and should not larger than wallet balance.\n your Wallet Balance is Rs."+activity.amount, Toast.LENGTH_LONG).show();
			b = false;
		}
		
		return b;
	}
}
