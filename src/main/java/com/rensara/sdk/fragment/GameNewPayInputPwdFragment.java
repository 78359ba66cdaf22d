/*
 * Asks for a payment password, then spends the user's EG point balance on the current order.
 * initDatas fills in the balance and the price before the listeners are attached. Confirm checks
 * the password length, shows a loading indicator, and then pays in one of two ways: it reuses an
 * order id cached through EGUtil, or it first asks for a new one through callback. Both paths end
 * in doResumeEGPoint with the MD5 of the password, and payCallBack handles that result.
 * payCallBack counts wrong-password replies and gives up on the third one, and onDestroy clears
 * the cached order id.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class GameNewPayInputPwdFragment extends BaseFragment {
	private static String TAG = "GameNewPayInputPwdFragment";
	private View view;
	private TextView amountMoney;
	private EditText pwdEt;
	private Button confirmBtn;
	private TextView egpointTv;
	private ImageButton closeBtn;
	
	/**
	 * Counts PASSWORD_ERROR replies for this fragment instance only. When it goes past 2, which is
	 * the third error, the payment is reported as failed and the screen closes.
	 */
	private int numberFlag=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(context, res.getIdentifier("eg_new_pay_egpay_input_fragment_layout", "layout", context.getPackageName()), null);

		amountMoney = (TextView) view.findViewById(res.getIdentifier("eg_new_pay_input_orderid_number_tv", "id", context.getPackageName()));
		pwdEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_egpoint_input_pwd_et", "id", context.getPackageName()));
		confirmBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_input_ensure_buy_btn", "id", context.getPackageName()));
		egpointTv = (TextView) view.findViewById(res.getIdentifier("eg_new_pay_egpoint_remainder_tv", "id", context.getPackageName()));
		closeBtn  = (ImageButton) view.findViewById(res.getIdentifier("eg_new_egpay_close_img", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDatas();
		initListeners();
	}

	private void initListeners() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is kept in a field because callback reads it later, after the order
				// id arrives.
				pwd = pwdEt.getText().toString();
				if(TextUtils.isEmpty(pwd)){
					UiUtil.showToast(context, res.getIdentifier("eg_new_pay_input_pwd_isnull_tip", "string", context.getPackageName()));
				}else if(pwd.length()<3||pwd.length()>30){
					//输入错误
					UiUtil.showToast(context,  res.getIdentifier("eg_new_pay_input_pwd_check_tip", "string", context.getPackageName()));
				}else{
					UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
					// The order id is cached so that a retry after a wrong password pays the same
					// order instead of requesting a new one.
					String orderId = EGUtil.getOrderId(context,"orderId");
					EGUtil.log(TAG,"orderId "+orderId);
					if(TextUtils.isEmpty(orderId)){
						// With no cached id, an order is requested first, and callback then
						// carries on to the payment with the stored pwd.
						NetWorkMgr.getInstance().doGetPurchaseOrderId("110", callback);
					}else{
						NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
					}
				}
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGSDKMgr.getInstance().showPayviewByBack(getActivity());
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		pwdEt.setFocusable(true);
		pwdEt.setFocusableInTouchMode(true);
		pwdEt.requestFocus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the cached order id so that the next payment screen requests a fresh order.
		EGUtil.setOrderId(context, "orderId", "");
	}

	private NetWorkMgr.EGNetCallBack payCallBack = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			// Every payment reply ends the loading indicator that was started either by confirm or
			// by the order request.
			UiUtil.dissmissLoading(context);
			if (code==0) {
				EGSDKMgr.getInstance().notifyPayFinalResult(code);
				context.finish();
			} else {
				if(code==EGSDKMgr.PASSWORD_ERROR){
					// Example: the first and second errors leave the count at 1 and 2 and only
					// show a toast; the third makes it 3, which reports CODE_PAY_FAIL and
					// finishes. The toast below still runs in every failure case.
					numberFlag++;
					//输错三次，直接支付失败
					if(numberFlag>2){
						EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_FAIL);
						context.finish();
					}
				}
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};
	
	private String pwd;
	/**
	 * Handles the order id request. On success it stores result.result as the cached id and keeps
	 * the loading indicator up, because payCallBack dismisses it. On failure it dismisses the
	 * indicator itself and shows the message for that code.
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			if(code==0){
				String orderId=result.result;
				EGUtil.setOrderId(context,"orderId",orderId);
				NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
			}else{
				UiUtil.dissmissLoading(context);
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	private void initDatas() {
		//显示EG点剩余
		String egpoint = res.getString(res.getIdentifier("eg_new_pay_tv_eg_dian", "string", context.getPackageName()));
		// The string resource marks the balance position with "+++".
		egpoint = egpoint.replace("+++", NetWorkMgr.getInstance().egpoint);
		egpointTv.setText(egpoint);
		//价格
		Map<String,String> payInfo = EGSDKMgr.getInstance().mPayInfo;
		//检查是否有serverPrice
		if( !payInfo.containsKey("server_price") || payInfo.get("server_price").isEmpty() ) {
			EGSDKImpl.getInstance().getServerPrice("only");
		}
		String sPrice = payInfo.get("server_price");
		String sOrderIdNumber = res.getString(res.getIdentifier("eg_new_pay_choose_orderId_number", "string", context.getPackageName()));
		BigDecimal bd = new BigDecimal(sPrice);
		DecimalFormat df = new DecimalFormat("######");
		// "+++" takes the price as given and "---" takes the price times 100, formatted with no
		// fraction digits and no grouping. Example: sPrice "2.5" gives "2.5" and "250".
		sOrderIdNumber = sOrderIdNumber.replace("+++", sPrice).replace("---", df.format(bd.doubleValue()*100));
		amountMoney.setText(sOrderIdNumber);
		EGUtil.log(TAG, "sOrderIdNumber = " + sOrderIdNumber);
	}
}
