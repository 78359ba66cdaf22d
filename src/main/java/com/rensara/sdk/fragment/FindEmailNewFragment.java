/*
 * Collects an account name and an email address, checks them on the device, and asks NetWorkMgr to
 * start a password reset by email. Every layout, view and string is looked up by name at runtime
 * through res.getIdentifier, so those names must exist in the host package. onCreateView fills the
 * view fields that onActivityCreated then wires listeners onto, so that order is required. A
 * successful server reply replaces the dialog content with the "Login" fragment, and any other
 * state code is shown as a toast.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindEmailNewFragment extends BaseFragment {
	private static String TAG = "FindEmailNewFragment";

	private EditText egAccount;
	private EditText emailAddr;

	private ImageButton backBtn;
	private Button findPwdBtn;
	private TextView versionTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// getIdentifier returns 0 for a name it cannot find, and inflating resource 0 throws, so
		// renaming the layout file breaks this screen.
		View view = View.inflate(context,
				res.getIdentifier("eg_new_email_findpwd_fragment_layout", "layout", context.getPackageName()), null);

		egAccount = (EditText) view
				.findViewById(res.getIdentifier("eg_new_email_change_pwd_et_account", "id", context.getPackageName()));
		emailAddr = (EditText) view
				.findViewById(res.getIdentifier("eg_new_email_change_pwd_et_email_add", "id", context.getPackageName()));

		backBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_change_pwd_email_back_btn", "id", context.getPackageName()));
		findPwdBtn = (Button) view.findViewById(res.getIdentifier("eg_new_email_findpwd_btn", "id", context.getPackageName()));
		
		versionTv = (TextView) view.findViewById(res.getIdentifier("eg_new_version", "id", context.getPackageName()));
		versionTv.setText(EGUtil.getVersionCode(context));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here rather than in onCreateView, after the views from
		// onCreateView exist.
		initListeners();
		setBackImage(backBtn);
	}

	private void initListeners() {
		EGUtil.log(TAG, "initListeners...");
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});
		findPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = egAccount.getText().toString().trim();
				String email = emailAddr.getText().toString().trim();
				Pattern p = Pattern.compile("([\\w+-])+(\\.[\\w+-]+)*@([\\w-])+((\\.[\\w-]+)+)");
				Matcher m = p.matcher(email);
				// Only the first failing rule is reported. Empty fields are checked before length,
				// and length before the email format.
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(email)) {
					UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_string_email_chgpwd_tip1",
							"string", context.getPackageName())));
				} else if (account.length() < 3) {
					UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_string_phone_chgpwd_account_tip",
							"string", context.getPackageName())));
				} else if (account.length() > 30) {
					UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_string_phone_chgpwd_account_tip",
							"string", context.getPackageName())));
				} else if (!m.matches()) {
					UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_string_email_chgpwd_tip2",
							"string", context.getPackageName())));
				} else {
					// The loading dialog stays up until findPwdByEmail dismisses it, whether the
					// request succeeds or fails.
					UiUtil.showLoading(context, res.getString(
							res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
					NetWorkMgr.getInstance().doChgPwdByEmail(account, email, findPwdByEmail);
				}
			}
		});
	}
	
	/**
	 * A state code of 0 is the only case treated as success. Every other code is mapped to a
	 * message by StateCodeUtil.
	 */
	private NetWorkMgr.EGNetCallBack findPwdByEmail = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (stateCode == 0) {
				NewMainDialogActivity.getInstance().createFragmentForDialog("Login", true);
			} else {
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
			}
		}
	};
}
