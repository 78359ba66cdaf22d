/*
 * Last step of phone recovery. It takes a new password and its confirmation, checks them with
 * EGUtil.checkChangePwd, and sends the MD5 of the password together with the stored phone number
 * and code to NetWorkMgr.doPhoneChgPwd. The number and code come from the static fields that
 * FindPhoneNewFragment fills after the server accepts the code. A successful reply returns the
 * dialog to "Login", and any other state code is shown as a toast.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class FindPwdPhoneNewFragment extends BaseFragment {
	private static String TAG = "FindPwdPhoneNewFragment";

	/**
	 * These fields are static, so they outlive the fragment that wrote them. They stay as empty
	 * strings if this screen opens without a code check, and each later successful check
	 * overwrites them.
	 */
	public static String phoneNumber = "";
	public static String yzmNumber = "";

	private EditText newPwd;
	private EditText confirmPwd;
	private Button changeBtn;
	private ImageButton backBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = View.inflate(context, res.getIdentifier("eg_new_findpwd_phone_changepwd_fragment_layout", "layout",
				context.getPackageName()), null);

		backBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_change_password_back", "id", context.getPackageName()));
		changeBtn = (Button) view.findViewById(res.getIdentifier("eg_new_change_pwd_btn", "id", context.getPackageName()));

		newPwd = (EditText) view.findViewById(res.getIdentifier("eg_new_input_pwd_new_et", "id", context.getPackageName()));
		confirmPwd = (EditText) view.findViewById(res.getIdentifier("eg_new_input_pwd_confirm_et", "id", context.getPackageName()));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(backBtn);
	}

	private void initListeners() {
		EGUtil.log(TAG, "initListeners...");
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});

		changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String pwd = newPwd.getText().toString().trim();
				String conPwd = confirmPwd.getText().toString().trim();
				
				// A null result means the pair passes. Otherwise it is the message shown to the
				// user.
				String inputValidErr = EGUtil.checkChangePwd(context, pwd, conPwd);
				if (inputValidErr != null) {
					UiUtil.showToast(context, inputValidErr);
				} else {
					// Leading and trailing spaces are trimmed before both the check and the hash,
					// and only the hash is passed on to doPhoneChgPwd.
					String md5Pwd = EGUtil.md5(pwd);
					UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", 
							"string", context.getPackageName())));
					NetWorkMgr.getInstance().doPhoneChgPwd(md5Pwd, phoneNumber, yzmNumber, phoneCallback);
				}
			}
		});
	}
	
	private NetWorkMgr.EGNetCallBack phoneCallback = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
            // The loading dialog is dismissed before the result is examined, so it closes on both
            // success and failure.
            UiUtil.dissmissLoading(context);
            if (stateCode == 0) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Login", true);
            } else {
            	UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
            }
        }
    };

}
