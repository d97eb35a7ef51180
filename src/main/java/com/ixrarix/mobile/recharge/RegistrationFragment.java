/*
 * Sign-up form that LoadingScreen shows for devices without a Registration record. Submitting runs
 * verifyEntries, then saveRecord stores a Registration with name, contact, email, gender and the
 * device id. On success the device is marked registered locally, the host activity finishes and
 * TaskActivity opens; on failure a toast appears and the form stays for another try.
 */
package com.ixrarix.mobile.recharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrarix.mobile.recharge.items.Registration;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class RegistrationFragment extends Fragment {
	EditText nameEdit;
	EditText numberEdit;
	EditText emailEdit;
	EditText genderEdit;
	Button submitForm;
	ProgressDialog savingProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.registration_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		savingProgressDialog = new ProgressDialog(getActivity());
		savingProgressDialog.setMessage("Registration is being processing..");
		// The dialog is not cancelable, so it stays up until the save callback dismisses it.
		savingProgressDialog.setCancelable(false);
		nameEdit = view.findViewById(R.id.name_edit);
		numberEdit = view.findViewById(R.id.phone_edit);
		emailEdit = view.findViewById(R.id.email_edit);
		genderEdit = view.findViewById(R.id.gender_edit);
		submitForm = view.findViewById(R.id.submit_form);
		submitForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is saved unless every field passes the check.
				if (verifyEntries()) {
					saveRecord();
				}

			}
		});

	}

	public void saveRecord() {
		savingProgressDialog.show();
		Registration registration = new Registration();
		// The field texts are saved as typed, without trimming.
		registration.setContact(numberEdit.getText().toString());
		registration.setName(nameEdit.getText().toString());
		registration.setEmail(emailEdit.getText().toString());
		registration.setGender(genderEdit.getText().toString());
		registration.setDeviceId(UUID.getUUID(getActivity()));
		registration.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {
				savingProgressDialog.dismiss();
				if (e != null) {
					Toast.makeText(getActivity(), "registration failed, please try again.!!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The stored flag makes LoadingScreen skip the server check on later launches.
				UUID.setRegistered(getActivity());
				getActivity().finish();
				startActivity(new Intent(getActivity(), TaskActivity.class));
			}
		});
	}

	/**
	 * Only emptiness is checked, so a field holding only spaces passes. The first empty field, in
	 * the order name, phone, email, gender, shows a toast and the method returns false.
	 */
	public boolean verifyEntries() {
		boolean b = false;
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			Toast.makeText(getActivity(), "name seems invalid.!!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(numberEdit.getText().toString())) {
			Toast.makeText(getActivity(), "phone number seems invalid.!!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(emailEdit.getText().toString())) {
			Toast.makeText(getActivity(), "email seems invalid.!!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(genderEdit.getText().toString())) {
			Toast.makeText(getActivity(), "gender seems invalid.!!", Toast.LENGTH_SHORT).show();
		} else
			b = true;
		return b;
	}

}
