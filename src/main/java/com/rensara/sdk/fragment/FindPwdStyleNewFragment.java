/*
 * Offers a choice between recovering a password by phone or by email, plus a back button, and
 * leaves every screen change to the shared NewMainDialogActivity instance. onCreateView inflates a
 * layout found by name at runtime and keeps the three buttons in fields. onActivityCreated then
 * attaches their listeners, which must come after those fields are filled. Each choice passes a
 * string key to createFragmentForDialog, and back calls goBack, so this fragment holds no
 * navigation state of its own.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.utils.EGUtil;

@SuppressLint("NewApi")
public class FindPwdStyleNewFragment extends BaseFragment {
    private static String TAG="FindPwdStyleNewFragment";
    private Button phoneStyle;
    private Button emailStyle;
    private ImageButton back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the view ids are found by resource name in the host package through
        // getIdentifier, so the names must match resources that ship with the app.
        View view = View.inflate(context, res.getIdentifier("eg_new_findpwd_style_fragment_layout", "layout", context.getPackageName()), null);
        phoneStyle = (Button) view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_phone_btn", "id", context.getPackageName()));
        emailStyle = (Button) view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_email_btn", "id", context.getPackageName()));
        back = (ImageButton) view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_back_btn", "id", context.getPackageName()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        setBackImage(back);
    }

    /**
     * The listeners only forward to the dialog activity; which screen the "Phone" or "Email" key
     * opens is decided by createFragmentForDialog.
     */
    private void initListeners() {
        EGUtil.log(TAG, "initListeners...");
        phoneStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Phone");
            }
        });
        emailStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Email");
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().goBack();
            }
        });
    }
}
