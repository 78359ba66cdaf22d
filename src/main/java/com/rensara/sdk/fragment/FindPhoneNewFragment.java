/*
 * First step of phone-based password recovery. The user enters an account and a phone number,
 * picks a dialling prefix from a popup list, requests a verification code, then submits the code
 * for checking. The prefix shown in phoneNumber, with "+" removed, is put before the typed number
 * to form the full number sent to NetWorkMgr. A successful code request starts a Timer that posts
 * a falling count to a main-thread Handler, which disables and relabels the request button until
 * the count reaches zero. Once the server accepts the code, the full number and the code are
 * stored in FindPwdPhoneNewFragment's static fields for the "PhoneChangePwd" screen that follows.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The HandlerLeak suppression covers the anonymous Handler below, which holds a reference to this
 * fragment. NewApi covers the View.setBackground calls that the Handler makes.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class FindPhoneNewFragment extends BaseFragment {
	private static String TAG = "FindPhoneNewFragment";

	private EditText egAccount;
	private EditText yzmET;
	private EditText phone_et;
	private Button yzmBtn;
	private Button nextBtn;
	private ImageButton backBtn;
	private LinearLayout ll_list;
	private TextView phoneNumber;

	private PopupWindow popupWindow;
	// isValid becomes true as soon as a code request passes the local checks, before the server
	// answers. sendYzm sets it back to false on failure, and the Next button refuses to continue
	// while it is false.
	private boolean isValid = false;
	// At most one countdown runs at a time. The timer is replaced on each successful send and
	// cancelled when the count reaches zero or the fragment is destroyed.
	private Timer timer;
	// wait_bg is shown on yzmBtn during the countdown, and selector_bg is restored when the
	// countdown ends.
	private Drawable wait_bg;
	private Drawable selector_bg;
	// yzmText is the idle button label and yzmGetAgain is the prefix of the countdown label. Both
	// are loaded in initListeners, before any tick can read them.
	private String yzmText;
	private String yzmGetAgain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// initPic has to run before the adapter reads arrListPic, so it is called before anything
		// else here.
		initPic();
		View view = View.inflate(context,
				res.getIdentifier("eg_new_findpwd_phone_fragment_layout", "layout", context.getPackageName()), null);

		egAccount = (EditText) view
				.findViewById(res.getIdentifier("eg_new_findpwd_egaccount", "id", context.getPackageName()));
		phone_et = (EditText) view
				.findViewById(res.getIdentifier("eg_new_findpwd_input_phone", "id", context.getPackageName()));
		phoneNumber = (TextView) view
				.findViewById(res.getIdentifier("eg_new_findpwd_input_phone_number_tv", "id", context.getPackageName()));
		yzmET = (EditText) view
				.findViewById(res.getIdentifier("eg_new_findpwd_input_yanzma_tv", "id", context.getPackageName()));
		yzmBtn = (Button) view
				.findViewById(res.getIdentifier("eg_new_findpwd_input_yanzma_btn", "id", context.getPackageName()));
		nextBtn = (Button) view.findViewById(res.getIdentifier("eg_new_findpwd_next_btn", "id", context.getPackageName()));

		backBtn = (ImageButton) view
				.findViewById(res.getIdentifier("eg_new_find_pwd_phone_back_btn", "id", context.getPackageName()));
		ll_list = (LinearLayout) view.findViewById(
				res.getIdentifier("eg_new_findpwd_input_phone_number_ll", "id", context.getPackageName()));

		wait_bg = res.getDrawable(res.getIdentifier("eg_new_get_yanzm_bg_wait", "drawable", context.getPackageName()));
		selector_bg = res
				.getDrawable(res.getIdentifier("eg_new_getyzm_phone_selector", "drawable", context.getPackageName()));

		return view;
	}

	// arrList and arrListPic are parallel arrays: the same index gives a prefix and its flag, for
	// example index 6 is "+86" with eg_new_game_national_86. A new prefix must be added to both
	// arrays at the same position.
	private String[] arrList = new String[] { "+60", "+62", "+63", "+65", "+66", "+84", "+86", "+95", "+670", "+673",
			"+852", "+853", "+855", "+856", "+886" };

	private int[] arrListPic = null;

	// Resolves the flag drawables by name, in the same order as arrList. Any name that does not
	// exist resolves to 0.
	private void initPic() {
		arrListPic = new int[] {
				res.getIdentifier("eg_new_game_national_60", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_62", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_63", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_65", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_66", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_84", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_86", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_95", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_670", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_673", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_852", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_853", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_855", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_856", "drawable", context.getPackageName()),
				res.getIdentifier("eg_new_game_national_886", "drawable", context.getPackageName()) };
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(backBtn);
	}

	private void initListeners() {
		yzmText = res.getString(
				res.getIdentifier("eg_new_string_phone_change_pwd_get_yzm", "string", context.getPackageName()));
		yzmGetAgain = res.getString(
				res.getIdentifier("eg_new_string_again_get_yzm", "string", context.getPackageName()));
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				NewMainDialogActivity.getInstance().goBack();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = egAccount.getText().toString().trim();
				String phone = phone_et.getText().toString().trim();
				// checkPhoneNumberAndAccount returns null when both inputs pass, and otherwise
				// returns the message to show.
				String inputValidErr = EGUtil.checkPhoneNumberAndAccount(context, phone, account);
				if (inputValidErr != null) {
					UiUtil.showToast(context, inputValidErr);
				} else {
					String yzmNumber = yzmET.getText().toString().trim();
					// A code must have been requested before the typed code is checked for
					// emptiness.
					if (!isValid) {
						UiUtil.showToast(context, res
								.getString(res.getIdentifier("eg_new_string_yzm_tip1", "string", context.getPackageName())));
					} else if (TextUtils.isEmpty(yzmNumber)) {
						UiUtil.showToast(context, res
								.getString(res.getIdentifier("eg_new_string_yzm_tip2", "string", context.getPackageName())));
					} else {
						// With "+65" selected and "91234567" typed, the number sent is
						// "6591234567", built the same way as in the code request.
						String phone_code = phoneNumber.getText().toString().trim().replace("+", "");
						UiUtil.showLoading(context, res.getString(
								res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
						NetWorkMgr.getInstance().doCheckYZM(phone_code + phone, yzmNumber, "2", checkYzm);
					}
				}
			}
		});

		ll_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EGUtil.log(TAG, "contry code choose");
				// A new ListView and PopupWindow are built on every click. The popupWindow field
				// keeps the latest one so that a row click can dismiss it.
				ListView lv = new ListView(context);
				lv.setBackgroundResource(res.getIdentifier("eg_new_findpwd_phone_contrycode", "drawable",
						context.getPackageName()));
				lv.setVerticalScrollBarEnabled(false);
				CodeListAdapter adapter = new CodeListAdapter();
				lv.setAdapter(adapter);
				// The popup is as wide as ll_list and 3.5 rows tall. For example, a 40-pixel row
				// gives a 140-pixel popup, so three and a half prefixes are visible and the rest
				// scroll.
				popupWindow = new PopupWindow(lv, ll_list.getWidth(), (int) (ll_list.getHeight() * 3.5));
				popupWindow.setOutsideTouchable(true);
				// On older Android versions, outside touches dismiss the popup only when a
				// background drawable is set, which is why an empty BitmapDrawable is assigned
				// along with focusable and outside-touchable.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(ll_list, 0, 0);
			}
		});
		yzmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = egAccount.getText().toString().trim();
				String phone = phone_et.getText().toString().trim();
				String phone_code = phoneNumber.getText().toString().trim().replace("+", "");
				String inputValidErr = EGUtil.checkPhoneNumberAndAccount(context, phone, account);

				if (inputValidErr != null) {
					UiUtil.showToast(context, inputValidErr);
				} else {
					// isValid is set before the reply arrives, so Next can proceed to the code
					// check while the send is still pending.
					isValid = true;
					UiUtil.showLoading(context, res.getString(
							res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
					// The account is sent here, but doCheckYZM receives only the full number and
					// the code.
					NetWorkMgr.getInstance().doSendYZM(account, phone_code + phone, "2", sendYzm);
				}
			}
		});
	}

	// The adapter reads the outer fragment's arrList, arrListPic, ll_list, phoneNumber and
	// popupWindow fields, so those must be set before the popup opens.
	class CodeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrList.length;
		}

		@Override
		public String getItem(int position) {
			return arrList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A row is inflated only when there is no recycled view to reuse. Each new row is
			// sized to ll_list and keeps its child views in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, res.getIdentifier("eg_new_phone_contry_code_item", "layout",
						context.getPackageName()), null);
				holder.ll = (LinearLayout) convertView.findViewById(
						res.getIdentifier("eg_new_login_list_account_ll", "id", context.getPackageName()));
				holder.ll.setLayoutParams(new LinearLayout.LayoutParams(ll_list.getWidth(), ll_list.getHeight()));
				holder.tv = (TextView) convertView.findViewById(
						res.getIdentifier("eg_new_login_list_account_tv", "id", context.getPackageName()));
				holder.ib = (ImageButton) convertView.findViewById(
						res.getIdentifier("eg_new_login_list_account_ib", "id", context.getPackageName()));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(getItem(position));
			// The click listener is set again on every bind, so a recycled row always writes the
			// prefix for its current position.
			holder.tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					phoneNumber.setText(getItem(position));
					popupWindow.dismiss();
				}
			});
			// This line assumes arrListPic is at least as long as arrList.
			holder.ib.setBackgroundResource(arrListPic[position]);

			return convertView;
		}

		class ViewHolder {
			public LinearLayout ll;
			public TextView tv;
			public ImageButton ib;
		}
	}

	private NetWorkMgr.EGNetCallBack checkYzm = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (stateCode == 0) {
				// The next fragment is requested first, and the number and code are then read from
				// this fragment's views, which still hold the values that were checked.
				NewMainDialogActivity.getInstance().createFragmentForDialog("PhoneChangePwd");
				String phone = phone_et.getText().toString().trim();
				String phone_code = phoneNumber.getText().toString().trim().replace("+", "");
				String yzm = yzmET.getText().toString().trim();
				// These static fields are what FindPwdPhoneNewFragment sends when its change
				// button is pressed.
				FindPwdPhoneNewFragment.phoneNumber = phone_code + phone;
				FindPwdPhoneNewFragment.yzmNumber = yzm;
			} else {
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
			}
		}
	};

	private NetWorkMgr.EGNetCallBack sendYzm = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (stateCode == 0) {
				// start a countdown timer task, ending one that an earlier code request started
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// The task runs on the Timer's own thread, so it only posts the count. The first
				// tick comes after 60 ms and then one every 1000 ms, sending 60, 59, and so on
				// down to 0, so the button is locked for about 60 seconds.
				timer.schedule(new TimerTask() {
					int i = 60;

					public void run() {

						Message msg = new Message();
						// The remaining count travels in Message.what, then is decremented for the
						// next tick.
						msg.what = i--;
						handler.sendMessage(msg);
					}

				}, 60, 1000);
			} else {
				// A failed send clears isValid, so Next asks for a code again.
				isValid = false;
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
			}
		}
	};

	@Override
	public void onDestroy() {
		// Cancelling the timer stops further ticks from reaching a fragment whose views are gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	// The Handler is created when the fragment is constructed, on the main thread, so
	// handleMessage runs there and can change yzmBtn.
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any positive count keeps the button locked and shows the seconds left, for example
			// "(12)". A count of 0 ends the timer and restores the idle label, background and
			// clickability.
			if (msg.what > 0) {
				yzmBtn.setText(yzmGetAgain + "(" + msg.what + ")");
				yzmBtn.setFocusable(false);
				yzmBtn.setClickable(false);
				yzmBtn.setBackground(wait_bg);
			} else {
				timer.cancel();
				yzmBtn.setBackground(selector_bg);
				yzmBtn.setFocusable(true);
				yzmBtn.setClickable(true);
				yzmBtn.setText(yzmText);
			}
		}
	};
}
