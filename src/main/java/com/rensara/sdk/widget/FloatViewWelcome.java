/*
 * Shows a welcome banner at the top of the screen after login, then removes it on its own.
 * showWelcome chooses a window type by API level, welcomePermission waits 500 ms on the main
 * looper, and doShowWelcome replaces any current banner, fills in the user's name, plays the in
 * animation and schedules the exit. The static mFloatViewWelcome holds the banner now attached.
 * exit, the switch button, the timers and a newer banner each detach that banner and clear the
 * field, and the timers act only if it still holds the banner they were created for.
 */
package com.rensara.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;

@SuppressLint("NewApi")
public class FloatViewWelcome {
	private WindowManager wm;
	/**
	 * One LayoutParams shared by every banner, with all fields used for display reset at the start
	 * of each attach.
	 */
	private static WindowManager.LayoutParams wmParams;
	public View mView;
	
	private Animation mInAnim;
	private Animation mOutAnim;
	
	/**
	 * These record the arguments of the latest showWelcome call.
	 */
	public static Activity mActivity;
	public static EGSDK.UserInfo mInfo;
	
	/**
	 * The banner currently attached, or null when none is showing.
	 */
	private static FloatViewWelcome mFloatViewWelcome;
	
	static {
		wmParams = new WindowManager.LayoutParams();
	}
	
	public FloatViewWelcome() {
		
	}
		
	public static void showWelcome(final Activity activity, final EGSDK.UserInfo info) {
		mActivity = activity;
		mInfo = info;

		// Below API 20 (KITKAT_WATCH) the window uses TYPE_PHONE; from API 20 up it uses
		// TYPE_TOAST, and from API 26 (O), which refuses toast windows to apps, a window of the
		// activity itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			welcomePermission(mActivity,  mInfo, WindowManager.LayoutParams.TYPE_PHONE);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			welcomePermission(mActivity, mInfo, WindowManager.LayoutParams.TYPE_TOAST);
		} else {
			welcomePermission(mActivity, mInfo, WindowManager.LayoutParams.TYPE_APPLICATION);
		}
	}

	public static void welcomePermission(final Activity activity, final EGSDK.UserInfo info, final int type) {
		// The work is posted to the activity's main looper, so the window is added on the UI
		// thread after the 500 ms delay even if this is called from another thread.
		Handler handle = new Handler(activity.getMainLooper());
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				doShowWelcome(activity, info, type);
			}
		}, 500);
	}
	
	
	public static void doShowWelcome(final Context context, final EGSDK.UserInfo info, final int type) {
		
		// Detaching the earlier banner first means the field never points to a window that is no
		// longer tracked.
		if (mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}
		
		mFloatViewWelcome = new FloatViewWelcome();
		mFloatViewWelcome.attach(context, type);
		// Captured so the delayed runnables can tell whether this banner is still the current one.
		final FloatViewWelcome welcome = mFloatViewWelcome;
		
		// Uses the account if present, otherwise the third-party nickname, otherwise the guest
		// string resource. For example, a null account with nickname "player1" gives "player1,"
		// followed by the welcome string.
		String account = (info.account != null ? info.account : (info.thirdNickName != null ? info.thirdNickName : context.getString(context.getResources().getIdentifier("eg_string_user_guest", "string", context.getPackageName()))));
		String text = account + "," + context.getResources().getString(context.getResources().getIdentifier("eg_string_welcome_new", "string", context.getPackageName()));
		
		TextView tv = (TextView) mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome_text", "id", context.getPackageName()));
		
		tv.setText(text);
		
		View v = mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
		Animation anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("eg_user_welcome_in", "anim", context.getPackageName()));
		v.startAnimation(anim);
		mFloatViewWelcome.mInAnim = anim;
		
		Button btn = (Button) mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome_switch_btn", "id", context.getPackageName()));
		// The banner is removed before the account switch starts, so it does not stay over the
		// switch flow.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFloatViewWelcome != null) {
					mFloatViewWelcome.detach();
					mFloatViewWelcome = null;
				}
				EGSDKImpl.getInstance().switchAccount();
			}
		});
		
		final Handler handler = new Handler(context.getMainLooper());
		// The out animation starts 3000 ms after attach, and the window is removed 500 ms later.
		// The checks skip both steps if exit, the switch button or a newer banner already removed
		// this banner.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mFloatViewWelcome == welcome) {
					
					View v = mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
					Animation anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("eg_user_welcome_out", "anim", context.getPackageName()));
					v.startAnimation(anim);
					mFloatViewWelcome.mOutAnim = anim;
					
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mFloatViewWelcome == welcome) {
								mFloatViewWelcome.detach();
								mFloatViewWelcome = null;
							}
						}
					}, 500);
				}
			}
		}, 3000);
	}

	public static void exit() {
		if (mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}
	}

	public View findViewById(int id) {
		return mView.findViewById(id);
	}
		
	/**
	 * Uses the given context's window manager for TYPE_APPLICATION and the application context's
	 * for the other types, then adds the inflated layout as a wrap-content window centred at the
	 * top.
	 */
	public void attach(Context context, int type)
	{
		// 取得窗体：应用窗口要用活动自己的窗体和它的 token
        wm = (WindowManager) (type == WindowManager.LayoutParams.TYPE_APPLICATION ? context : context.getApplicationContext()).getSystemService(Context.WINDOW_SERVICE);
        wmParams.token = null;
            
        // 窗口属性    
        // 类型    
        wmParams.type = type; 
        // 设置flag    
        wmParams.format = PixelFormat.RGBA_8888;
		// Because the window is not focusable and not touch-modal, keys stay with the activity and
		// touches outside the banner reach the windows behind it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            
        // 得到容器，通过这个inflater来获得悬浮窗控件    
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
            
        // 获取浮动窗口视图所在布局    
        mView = inflater.inflate(context.getResources().getIdentifier("eg_user_welcome", "layout", context.getPackageName()), null);

		wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wmParams.x = 0;
		wmParams.y = 0;

        // 设置悬浮窗口长宽数据    
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            
        // 添加悬浮窗口视图    
        wm.addView(mView, wmParams);
	}
	
	/**
	 * Cancels any running animations before removing the view. It needs a prior successful attach,
	 * and callers clear mFloatViewWelcome right after, so each banner is detached once.
	 */
	public void detach() {
		if (mInAnim != null) {
			mInAnim.cancel();
		}
		if (mOutAnim != null) {
			mOutAnim.cancel();
		}
		wm.removeView(mView);
	}
}
