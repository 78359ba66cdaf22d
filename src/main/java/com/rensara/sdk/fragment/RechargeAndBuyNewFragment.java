/*
 * Fills a text view with a string resource whose "+++" placeholder is replaced by NetWorkMgr's
 * egpoint value, and wires two buttons. The recharge button opens H5PayActivity and finishes the
 * host. The close button hands the host activity to EGSDKMgr.showPayviewByBack. Views are looked
 * up in onCreateView, and onActivityCreated then fills and wires them, so that lifecycle order is
 * required.
 */
package com.rensara.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

public class RechargeAndBuyNewFragment extends BaseFragment{
    private View view;
    private TextView egpointTv;
    private Button rechargeBtn;
    private ImageButton closeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and view ids are resolved by name at runtime through res.getIdentifier
        // against the host package name. The fields set here are read later by initDatas and
        // initListeners.
        view = View.inflate(context,res.getIdentifier("eg_new_pay_gamepay_notenough_fragment_layout","layout",context.getPackageName()),null);
        egpointTv = (TextView) view.findViewById(res.getIdentifier("eg_new_pay_eg_dian_tv","id",context.getPackageName()));
        rechargeBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_recharge2h5_btn","id",context.getPackageName()));
        closeBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_gamepay_close_img","id",context.getPackageName()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDatas();
        initListeners();
    }

    private void initListeners(){
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, H5PayActivity.class);
                context.startActivity(intent);
                // Finishing the host after starting H5PayActivity takes this screen off the back
                // stack, so going back from the recharge page does not return here.
                context.finish();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(getActivity());
            }
        });
    }

    private void initDatas() {
        String egpoint = res.getString(res.getIdentifier("eg_new_pay_tv_eg_dian", "string",context.getPackageName()));
        // For example, a resource text of "Balance: +++" with egpoint "50" becomes "Balance: 50".
        egpoint=egpoint.replace("+++", NetWorkMgr.getInstance().egpoint);
        egpointTv.setText(egpoint);
    }
}
