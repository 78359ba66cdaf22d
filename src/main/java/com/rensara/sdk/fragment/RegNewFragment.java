/*
 * Builds the account registration screen inside the SDK dialog and runs sign-up followed straight
 * away by login. The register button goes through loginType, which makes sure the phone-state
 * permission is held and otherwise asks for it with request code 200; onRequestPermissionsResult
 * picks that code up, and both paths end in doReg. doReg checks the fields and the terms toggle,
 * then chains NetWorkMgr.doRegister into doLogin and, on success, records the account in
 * AccountMgr and updates EGSDKMgr's login state. The header tabs switch the dialog to the login
 * screens through NewMainDialogActivity.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.fbv4.FbAppEvent;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

@SuppressLint("DefaultLocale")
public class RegNewFragment extends BaseFragment {

	private static final String TAG = "RegNewFragment";

	/**
	 * Root view inflated in onCreateView; changeHeaderListeners finds the header widgets in it, so
	 * it must be set before onActivityCreated runs.
	 */
	private View view;
	private Button reg_btn;
	/**
	 * Terms-agreement toggle whose tag holds "yes" or "no"; doReg reads the tag to decide whether
	 * registration may go ahead.
	 */
	private ImageButton reg_image;
	private Button reg_service;// 用户服务
	private EditText et_username, et_pwd;

	private Activity mActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mActivity =  getActivity();
		// The layout and every widget id are looked up by name at runtime through the inherited
		// res and context, so a missing resource name is not caught at compile time.
		view = View.inflate(
				context,
				res.getIdentifier("eg_new_account_reg_fragment_layout",
						"layout", context.getPackageName()), null);
		reg_btn = (Button) view.findViewById(res.getIdentifier("eg_reg_btn_register", "id", context.getPackageName()));
		reg_service = (Button) view.findViewById(res.getIdentifier("eg_reg_btn_service_text", "id", context.getPackageName()));
		reg_image = (ImageButton) view.findViewById(res.getIdentifier("eg_reg_btn_service_image", "id",
				context.getPackageName()));
		et_username = (EditText) view.findViewById(res.getIdentifier("eg_reg_et_input_username", "id",
				context.getPackageName()));
		et_pwd = (EditText) view.findViewById(res.getIdentifier("eg_reg_et_input_pwd", "id", context.getPackageName()));
		return view;
	}




	/**
	 * doReg runs at once only when the permission in PermissionUtils.permissionReadPhoneState is
	 * already held. Otherwise the rationale dialog is shown if the system asks for one, or the
	 * permission is requested directly; both use request code 200 so that
	 * onRequestPermissionsResult can resume the flow.
	 */
	private void loginType(){
		final boolean flag = PermissionUtils.hasSelfPermissions(getContext(), PermissionUtils.permissionReadPhoneState);

		if(!flag){
			boolean showRationale = PermissionUtils.shouldShowRequestPermissionRationale(mActivity,PermissionUtils.permissionReadPhoneState);
			if(showRationale){
				PermissionUtils.showMessageDilog(mActivity,getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips","string",mActivity.getPackageName())),
						getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips_content","string",mActivity.getPackageName())), PermissionUtils.permissionReadPhoneState, 200);

			}else{
				PermissionUtils.requestPermissionFragment(this, PermissionUtils.permissionReadPhoneState, 200);
			}
		}else{
			doReg();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 200 is handled here: a grant in the first slot resumes registration, while a
		// refusal or an empty result shows the rationale dialog again. Other codes go to the base
		// class.
		switch (requestCode) {
			case 200:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					doReg();
				}else{
					PermissionUtils.showMessageDilog(mActivity,getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips","string",mActivity.getPackageName())),
							getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips_content","string",mActivity.getPackageName())), PermissionUtils.permissionReadPhoneState, 200);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}




	private void initDatas() {
		String random = String.format("%06d", (int) (Math.random() * 10000000));
		String regName = "eg" + random;
		et_username.setText(regName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Listeners are attached here rather than in onCreateView because both methods use view,
		// which the lifecycle has already filled by this point.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi") private void initListeners(){
		Log.i(TAG, TAG + "----> initListeners");
		// Auto-login stays off during registration and is switched back on only after a successful
		// register-and-login in doReg.
		EGSDKMgr.getInstance().setAutoLogin(false);
		final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb", "drawable", context.getPackageName()));
		final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb", "drawable", context.getPackageName()));
		reg_image.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("NewApi") public void onClick(View arg0) {
				// A tag that was never set falls into the else branch, so the first tap marks the
				// box as agreed.
				String tag = (String) reg_image.getTag();
				if("yes".equals(tag)){
					reg_image.setTag("no");
					reg_image.setBackground(unSelected);
				}else {
					reg_image.setTag("yes");
					reg_image.setBackground(selected);
				}
			}
		});
		reg_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, TAG + "----> open DisclaimersNewActivity.class");
				Intent intent = new Intent(context, DisclaimersNewActivity.class);
				context.startActivity(intent);
			}
		});
		reg_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginType();
			}
		});
	}

	/**
	 * Input is trimmed, then EGUtil.checkRegisterPwd returns an error message or null; a message
	 * is shown and nothing is sent. Only an explicit "no" tag blocks the request, so a null tag
	 * counts as agreed. The password is hashed once with EGUtil.md5, and that hash goes to both
	 * doRegister and doLogin.
	 */
	private void doReg() {
		EGSDKMgr.getInstance().setAutoLogin(false);
		final String username = et_username.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();

		String inputValidErr = EGUtil.checkRegisterPwd(context, username, pwd);
		if (null != inputValidErr) {
			UiUtil.showToast(context, inputValidErr);
		} else {
			String tag = (String) reg_image.getTag();
			if ("no".equals(tag)) {
				UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint", "string", context.getPackageName()));
			} else {
				// The loading overlay opened here is closed on every network outcome: in the login
				// callback, or in the else branch when registration itself fails.
				UiUtil.showLoading(
						context,
						res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
				final String md5Pwd = EGUtil.md5(pwd);
				NetWorkMgr.getInstance().doRegister(username, md5Pwd, new EGSDK.LoginCallback(){
					@Override
					public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
						EGUtil.log(TAG, "doRegister:code=" + code);
						if(code == 0){
							// A successful register (code 0) is followed by doLogin with the same
							// name, the md5 hash, a second hash md5(pwd + username) and type "0".
							NetWorkMgr.getInstance().doLogin(username, md5Pwd, EGUtil.md5(pwd + username), "0", new EGSDK.LoginCallback(){
								@Override
								public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
									UiUtil.dissmissLoading(context);
									if (0 != code) {
										UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
									} else {
										context.finish();
										// The constructor order puts md5(pwd + username) into
										// old_pwd and md5Pwd into new_pwd; addDefault moves this
										// entry to the front of the saved list.
										AccountMgr.Account acc = new AccountMgr.Account(username, EGUtil.md5(pwd + username), md5Pwd, "0");
										AccountMgr.getInstance().addDefault(acc);
										// Writing "nofirst" here makes the header's left tab open
										// "Login" rather than "Loginentry" from now on.
										EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
										EGSDKMgr.getInstance().setAutoLogin(true);
										EGSDKMgr.getInstance().setLastLoginType(0);
										EGSDKMgr.getInstance().notifyLoginDone(code,userInfo);
										//追加FB数据采集
										FbAppEvent.logRegEventWithParams(context, "EGAccount");
										//追加Firebase数据采集
										FirebaseEvent.getInstance().firelogRegEventByAcc();
									}
								}
							});
						} else {
							UiUtil.dissmissLoading(context);
							// A failed registration leaves auto-login off and shows the message
							// that StateCodeUtil maps from the code.
							EGSDKMgr.getInstance().setAutoLogin(false);
							UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
						}
					}

				});

			}
		}
	}

	/**
	 * The left tab leaves for a login screen and the right tab reloads registration; each click
	 * restyles both tabs so that only one looks selected.
	 */
	@SuppressLint("NewApi") private void changeHeaderListeners(){
		final LinearLayout left_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id", context.getPackageName()));
		final ImageView left_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id", context.getPackageName()));
		final TextView left_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id", context.getPackageName()));

		final LinearLayout right_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
		final ImageView right_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image", "id", context.getPackageName()));
		final TextView right_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id", context.getPackageName()));

		final Drawable drawable_blue = res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
		final Drawable drawable_write = res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));

		final int selected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", context.getPackageName()));
		final int unSelected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", context.getPackageName()));

		final Drawable bg_selected = res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));

		left_ll.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				left_ll.setBackground(bg_selected);
				left_image.setBackground(drawable_write);
				left_tv.setTextColor(selected);
				right_ll.setBackground(null);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);
				String eg_sdk_isfirst = EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST);
				// The first-run flag chooses which login screen opens, and a successful
				// registration in doReg sets it to "nofirst".
				if(eg_sdk_isfirst.equals("nofirst")){
					NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				}else{
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}
			}
		});
		right_ll.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				right_ll.setBackground(bg_selected);
				right_image.setBackground(drawable_write);
				right_tv.setTextColor(selected);
				left_ll.setBackground(null);
				left_image.setBackground(drawable_blue);
				left_tv.setTextColor(unSelected);
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});

		// The right, registration tab starts out selected, to match the screen being shown.
		right_ll.setBackground(bg_selected);
		right_image.setBackground(drawable_write);
		right_tv.setTextColor(selected);
		left_ll.setBackground(null);
		left_image.setBackground(drawable_blue);
		left_tv.setTextColor(unSelected);
	}
}
