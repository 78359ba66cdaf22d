/*
 * Inflates a layout with one continue button that asks NewMainDialogActivity to switch the dialog
 * to the fragment named GooglePay. The listener is attached in onActivityCreated, after
 * onCreateView has found the button by resource name, and it does nothing else.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;

public class EGBandingNewFragment extends BaseFragment {

	private View view = null;
	private Button payContinue = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(context, res.getIdentifier("eg_new_pay_gamepay_banding_fragment_layout", "layout", context.getPackageName()), null);
		payContinue = (Button) view.findViewById(res.getIdentifier("eg_new_pay_banding_success_btn", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
	}

	private void initListeners() {
		payContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
			}
		});

	}
}
