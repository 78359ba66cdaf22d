/*
 * Shows short toasts, one shared loading dialog and an alert that closes its activity, resolving
 * styles, layouts, ids and strings by name at runtime. Toasts and the loading dialog are posted to
 * the activity's UI thread. showLoading and dissmissLoading share one static dialog field.
 */
package com.rensara.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

public class UiUtil {

	/**
	 * The resource is resolved on the caller's thread, and only the toast itself is posted. A null
	 * activity is ignored without error.
	 */
	public static void showToast(final Activity context, int resId) {
		if (null != context) {
			String info = context.getResources().getString(resId);
			showToast(context, info);
		}
	}

	public static void showToast(final Activity context, final String info) {
		if (null != context) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Holds only the most recently shown loading dialog. showLoading replaces the reference
	 * without dismissing an earlier dialog, so dissmissLoading closes only the latest one.
	 */
	private static Dialog mDialog;

	public static void showLoading(final Activity mActivity, final String dialogString, final boolean cancelable) {
		// A null, finishing or destroyed activity returns early, so no dialog is created for it.
		if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
			return;
		} else {
			// 必须在主线程
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDialog = new Dialog(mActivity, mActivity.getResources().getIdentifier("EGThemeDialog", "style", mActivity.getPackageName()));
					mDialog.setContentView(mActivity.getResources().getIdentifier("eg_progress_dialog", "layout", mActivity.getPackageName()));
					TextView tv = (TextView) mDialog.findViewById(mActivity.getResources().getIdentifier("eg_progress_text", "id", mActivity.getPackageName()));
					tv.setText(dialogString);
					tv.setTextColor(Color.WHITE);
					mDialog.setCancelable(cancelable);
					mDialog.show();

				}
			});
		}
	}

	/**
	 * Defaults to a cancelable dialog.
	 */
	public static void showLoading(final Activity mActivity, final String dialogString) {
		if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
			return;
		} else {
			showLoading(mActivity, dialogString, true);
		}
	}

	public static void dissmissLoading(final Activity mActivity) {
		if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
			return;
		} else {
			// The dialog is checked on the UI thread, after a showLoading posted before this call
			// has made it; a dismiss posted before this one may already have cleared the field.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			});
		}
	}

	/**
	 * Unlike the other methods, this builds and shows the dialog on the calling thread, so it must
	 * be called from the main thread. The theme and the "mol_pay_yes" button text are looked up by
	 * name.
	 */
	public static void showAlertDialog(final Activity activity, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity,  activity.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", activity.getPackageName()));
		dialog.setMessage(message).setPositiveButton(activity.getResources().getString(activity.getResources().getIdentifier("mol_pay_yes", "string", activity.getPackageName())), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Tapping the positive button closes the dialog and then finishes the activity
				// that showed it.
				activity.finish();
			}
		}).create().show();
	}
}
