/*
 * Hosts the SDK's login, account and payment pages as fragments inside one fixed-size activity
 * locked to landscape. The Action extra of the launching Intent picks a page:
 * createFragmentForDialog maps the string to a FragmentFactory index, and switchDialog shows that
 * page and can push it onto a stack that goBack pops. A static mInstance lets other code reach the
 * live activity. Fb and Gp are pointed at this activity on create and back at the SDK context on
 * destroy, and activity results and start/stop events are forwarded to them.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.third.fbv4.Gp;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.utils.EGUtil;

import java.util.Stack;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NewMainDialogActivity extends FragmentActivity {
	protected static final String TAG = "NewMainLoginActivity";
	private FragmentManager fragmentManager;
	/**
	 * The fragment shown now; updateAllFragment replaces it, and switchDialog pushes it when
	 * whereIndex is above 1.
	 */
	private BaseFragment mLastFrag;
	/**
	 * Static handle for getInstance; onDestroy clears it only if it still points at this instance,
	 * so a newer activity stays reachable.
	 */
	private static NewMainDialogActivity mInstance;
	/**
	 * Back stack of pages for goBack; set to null in onDestroy.
	 */
	private Stack<BaseFragment> stack = null;

	public static NewMainDialogActivity getInstance() {
		return mInstance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		// Touches outside the dialog do not close it.
		setFinishOnTouchOutside(false);
		setContentView(getResources().getIdentifier("eg_new_account_fragment_layout", "layout", getPackageName()));
		mInstance = this;
		stack = new Stack<BaseFragment>();
		fragmentManager = getSupportFragmentManager();
		// Must follow setContentView, since it looks up the container view to resize it.
		changeDialogSize();

		Fb.getInstance().setActivity(NewMainDialogActivity.this);
		Gp.getInstance().setActivity(NewMainDialogActivity.this);
		Gp.getInstance().init(this);
		//firebase事件打点。
		FirebaseEvent.getInstance().initFirebase(mInstance);
		// When the activity is recreated from saved state, the FragmentManager restores the
		// fragments itself, so the Intent is parsed only on first creation.
		if (savedInstanceState == null) {
			parseIntent(getIntent());
		}

	}

	private void parseIntent(Intent intent) {
		String action = intent.getStringExtra("Action");
		createFragmentForDialog(action);
	}

	public void goBack() {
		// Needs at least two entries: it pops the current page and shows the new top. With one or
		// zero entries nothing happens; for example, a page opened with whereIndex 0 never enters
		// the stack.
		if (stack.size() >= 2) {
			stack.pop();
			BaseFragment basefragment = stack.peek();
			updateAllFragment(basefragment);
		}
	}

	
	//手机按下返回键，造成的取消回调。
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports the cancel to EGSDKImpl after the default back handling has run.
		EGSDKImpl.getInstance().setUserCancelCallback();
	}

	/***
	 * 切换不同的Dialog
	 * 
	 * @param index
	 *            : 用于标记dialog，交给 FragmentFactory 创建对应页面
	 * 
	 * @param whereIndex
	 *            : 用于标记是否需要回退 0: 不回退 1: 回退（此处 push 新界面）
	 *            >1 :回退（此处 push 上层界面和新界面）
	 */
	public void switchDialog(int index, int whereIndex) {
		// Example: ForgetPwd calls switchDialog(1101, 2), which pushes the page showing now and
		// then the new page, so goBack later pops 1101 and returns to the earlier page. With
		// whereIndex 1 only the new page is pushed; with 0 the stack is left untouched.
		BaseFragment fragment = FragmentFactory.createNewFragment(index);
		if (whereIndex > 1) {
			stack.add(mLastFrag);
		}
		if (whereIndex > 0) {
			stack.add(fragment);
		}
		// The new page is shown in every case, even when nothing was pushed.
		updateAllFragment(fragment);
	}

	public void createFragmentForDialog(String action) {
		EGUtil.log(TAG, TAG + "--------->" + action);
		// Without an Action extra nothing is shown, and the dialog stays empty.
		if (action == null) {
			return;
		}
		// Matching is exact and case-sensitive; an unknown action shows nothing.
		if (action != null && action.contentEquals("Loginentry")) {
			switchDialog(101, 0);
		} else if (action.contentEquals("Login")) {
			switchDialog(102, 0);
		} else if (action.contentEquals("Reg")) {
			switchDialog(103, 0);
		} else if (action.equals("ForgetPwd")) { // 忘记密码
			switchDialog(1101, 2);
		} else if (action.equals("Phone")) {
			switchDialog(1102, 1);
		} else if (action.equals("Email")) {
			switchDialog(1103, 2);
		} else if (action.equals("PhoneChangePwd")) { // 手机重置密码界面
			switchDialog(1104, 1);
		} else if (action.equals("GooglePay")) { // 支付界面
			// Only the payment page swaps in the payment background before it is shown.
			changePaymentDialogHeader();
			switchDialog(2101, 0);
		} else if (action.equals("EGPointEnoughPay")) {
			switchDialog(2102, 0);  //EG点充足
		} else if (action.equals("BandingSuccess")) {
			switchDialog(2103, 0);  //绑定成功
		} else if (action.equals("Recharge")) {
			switchDialog(2104, 0);  //充值
		}else if(action.equals("Banding")){
			switchDialog(2105, 0);  //绑定
		}else if(action.equals("BindAccount")){                                 //绑定账号
			switchDialog(2106,0);
		}else if(action.equals("BindEmail")){
			switchDialog(2107,0);
		}
	}

	private void changePaymentDialogHeader() {
		Drawable drawable = getResources().getDrawable(getResources().getIdentifier("eg_new_pay_bg", "drawable", getPackageName()));
		LinearLayout ll = (LinearLayout) findViewById(getResources().getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
		ll.setBackground(drawable);
	}

	private void updateAllFragment(BaseFragment fragment) {
		// Removes the previous fragment and replaces the frame's content in one transaction.
		// commitAllowingStateLoss lets this run even after state is saved, but the change can then
		// be lost if the activity is restored.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (mLastFrag != null) {
			transaction.remove(mLastFrag);
		}
		this.mLastFrag = fragment;
		if (mLastFrag != null) {
			transaction.replace(getResources().getIdentifier("eg_new_account_login_frame", "id", getPackageName()), fragment);
		}
		transaction.commitAllowingStateLoss();
	}

	private void changeDialogSize() {
		LinearLayout ll = (LinearLayout) findViewById(getResources().getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
		EGUtil.log(TAG, TAG + "--------->changeDialogSize");
		// The cast assumes the container's parent is a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		float density = getDensity();
		// A fixed 418 x 294 dp box converted to pixels with rounding: at density 2.0 the height is
		// 294*2+0.5 = 588.5, truncated to 588, and the width is 836 px.
		lp.height = (int) (294 * density + 0.5f);
		lp.width = (int) (418 * density + 0.5f);
		ll.setLayoutParams(lp);
	}

	private float getDensity() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	// 把回调结果转给 Facebook 和 Google 处理。
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to Fb and Gp as well as to the default handling.
		super.onActivityResult(requestCode, resultCode, data);
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
		Gp.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		if (stack != null) {
			stack = null;
		}
		// Points Fb and Gp back at the SDK's context instead of this finishing activity.
		Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
		Gp.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Gp's start and stop calls mirror this activity's own lifecycle.
		Gp.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Gp.getInstance().onStop();
	}
	
	public void createFragmentForDialog(String action,boolean flag){
		//清除栈
		if(flag){
			stack.clear();
		}
		createFragmentForDialog(action);
	}
}
