/*
 * Shows the first login screen of the dialog: account login, fast device login, and Facebook and
 * Google buttons in a panel that can be folded away. It also has header tabs that switch between
 * login and registration. Every login button stores its choice in loginType and calls loginType().
 * That method checks the phone-state permission in PermissionUtils.permissionReadPhoneState. If
 * the permission is granted, the chosen login runs at once. If not, a dialog asks for the
 * permission with request code 200, and onRequestPermissionsResult resumes the same login once it
 * is granted. The fast, Facebook and Google logins record the login type in EGSDKMgr and share
 * mFastLoginCallback.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

public class LoginEntryNewFragment extends BaseFragment {
    private static String TAG = LoginEntryNewFragment.class.getSimpleName();
    private View view;
    private Button egLogin;
    private Button fastLogin;
    private ImageButton facebookLogin;
    private LinearLayout controlfb;
    private ImageButton controlImage;
    private ImageButton googleLogin;
    private ImageButton entry_back;
    /**
     * Remembers which login button was tapped, so the login can resume after the permission result
     * arrives. Any value other than "fast", "fb" or "gp" falls through to egLogin.
     */
    private String loginType="eg";

    /**
     * Static, so it is shared by all instances for the life of the process. It stays true until
     * the positive button of showMessageDilog2 has been pressed once. Until then, a missing
     * permission always shows this fragment's own dialog.
     */
    private static boolean fragShow = true;
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, res.getIdentifier("eg_new_account_first_login_fragment_layout", "layout", context.getPackageName()), null);
        egLogin = (Button) view.findViewById(res.getIdentifier("eg_new_login_entry_eglogin", "id", context.getPackageName()));
        fastLogin = (Button) view.findViewById(res.getIdentifier("eg_new_login_entry_firstlogin", "id", context.getPackageName()));
        controlfb = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll", "id", context.getPackageName()));
        facebookLogin = (ImageButton) view.findViewById(res.getIdentifier("eg_new_login_entry_facebook", "id", context.getPackageName()));
        controlImage = (ImageButton) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll_image", "id", context.getPackageName()));
        entry_back = (ImageButton) view.findViewById(res.getIdentifier("eg_new_login_entry_back", "id", context.getPackageName()));
        googleLogin = (ImageButton) view.findViewById(RUtils.getViewId(context, "eg_new_login_entry_google"));
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 200 is the code passed to requestPermissions through showMessageDilog2; any other
            // code goes to the superclass.
            case 200:
                // Only the first result is checked. If it is granted, the same dispatch as in
                // loginType() runs, using the remembered button.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if("fast".equals(loginType)){
                        fastLogin();
                    }else if("fb".equals(loginType)){
                        fbLogin();
                    }else if("gp".equals(loginType)){
                        gpLogin();
                    }else{
                        egLogin();
                    }
                } else {
                    Log.i(TAG, "deny...");
                    // On denial the explanation dialog is shown again, so the user can ask once
                    // more or decline with the negative button.
                    showMessageDilog2(mActivity, getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips", "string", mActivity.getPackageName())), getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips_content", "string", mActivity.getPackageName())), PermissionUtils.permissionReadPhoneState, 200);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Gate shared by all login buttons. Without the permission, the choice of dialog depends on
     * fragShow and on the system rationale flag. For example, after one request was made through
     * this fragment's dialog (fragShow false) and the system reports no rationale,
     * PermissionUtils.showMessageDilog is used instead.
     */
    private void loginType() {
        boolean flag = PermissionUtils.hasSelfPermissions(getContext(), PermissionUtils.permissionReadPhoneState);
        if (!flag) {
            boolean showRationale = PermissionUtils.shouldShowRequestPermissionRationale(mActivity, PermissionUtils.permissionReadPhoneState);
            if (showRationale || fragShow) {
                showMessageDilog2(mActivity, RUtils.getString(mActivity, "eg_string_user_permission_tips"), RUtils.getString(mActivity, "eg_string_user_permission_tips_content"), PermissionUtils.permissionReadPhoneState, 200);
            } else {
                PermissionUtils.showMessageDilog(mActivity, RUtils.getString(mActivity, "eg_string_user_permission_tips"), RUtils.getString(mActivity, "eg_string_user_permission_tips_content"), PermissionUtils.permissionReadPhoneState, 200);
            }
        } else {
            if("fast".equals(loginType)){
                fastLogin();
            }else if("fb".equals(loginType)){
                fbLogin();
            }else if("gp".equals(loginType)){
                gpLogin();
            }else {
                egLogin();
            }
        }
    }

    /**
     * Each network login records its type through setLastLoginType before starting the request.
     * Only fastLogin shows a loading indicator here.
     */
    private void gpLogin() {
        EGSDKMgr.getInstance().setLastLoginType(4);
        NetWorkMgr.getInstance().loginFastGoogle(mFastLoginCallback);
    }

    private void fbLogin() {
        EGSDKMgr.getInstance().setLastLoginType(2);
        NetWorkMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
    }

    private void fastLogin() {
        EGSDKMgr.getInstance().setLastLoginType(1);
        UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
        NetWorkMgr.getInstance().loginFastDeviceInternal(mFastLoginCallback);
    }

    /**
     * Account login makes no network call here; it opens the "Login" screen of the dialog.
     */
    private void egLogin() {
        NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initListeners();
        super.onActivityCreated(savedInstanceState);
        changeHeaderListeners();
    }

    @SuppressLint("NewApi")
    private void initListeners() {
        EGUtil.log(TAG, TAG + "--------->initListeners");
        // Turns off auto-login whenever this entry screen is shown.
        EGSDKMgr.getInstance().setAutoLogin(false);
        Drawable other_loginnone = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_none", "drawable", context.getPackageName()));
        Drawable other_loginshow = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_other", "drawable", context.getPackageName()));
        egLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "---- egLogin");
                loginType = "eg";
                loginType();
            }
        });
        fastLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- fastLogin");
                loginType = "fast";
                loginType();
            }
        });
        controlfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- controlfb");
                // The fold state lives in the view's tag. "no" opens the panel: the tag becomes
                // "yes", the Facebook and Google buttons appear, and the icon becomes
                // other_loginnone. Any other tag, including none at all, closes the panel and sets
                // "no".
                String tag = (String) controlfb.getTag();
                if ("no".equals(tag)) {
                    controlfb.setTag("yes");
                    controlImage.setBackground(other_loginnone);
                    facebookLogin.setVisibility(View.VISIBLE);
                    googleLogin.setVisibility(View.VISIBLE);
                } else {
                    controlfb.setTag("no");
                    controlImage.setBackground(other_loginshow);
                    facebookLogin.setVisibility(View.GONE);
                    googleLogin.setVisibility(View.GONE);
                }
            }
        });
        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- facebookLogin");
                loginType = "fb";
                loginType();
            }
        });
        googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = "gp";
                loginType();
            }
        });
    }


    @SuppressLint("NewApi")
    private void changeHeaderListeners() {
        // The header is part of the inflated layout, so its views are looked up in this fragment's
        // view.
        LinearLayout left_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id", context.getPackageName()));
        ImageView left_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id", context.getPackageName()));
        TextView left_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id", context.getPackageName()));

        LinearLayout right_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
        ImageView right_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image", "id", context.getPackageName()));
        TextView right_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id", context.getPackageName()));

        final Drawable drawable_blue = res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
        final Drawable drawable_write = res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));

        final int selected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", context.getPackageName()));
        final int unSelected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", context.getPackageName()));

        final Drawable bg_selected = res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));

        // The left tab highlights itself and resets the right tab. It opens "Login" when the
        // EG_SDK_ISFIRST preference equals "nofirst", and "Loginentry" otherwise.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left_ll.setBackground(bg_selected);
                left_image.setBackground(drawable_write);
                left_tv.setTextColor(selected);

                right_ll.setBackground(null);
                right_image.setBackground(drawable_blue);
                right_tv.setTextColor(unSelected);

                if (EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST).equals("nofirst")) {
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
                } else {
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
                }
            }
        });
        // The right tab mirrors the left one, with the styling swapped, and always opens "Reg".
        right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right_ll.setBackground(bg_selected);
                right_image.setBackground(drawable_write);
                right_tv.setTextColor(selected);

                left_ll.setBackground(null);
                left_image.setBackground(drawable_blue);
                left_tv.setTextColor(unSelected);
                NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
            }
        });
    }

    /**
     * The dialog theme is looked up by name in the activity's package. The positive button calls
     * this fragment's requestPermissions, so the answer comes back to onRequestPermissionsResult
     * with the given code. The negative button only dismisses, and no login takes place.
     */
    private void showMessageDilog2(final Activity activity, String title, String message, final String[] permission, final int permissionCode) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, activity.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", activity.getPackageName()));
        dialog.setTitle(title).setMessage(message).setPositiveButton(activity.getResources().getString(activity.getResources().getIdentifier("eg_string_user_permission_dilog_pro_onece", "string", activity.getPackageName())), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cleared before the request so that later refusals follow the other branch in
                // loginType() unless the system asks for a rationale.
                fragShow = false;
                Log.i(TAG, "activity===>1" + activity);
                requestPermissions(permission, permissionCode);
            }
        }).setNegativeButton(activity.getResources().getString(activity.getResources().getIdentifier("eg_string_user_permission_dilog_nag_onece", "string", activity.getPackageName())), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
