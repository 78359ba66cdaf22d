/*
 * Wraps the support-library permission calls. Two helpers test a list of permissions, one explains
 * the request in a dialog and then asks from an activity, and one asks from a fragment. The answer
 * returns, tagged with the given request code, through the onRequestPermissionsResult of whichever
 * activity or fragment asked.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

	public static final String[] permissionReadPhoneState = new String[] { android.Manifest.permission.READ_PHONE_STATE };

	/** True when every permission is granted. */
	public static boolean hasSelfPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			// Stops at the first permission that is not granted. An empty list counts as all
			// granted.
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** True when the system wants an explanation shown for any of the permissions. */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
		for (String permission : permissions) {
			// Returns true as soon as one permission needs an explanation. An empty list gives
			// false.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}

	/** Explains why the permissions are needed, and asks for them when the player agrees. */
	public static void showMessageDilog(final Activity activity, String title, String message, final String[] permissions, final int requestCode) {
		// The dialog theme is looked up by name at run time. A name the package lacks gives id 0,
		// and the builder then falls back to the activity's own alert dialog theme.
		new AlertDialog.Builder(activity, activity.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", activity.getPackageName()))
				.setTitle(title).setMessage(message)
				.setPositiveButton(RUtils.getString(activity, "eg_string_user_permission_dilog_pro_onece"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request is made only when the positive button is pressed. The
						// negative button just closes the dialog, and nothing reports that choice
						// back.
						ActivityCompat.requestPermissions(activity, permissions, requestCode);
					}
				})
				.setNegativeButton(RUtils.getString(activity, "eg_string_user_permission_dilog_nag_onece"), null)
				.create().show();
	}

	/** Asks through the fragment, so the answer reaches its onRequestPermissionsResult. */
	public static void requestPermissionFragment(Fragment fragment, String[] permissions, int requestCode) {
		fragment.requestPermissions(permissions, requestCode);
	}
}
