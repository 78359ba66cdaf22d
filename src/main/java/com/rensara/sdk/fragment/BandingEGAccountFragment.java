/*
 * Collects an account name and password, checks them and the agreement toggle, and registers a
 * binding over the network. On success it logs in with the same credentials. onCreateView looks up
 * every view by resource name, and the listeners are attached only later in onActivityCreated, so
 * that order must hold. The account and pwd fields are written by the bind click and read later by
 * the network callback. That callback turns a successful login into a stored default account,
 * auto-login settings, a bind notification and analytics events. Closing the screen reports a
 * cancelled bind.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.fbv4.FbAppEvent;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

@SuppressLint("NewApi")
public class BandingEGAccountFragment extends BaseFragment {

	private static String TAG = BandingEGAccountFragment.class.getSimpleName();
	private ImageView closeBtn;
	private ImageView selectIb;
	private Button serviceBtn;
	private Button bandingBtn;
	private EditText pwdEt;
	private EditText accountEt;
	/**
	 * Set from the input fields on each bind click and read later by callback when the server
	 * replies, so they hold the credentials of the latest click.
	 */
	private String account;
	private String pwd;
	private View view;
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		// Views are resolved by name through getIdentifier. The res and context fields come from
		// BaseFragment.onCreate, which runs before this method.
		view = View.inflate(context, res.getIdentifier("eg_new_account_banding_eg_fragment_layout", "layout", context.getPackageName()), null);
		bandingBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_or_banding_btn", "id", context.getPackageName()));
		serviceBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_service_btn", "id", context.getPackageName()));
		selectIb = (ImageView) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_select_ib", "id", context.getPackageName()));
		pwdEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_input_pwd_et", "id", context.getPackageName()));
		accountEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_account_et", "id", context.getPackageName()));
		closeBtn = (ImageView) view.findViewById(res.getIdentifier("eg_new_bind_eg_close_btn", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
	}

	/**
	 * Handles the reply to doBindingRegister. A zero code chains a login with the same account and
	 * hashes, and the loading dialog stays up until that login answers. Any other code dismisses
	 * the loading dialog and shows the message mapped from the code.
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			if (code == 0) {
				NetWorkMgr.getInstance().doLogin(account, EGUtil.md5(pwd), EGUtil.md5(pwd + account), "0", new EGSDK.LoginCallback() {
					@Override
					public void onLoginResult(int code, EGSDK.UserInfo ui) {

						UiUtil.dissmissLoading(context);
						if (code != 0) {
							UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
						} else {
							// Stores the new account as the default, using hashes built from the
							// same account and pwd values sent in the login request. It also marks
							// the SDK as no longer on its first run.
							AccountMgr.Account acc = new AccountMgr.Account(account, EGUtil.md5(pwd + account), EGUtil.md5(pwd), "0");
							AccountMgr.getInstance().addDefault(acc);
							EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");

							EGSDKMgr.getInstance().setAutoLogin(true);
							EGSDKMgr.getInstance().setLastLoginType(0);

              // The hosting activity is finished before the bind result is reported, with the zero
              // code and the user info the login returned.
              context.finish();
              EGSDKMgr.getInstance().notifyBindFinalResult(code, ui);
              UiUtil.showToast(context,context.getResources().getString(context.getResources().getIdentifier("eg_new_pay_banding_header","string",context.getPackageName())));
              FbAppEvent.logRegEventWithParams(context, "EGAccount");
              FirebaseEvent.getInstance().firelogRegEventByAcc();
            }
          }
        });
      } else {
        UiUtil.dissmissLoading(context);
        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
      }
    }
  };


  private void initListeners() {
    EGUtil.log(TAG, "initListeners...");

    bandingBtn.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        pwd = pwdEt.getText().toString();
        account = accountEt.getText().toString();

        // A non-null string from checkRegisterPwd is the validation message to show; null means
        // the pair passed.
        String inputValidErr = EGUtil.checkRegisterPwd(context, account, pwd);
        if (inputValidErr != null) {
          UiUtil.showToast(context, inputValidErr);
          return;
        }

        // The agreement state lives in the toggle's tag. Only an explicit "no" blocks the request,
        // so an untagged toggle lets it through.
        String whetherToAgreeServiceProtocol = (String) selectIb.getTag();
        if ("no".equals(whetherToAgreeServiceProtocol)) {
          UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint", "string", context.getPackageName()));
          return;
        }

        UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));

        // Only md5(pwd) is sent here. The plain pwd stays in its field for the login that callback
        // performs afterwards.
        NetWorkMgr.getInstance().doBindingRegister(account, EGUtil.md5(pwd), callback);

      }
    });

    final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb", "drawable", context.getPackageName()));
    final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb", "drawable", context.getPackageName()));

    selectIb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flips the tag between "yes" and "no" and swaps the background to match. A missing tag
        // takes the else branch and becomes "yes".
        String whetherToAgreeServiceProtocol = (String) selectIb.getTag();
        if ("yes".equals(whetherToAgreeServiceProtocol)) {
          selectIb.setTag("no");
          selectIb.setBackground(unSelected);
        } else {
          selectIb.setTag("yes");
          selectIb.setBackground(selected);
        }
      }
    });

    serviceBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, DisclaimersNewActivity.class);
        context.startActivity(intent);
      }
    });

    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Finishes the activity and reports CODE_BIND_CANCEL with no user info.
        mActivity.finish();
        EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL, null);
      }
    });
  }
}
