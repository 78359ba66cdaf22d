/*
 * Asks for an email address, validates its form locally and sends a binding request, reporting the
 * outcome through EGSDKMgr. Views are found in onCreateView. onActivityCreated then attaches
 * listeners and swaps the back image unless the language is zh-CN. A successful bind finishes the
 * activity and reports CODE_BIND_EMAIL_SUCCESS with the current user info. The back button reports
 * CODE_BIND_CANCEL instead.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BandingEmailFragment extends BaseFragment {

	private static String TAG = BandingEmailFragment.class.getSimpleName();
	private ImageButton backBtn;
	private Button commitBtn;
	private EditText emailAddr;
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = View.inflate(context, res.getIdentifier("eg_new_account_bind_email_fragment_layout", "layout", context.getPackageName()), null);
		emailAddr = (EditText) view.findViewById(res.getIdentifier("eg_new_account_bind_et_email_add", "id", context.getPackageName()));
		backBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_account_bind_email_back_btn", "id", context.getPackageName()));
		commitBtn = (Button) view.findViewById(res.getIdentifier("eg_new_account_bind_email_btn", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(backBtn);
	}

	/**
	 * Always dismisses the loading dialog first. ALREADY_BINDED gets its own message, and like
	 * every other failure it leaves the screen open for another attempt.
	 */
	private NetWorkMgr.EGNetCallBack BindEmailCallback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult r) {
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_account_binding_email_success", "string", context.getPackageName())));
				mActivity.finish();
				EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_EMAIL_SUCCESS, EGSDKMgr.getInstance().getUserInfo());
			} else if (code == EGSDKMgr.ALREADY_BINDED) {
				UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_string_already_bind", "string", context.getPackageName())));
			} else {
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	private void initListeners() {
		EGUtil.log(TAG, "initListeners...");
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mActivity.finish();
				EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL, null);
			}
		});

		commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mail = emailAddr.getText().toString().trim();
				String regex = "([\\w+-])+(\\.[\\w+-]+)*@([\\w-])+((\\.[\\w-]+)+)";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(mail);
				// Only a non-empty address that fully matches is sent. Anything else shows the
				// email hint and makes no request.
				if (!TextUtils.isEmpty(mail) && m.matches()) {
					UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
					NetWorkMgr.getInstance().doBindingEmail(mail, BindEmailCallback);
				} else {
					UiUtil.showToast(context, res.getString(res.getIdentifier("eg_new_string_email_chgpwd_tip2", "string", context.getPackageName())));
				}
			}
		});
	}
}
