/*
 * Lets the user choose between paying with EG points and Google Play for the order held in
 * EGSDKMgr.mPayInfo. Choosing EG points sends an unbound account to the Banding screen. Otherwise
 * it fetches the point balance and, on success, calls getServerPrice("yes"). Choosing Google Play
 * finishes the screen and starts payGG with the stored pay info and callback. Screens are switched
 * by name through NewMainDialogActivity.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Map;

public class ChooseWhichPaymentFragment extends BaseFragment {

	private static String TAG = ChooseWhichPaymentFragment.class.getSimpleName();
	private Button googlePay;
	private Button egPay;
	private View view;
	private ImageButton backBtn = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(context, res.getIdentifier("eg_new_pay_choose_fragment_layout", "layout", context.getPackageName()), null);
		egPay = (Button) view.findViewById(res.getIdentifier("eg_new_choose_payment_egpay_btn", "id", context.getPackageName()));
		googlePay = (Button) view.findViewById(res.getIdentifier("eg_new_choose_payment_google_pay_btn", "id", context.getPackageName()));
		backBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_pay_choose_back_img", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
	}

	/**
	 * Formats the price as hundredths with two decimals (for example, price "150" gives 1.50) and
	 * substitutes it and the raw price into the order string. It then copies the price into
	 * payPoint. The price must be an integer string, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	private void setDatas() {
		Map<String, String> map = EGSDKMgr.getInstance().mPayInfo;
		String Sprice = map.get("price");
		String sOrderIdNumber = res.getString(res.getIdentifier("eg_new_pay_choose_orderId_number", "string", context.getPackageName()));
    DecimalFormat df = new DecimalFormat("######0.00");
    sOrderIdNumber = sOrderIdNumber.replace("+++", df.format(Integer.valueOf(Sprice) / 100.0)).replace("---", Sprice);
    map.put("payPoint", Sprice);
  }

	/**
	 * Compares the price, as the points needed, with the balance in NetWorkMgr.egpoint. A price of
	 * 300 against 250 points opens Recharge, while 300 against 300 or more opens EGPointEnoughPay.
	 * Both strings must hold integers.
	 */
	private void isJudge() {
		String egpoint = NetWorkMgr.getInstance().egpoint;
		String price = EGSDKMgr.getInstance().mPayInfo.get("price");
		int needPoint = Integer.valueOf(price);
		EGSDKMgr.getInstance().mPayInfo.put("egpoint", needPoint + "");

		if (needPoint > Integer.valueOf(egpoint)) {
			NewMainDialogActivity.getInstance().createFragmentForDialog("Recharge");
		} else {// EG點足夠顯示確認支付窗口
			NewMainDialogActivity.getInstance().createFragmentForDialog("EGPointEnoughPay");
		}
	}

	/**
	 * Reply to doRequestEGPoint: success moves on to getServerPrice("yes"), and failure only shows
	 * the message, leaving the chooser open.
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult r) {
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				EGSDKImpl.getInstance().getServerPrice("yes");
			} else {
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	private void initListeners() {
		egPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGUtil.log(TAG, TAG + "thirdpay ----> eg pay");
				EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				// A null user info does not count as unbound, so it goes straight to the point
				// request.
				if (userInfo != null && !userInfo.accountBound) {
					NewMainDialogActivity.getInstance().createFragmentForDialog("Banding");
				} else {
					UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
					NetWorkMgr.getInstance().doRequestEGPoint(callback);
				}

			}
		});
		googlePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the chooser before handing the stored order and pay callback to payGG.
				getActivity().finish();
				EGUtil.log(TAG, TAG + "thirdpay ----> google pay");
				EGSDKMgr manager = EGSDKMgr.getInstance();
				EGSDKImpl.getInstance().payGG(manager.mPayInfo, manager.mPayCallback);
				context.finish();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
	}
}
