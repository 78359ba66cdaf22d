/*
 * Collects an account and password, validates them, and requires the terms checkbox before sending
 * a binding-register request with an md5-hashed password. When registration succeeds, the callback
 * logs in with the same credentials. It then stores the account as the default, enables
 * auto-login, notifies login done and logs registration analytics. Finally it routes on the
 * "thirdpay" parameter, either to a "BandingSuccess" dialog fragment or to an egpoint request
 * followed by isJudge. The account and pwd fields are written on each bind click and read later by
 * the asynchronous callbacks, so those callbacks always use the last submitted attempt.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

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
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Map;

@SuppressLint("NewApi")
public class RegBandingEGAccountFragment extends BaseFragment {
    private static String TAG = "RegBandingEGAccountFragment";

    /**
     * These hold the raw password and account of the latest bind attempt. The callback re-hashes
     * them for login and account storage.
     */
    private String pwd;
    private String account;
    private View view;
    private Button bandingBtn;
    private Button serviceBtn;
    private ImageView selectIb;
    private EditText pwdEt;
    private EditText accountEt;
    private ImageButton closeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(context,res.getIdentifier("eg_new_pay_reg_or_banding_fragment_layout","layout",context.getPackageName()),null);
        bandingBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_or_banding_btn","id",context.getPackageName()));
        serviceBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_service_btn","id",context.getPackageName()));
        selectIb = (ImageView) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_select_ib","id",context.getPackageName()));
        pwdEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_input_pwd_et","id",context.getPackageName()));
        accountEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_account_et","id",context.getPackageName()));
        closeBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_pay_reg_bind_close_btn","id",context.getPackageName()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    private void initListeners() {
        EGUtil.log(TAG,"initListeners...");
        bandingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = pwdEt.getText().toString();
                account = accountEt.getText().toString();
                // checkRegisterPwd returns an error message for invalid input and null when the
                // input is valid, so non-null means stop and show the message.
                String inputValidErr = EGUtil.checkRegisterPwd(context,account,pwd);
                if(inputValidErr != null){
                    UiUtil.showToast(context, inputValidErr);
                }else{
                    // The agreement state lives in the view tag as "yes" or "no". Only "no" blocks
                    // the request, so a view with no tag yet counts as agreed.
                    String tag =(String) selectIb.getTag();
                    if("no".equals(tag)){
                        UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint","string",context.getPackageName()));
                    }else{
                        // The loading dialog stays up across both network calls. It is dismissed
                        // only inside the callbacks, on register failure or after the login
                        // result.
                        UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading","string",context.getPackageName())));
                        NetWorkMgr.getInstance().doBindingRegister(account, EGUtil.md5(pwd), callback);
                    }
                }
            }
        });

        // Both drawables are loaded once, when listeners are set up, and captured by the toggle
        // listener below.
        final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb","drawable",context.getPackageName()));
        final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb","drawable",context.getPackageName()));
        selectIb.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                String tag = (String) selectIb.getTag();
                // Any tag other than "yes", including none, switches to "yes", so the first tap on
                // an untagged view selects it.
                if("yes".equals(tag)){
                    selectIb.setTag("no");
                    selectIb.setBackground(unSelected);
                }else{
                    selectIb.setTag("yes");
                    selectIb.setBackground(selected);
                }
            }
        });

        serviceBtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, DisclaimersNewActivity.class);
                context.startActivity(intent);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EGSDKMgr.getInstance().showPayviewByBack(getActivity());
            }
        });
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            // Registration succeeded, so log in at once with the same credentials. The third
            // argument is md5(pwd+account); for example, account "abc" and password "123" hash
            // "123abc".
            if (code == 0) {
                NetWorkMgr.getInstance().doLogin(account, EGUtil.md5(pwd), EGUtil.md5(pwd+account), "0",new EGSDK.LoginCallback() {

                    @Override
                    public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                        UiUtil.dissmissLoading(context);
                        if (code != 0) {
                            UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                        } else {
                            // The account stores the same two hashes used for login, passed in the
                            // Account constructor's own order, with type "0".
                            AccountMgr.Account acc = new AccountMgr.Account(account, EGUtil.md5(pwd+account), EGUtil.md5(pwd), "0");
                            AccountMgr.getInstance().addDefault(acc);
                            // The first-run flag, auto-login and last login type 0 are written
                            // before notifyLoginDone, so this state is already set when login
                            // listeners run.
                            EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
                            EGSDKMgr.getInstance().setAutoLogin(true);
                            EGSDKMgr.getInstance().setLastLoginType(0);
                            EGSDKMgr.getInstance().notifyLoginDone(code, userInfo);
                            FbAppEvent.logRegEventWithParams(context, "EGAccount");
                            FirebaseEvent.getInstance().firelogRegEventByAcc();
                            // thirdpay defaults to "no". Any value other than "yes" or "only" ends
                            // the flow here with no further screen.
                            String thirdpay = EGUtil.getParam(context, "thirdpay", "no");

                            //绑定邮箱成功，需要跳到绑定成功界面
                            if ("yes".equals(thirdpay)) {
                                NewMainDialogActivity.getInstance().createFragmentForDialog("BandingSuccess");
                            } else if("only".equals(thirdpay)){
                                // The egpoint balance is fetched before choosing the next pay
                                // view. isJudge runs only when that request returns code 0.
                                NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {
                                    @Override
                                    public void onResult(int code, NetWorkMgr.NetworkResult result) {
                                        UiUtil.dissmissLoading(context);
                                        if(code==0){
                                            isJudge();
                                        }else{
                                            UiUtil.showToast(context,StateCodeUtil.getStringByCode(context, code));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                // Registration failed, so no login call follows. The loading dialog must be
                // dismissed here instead.
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context,StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

    /**
     * Chooses the next pay step from mPayInfo. If "server_price" is present and mapped to null, it
     * calls whichShowByEgPoint("yes"); if the key is absent or has a value, it calls
     * getServerPrice("yes"). For example, {"server_price": null} takes the first path and {} takes
     * the second.
     */
    public void isJudge() {
        Map<String,String> payInfo = EGSDKMgr.getInstance().mPayInfo;
        if(payInfo.containsKey("server_price") &&( payInfo.get ("server_price"))==null){
            EGSDKImpl.getInstance().whichShowByEgPoint("yes");
        }else{
            EGSDKImpl.getInstance().getServerPrice("yes");
        }
    }
}
