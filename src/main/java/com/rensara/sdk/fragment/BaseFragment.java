/*
 * Base for these fragments. It caches the hosting activity and its resources in onCreate, so
 * subclasses can inflate layouts and look up resources by name in onCreateView, which runs later.
 * It also provides a locale-dependent back-button image and a shared login callback. That callback
 * finishes the screen on success and falls back to a fresh login on failure.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.third.fbv4.Gp;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

	private static String TAG = BaseFragment.class.getSimpleName();

	protected Activity context;
	protected Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EGUtil.log(TAG, "--->onCreate");
		// Subclasses rely on context and res being set here before any of their own lifecycle
		// methods read them.
		context = this.getActivity();
		res = context.getResources();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EGUtil.log(TAG, "--->onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EGUtil.log(TAG, "--->onActivityCreated");
	}

	public void setBackImage(ImageButton button) {

		// Only the button's background changes, and only when the language string from getLanguage
		// is not zh-CN in any letter case.
		Drawable backImage = res.getDrawable(res.getIdentifier("eg_new_findpwd_back_bg_english", "drawable", context.getPackageName()));
		String language = EGUtil.getLanguage(context);
		// The default background is kept for simplified Chinese
		if (!language.equalsIgnoreCase("zh-CN")) {

			button.setBackground(backImage);

		}

	}

	/**
	 * On success it saves the not-first-run flag, enables auto-login, revokes Gp access when the
	 * last login type is 4, finishes the activity and passes the result to onUiLoginDone. On
	 * failure it disables auto-login, restarts login through EGSDKImpl, and shows the code's
	 * message only while the fragment is still attached.
	 */
	public EGSDK.LoginCallback mFastLoginCallback = new EGSDK.LoginCallback() {

		@Override
		public void onLoginResult(int code, EGSDK.UserInfo ui) {
			EGUtil.log(TAG, TAG + "loginInUI:code=" + code);

			UiUtil.dissmissLoading(context);
			if (code == 0) {
				EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
				EGSDKMgr.getInstance().setAutoLogin(true);
				if (EGSDKMgr.getInstance().getLastLoginType() == 4) {
					Gp.getInstance().revokeAccess();
				}
				context.finish();
				EGSDKMgr.getInstance().onUiLoginDone(code, ui);

			} else {
				EGSDKMgr.getInstance().setAutoLogin(false);
				EGSDKImpl.getInstance().login();
				if (getActivity() != null)
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(getActivity(), code));
			}

		}

	};

}
