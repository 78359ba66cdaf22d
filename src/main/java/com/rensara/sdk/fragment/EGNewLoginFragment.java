/*
 * Drives an account login screen inside the SDK dialog. onCreateView inflates the layout and looks
 * up widgets by resource name, onActivityCreated wires the click handlers, and onResume fills the
 * inputs from the default saved account. Every login button sets loginType and calls loginType(),
 * which dispatches to Google, Facebook, device or password login. Password login builds or reuses
 * an AccountMgr.Account in item_login, classifies the account text into a type, and sends it
 * through NetWorkMgr.doLogin with mLoginCallback. A dropdown PopupWindow lists saved accounts
 * through AccountAdapter and writes the chosen one back into the inputs.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class EGNewLoginFragment extends BaseFragment{
	private static final String TAG = "EGNewLoginFragment";
	private Activity mActivity;
	private Button egLogin;
	private Button fastLogin;
	private Button forgetPwd;
	private LinearLayout other_ll;//facebook和gooogle的电话图片所在行的外层ll
	private LinearLayout list_ll;//popwindow所在的ll
	private EditText account_username;
	private EditText account_pwd;
	private View view;
	private ImageButton otherLoginImage;	
	private ImageButton otherLoginFacebook;
	private ImageButton otherLoginGoogle;
	private RelativeLayout popList;
	private PopupWindow popupWindow;//下拉账号列表的popupwindow
	/**
	 * Time in milliseconds of the last accepted tap, shared by the fast-login and account-login
	 * buttons so a quick tap on either one suppresses the other for one second.
	 */
	private long lastClick;
	/**
	 * Holds the last matcher built in loginOperator, which is the digits-only check;
	 * mLoginCallback reads it to decide whether to resend a request.
	 */
	private Matcher matcher;
	/**
	 * Chosen login route: "fb", "gp" or "fast", with any other value meaning password login.
	 */
	private String loginType = "eg";
	private AccountMgr.Account item_login;//点击登录传过来的参数，用以查询 断网或者其他情况下的提示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(
				context,
				res.getIdentifier("eg_new_account_login_fragment_layout",
						"layout", context.getPackageName()), null);
		
		//获取用户名输入框
		account_username=(EditText) view.findViewById(res.getIdentifier("eg_new_account_login_username",
						"id", context.getPackageName()));
		
		 //获取账户密码输入框
		 account_pwd=(EditText) view.findViewById(res.getIdentifier("eg_new_account_login_pwd",
        		"id", context.getPackageName()));
         
		 //获取快速登录button
        fastLogin=(Button) view.findViewById(res.getIdentifier("eg_new_account_login_firstlogin",
        		"id", context.getPackageName()));
         
        //获取游戏登录button
        egLogin=(Button) view.findViewById(res.getIdentifier("eg_new_account_login_eglogin",
        		"id", context.getPackageName()));
         
        //获取忘记密码forgetPwd
        forgetPwd=(Button) view.findViewById(res.getIdentifier("eg_new_account_login_forgetpwd",
        		"id", context.getPackageName()));
        
        //facebook和gooogle的电话图片所在行的外层ll
        other_ll=(LinearLayout) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll1", 
        		"id", context.getPackageName()));

        //popwindow所在的ll
        list_ll=(LinearLayout) view.findViewById(res.getIdentifier("eg_new_login_list_ll", 
        		"id", context.getPackageName()));
        
        //点击是否显示facebook和google登录图标
        otherLoginImage=(ImageButton) view.findViewById(res.getIdentifier("eg_new_account_login_otherlogin_image", 
        		"id", context.getPackageName()));
        
        //点击facebook登录图标
        otherLoginFacebook=(ImageButton) view.findViewById(res.getIdentifier("eg_new_account_login_otherlogin_facebook", 
        		"id", context.getPackageName()));

        //登录账户列表展开选择器
        popList=(RelativeLayout) view.findViewById(res.getIdentifier("eg_new_egaccount_list_image_btn", 
        		"id", context.getPackageName()));
        
        //点击谷歌登录图标
		otherLoginGoogle=(ImageButton)view.findViewById(RUtils.getViewId(context,"eg_new_account_login_otherlogin_google"));

		return view;
	}

	/**
	 * Handles password-login results only; loginOperator and this callback's own retries are its
	 * only users, so item_login and matcher are already set when it runs.
	 */
	private EGSDK.LoginCallback mLoginCallback = new EGSDK.LoginCallback() {
		@Override
		public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
			EGUtil.log(TAG, "loginInUI:code=" + code);
			EGUtil.log(TAG,"EGNewLoginFragment----> account"+item_login.account+" type"+item_login.type);
			if (code == 0) {
				UiUtil.dissmissLoading(context);
				EGSDKMgr.getInstance().setAutoLogin(true);
				//登录成功后默认不是首次登录
				EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST,"nofirst");
				// Stores the successful account as the default, so initLoginInput can refill it
				// next time with the masked password.
				AccountMgr.getInstance().addDefault(item_login);
				item_login = null;
				context.finish();
				EGSDKMgr.getInstance().onUiLoginDone(code, userInfo);
			} else if(code==2022){
				
				// For code 2022 the same request is sent again unchanged, with the last login type
				// reset to 0.
				EGSDKMgr.getInstance().setLastLoginType(0);
				NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
			}else if (item_login.type.equals("1") && matcher.matches() || item_login.type.equals("2")) {
				item_login.type = "0";
				NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
			} else {
				//登录失败
				EGSDKMgr.getInstance().setAutoLogin(false);
				UiUtil.dissmissLoading(context);
				
				AccountMgr.Account itemAccount=AccountMgr.getInstance().getDefault();
		
				// On a password error the saved password is dropped only if the failed account is
				// the current default, so other saved accounts keep theirs.
				if(code==EGSDKMgr.PASSWORD_ERROR){
					if(itemAccount!=null&&item_login.account.equals(itemAccount.account)){
						AccountMgr.getInstance().delDefaultPwd();
					}
					
					// The input is cleared through runOnUiThread, so the callback does not have to
					// arrive on the UI thread.
					context.runOnUiThread(new Runnable() {
				      public void run() {
				            account_pwd.setText(null);
				       }
				    }); 
				}
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, code));
			}

		}
	};

	/**
	 * Dispatches on loginType; any value other than "fb", "gp" or "fast" falls through to password
	 * login.
	 */
	private void loginType(){
		if("fb".equals(loginType)){
			fbLogin();
		}else if("gp".equals(loginType)){
			gpLogin();
		}else if("fast".equals(loginType)){
			fastLogin();
		}else{
			loginOperator();
		}
	}
	
	
	private void gpLogin() {
		EGSDKMgr.getInstance().setLastLoginType(4);
		NetWorkMgr.getInstance().loginFastGoogle(mFastLoginCallback);
	}
	
	/**
	 * facebook登录 间接，调用facebook登录流程
	 * 
	 * */
	private void fbLogin() {
		EGSDKMgr.getInstance().setLastLoginType(2);
		NetWorkMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
	}
	
	/**
	 * 游客(设备)登录接口 * 间接，调用游客(设备)登录流程
	 * 
	 * */
	private void fastLogin(){
		EGSDKMgr.getInstance().setLastLoginType(1);
		// Only the device route shows a loading dialog here; the Google and Facebook routes do
		// not.
		UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
		NetWorkMgr.getInstance().loginFastDeviceInternal(mFastLoginCallback);
	}
	
	/**
	 * Builds item_login from the inputs, picks the account type from the account text, then starts
	 * the request; mLoginCallback handles the result.
	 */
	private void loginOperator(){
		String account = account_username.getText().toString().trim();
		String pwd = account_pwd.getText().toString().trim();
		// Eight asterisks are what initLoginInput and the dropdown put in the password field for a
		// saved account. In that case the Account held in the username tag supplies the stored
		// hashes instead of hashing the field.
		if ("********".equals(pwd)) {
			// The TextWatcher clears this tag whenever the username changes, so the tag always
			// belongs to the username currently shown.
			item_login = (AccountMgr.Account) account_username.getTag();
			EGUtil.log(TAG, "item_login "+item_login);
		}else{
			// A non-null result is a validation message; it is shown and no request is sent.
			String inputValidErr = EGUtil.checkLoginNamePwd(context, account, pwd);
			if (inputValidErr != null) {
				UiUtil.showToast(context, inputValidErr);
				return;
			}
			item_login = new AccountMgr.Account();
			item_login.account = account;
			// Two hashes go out: md5 of the password alone, and md5 of the password followed by
			// the account.
			item_login.new_pwd = EGUtil.md5(pwd);
			item_login.old_pwd = EGUtil.md5(pwd + account);
			item_login.type = "0";
		}
		UiUtil.showLoading(
				context,
				res.getString(res.getIdentifier(
						"eg_string_user_login_loading", "string",
						context.getPackageName())));
		Pattern p = Pattern.compile("([\\w+-])+(\\.[\\w+-]+)*@([\\w-])+((\\.[\\w-]+)+)");
		matcher = p.matcher(item_login.account);
		if(matcher.matches()){
			item_login.type = "2";
		}
		// All-digit accounts get type "1". For example "10086" becomes "1", while "player_1"
		// matches neither pattern and keeps its type. No text can match both patterns, because
		// only the e-mail one allows "@".
		p = Pattern.compile("^[0-9]*$");
		matcher = p.matcher(item_login.account);
		if(matcher.matches()){
			item_login.type = "1";
		}
		EGSDKMgr.getInstance().setLastLoginType(0);
		NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Listeners are wired before super runs; they use the views that onCreateView already
		// looked up.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}

	//fragment恢复时调用 
	@Override
	public void onResume() {
		//初始化登录input框
		initLoginInput();
		// Running initLoginInput on every resume refills the inputs from whichever account is
		// currently the default.
		super.onResume();
	}
	
	/**
	 * @Title: initLoginInput
	 * @Description:  初始化登录input框
	 */
	private void initLoginInput() {
		// The username is set first because its TextWatcher empties the password field and the
		// tag. The mask and the tag must therefore be set after it, or they would be wiped.
		AccountMgr.Account itemAccount = AccountMgr.getInstance().getDefault();
		if (itemAccount != null && !TextUtils.isEmpty(itemAccount.account)) {
			account_username.setText(itemAccount.account);
			if (!TextUtils.isEmpty(itemAccount.new_pwd)) {
				account_pwd.setText("********");
			}else {
				account_pwd.setText(null);
			}
			account_username.setTag(itemAccount);
		}
	}

	/*onreate后，调用start()前调用 */
	private void initListeners() {
		EGUtil.log(TAG, "EGNewLoginFragment--------->initListeners");
		//进入登录页面是可用
		EGSDKMgr.getInstance().setAutoLogin(false);
		// Both icons are loaded once here and reused by every toggle tap.
		final Drawable other_loginnone = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_none", "drawable", context.getPackageName()));
		final Drawable other_loginshow = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_other", "drawable", context.getPackageName()));
		other_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "EGNewLoginFragment---- controlfb&gp");
				// A "no" tag means the icons are hidden, so a tap shows them. Any other tag,
				// including an initial null, hides them and stores "no". The first tap therefore
				// only hides the icons.
				String tag = (String) other_ll.getTag();
				if ("no".equals(tag)) {
					other_ll.setTag("yes");
					otherLoginImage.setBackground(other_loginnone);
					otherLoginFacebook.setVisibility(View.VISIBLE);
					otherLoginGoogle.setVisibility(View.VISIBLE);
				} else {
					other_ll.setTag("no");
					otherLoginImage.setBackground(other_loginshow);
					otherLoginFacebook.setVisibility(View.GONE);
					otherLoginGoogle.setVisibility(View.GONE);
				}
			}
		});
		
		//点击google登录按钮
		otherLoginGoogle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginType = "gp";
				loginType();
			}
		});
		
		//点击Facebook登录按钮
		otherLoginFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "EGNewLoginFragment---- facebookLogin");
				loginType = "fb";
				loginType();
			}
		});
		
		//点击快速登录按钮
		fastLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// One-second debounce. For example, a tap at 5000 ms is accepted, one at 5600 ms
				// is ignored, and one at 6100 ms is accepted.
				if (System.currentTimeMillis() - lastClick > 1000) {
					lastClick = System.currentTimeMillis();
					loginType = "fast";
					loginType();
				}
			}
		});
		
		//点击忘记密码 
		forgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "EGNewLoginFragment----> forget password btn");
				// Forgot-password swaps the dialog to the "Email" fragment.
				NewMainDialogActivity.getInstance().createFragmentForDialog("Email");
			}
		});
		
		//点击eg账号登录按钮
		egLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (System.currentTimeMillis() - lastClick > 1000) {
					lastClick = System.currentTimeMillis();
					EGUtil.log(TAG, "eg login");
					loginType = "eg";
					loginType();
				}
			}
		});
		
		//输入事件 
		account_username.addTextChangedListener(new TextWatcher() {
			// Any edit to the username makes the remembered account and masked password invalid,
			// so both are reset here. This also fires when the code itself sets the username.
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				//修改账号输入
				account_pwd.setText("");
				account_username.setTag(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		//点击弹出授权过的账号列表
		popList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The list and popup are rebuilt on every tap, so the dropdown always shows the
				// current saved-account list.
				ListView lv=new ListView(context);
				lv.setBackgroundResource(res.getIdentifier("eg_new_account_list_unselected", "drawable", context.getPackageName()));
				lv.setVerticalScrollBarEnabled(false);
				// The adapter is given AccountMgr's own mAccounts list rather than a separate
				// list.
				AccountAdapter adapter =new AccountAdapter(AccountMgr.getInstance().mAccounts);
				lv.setAdapter(adapter);
				    	
				// The popup is as wide as list_ll and 3.5 rows high. Each row is sized to list_ll,
				// so a 40 px row gives a 140 px popup.
				popupWindow = new  PopupWindow(lv, 
				    		list_ll.getWidth(),  (int)(list_ll.getHeight()*3.5));
				//主要为了点击关闭事件
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set so that outside touches and the back key can
				// dismiss the focusable popup.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true); 
				popupWindow.showAsDropDown(list_ll, 0,0);
			}
		});

	}

	
	//改变头部的背景色
	@SuppressLint("NewApi")
	private void changeHeaderListeners() {
		// Header tabs: the left tab leads to login and the right tab to registration. Each tap
		// sets the highlight colours and icons on both tabs before switching the dialog fragment.
		final LinearLayout left_ll =(LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn","id", context.getPackageName()));
		final ImageView left_image =(ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image","id", context.getPackageName()));
		final TextView left_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv","id", context.getPackageName()));

		final LinearLayout right_ll =(LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn","id", context.getPackageName()));
		final ImageView right_image =(ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image","id", context.getPackageName()));
		final TextView right_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv","id", context.getPackageName()));
		//蓝色
		final Drawable drawable_blue = res.getDrawable(res.getIdentifier(
			"eg_new_login_unselected_logo", "drawable",context.getPackageName()));
		//white
		final Drawable drawable_write = res.getDrawable(res.getIdentifier(
				"eg_new_login_selected_logo", "drawable",context.getPackageName()));
		final int selected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", context.getPackageName()));
		final int unSelected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", context.getPackageName()));
		final Drawable bg_selected = res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));
		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				left_ll.setBackground(bg_selected);
				left_image.setBackground(drawable_write);
				left_tv.setTextColor(selected);
				right_ll.setBackground(null);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);
				//先判断是否是首次登录
				if(EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST).equals("nofirst")){
					NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				}else{
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}
				
			}
		});	
		
		right_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				right_ll.setBackground(bg_selected);
				right_image.setBackground(drawable_write);
				right_tv.setTextColor(selected);
				left_ll.setBackground(null);
	            left_image.setBackground(drawable_blue);
	            left_tv.setTextColor(unSelected);
	            // The right tab always opens the "Reg" fragment.
	            NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});
	}
	

	/**
	 * Shows saved accounts in the dropdown. Tapping a row fills the inputs and makes that account
	 * the default; the close button deletes the account.
	 */
	class AccountAdapter extends BaseAdapter{
		private List<AccountMgr.Account> listDatas = null;
		public AccountAdapter(List<AccountMgr.Account> accountList) {
			this.listDatas = accountList;
		}
		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public AccountMgr.Account getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
            if (convertView == null) {
            	holder = new ViewHolder();
            	// A new row is inflated only when there is no view to recycle; the ViewHolder in
            	// the view's tag saves repeated lookups.
            	convertView = View.inflate(EGNewLoginFragment.this.context, res.getIdentifier("eg_new_login_list_app_item","layout", context.getPackageName()), null);
            	LinearLayout ll=(LinearLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_ll", "id",context.getPackageName()));
            	// Each row is given list_ll's width and height, which is why the popup height is
            	// computed as a multiple of list_ll's height.
            	ll.setLayoutParams(new LinearLayout.LayoutParams(list_ll.getWidth(), list_ll.getHeight()));
            	holder.accountTV = (TextView) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_tv", "id",context.getPackageName()));
            	holder.closeBtn = (RelativeLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_close_ib", "id",context.getPackageName()));
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            // Data and listeners are bound on every call, including for recycled views, so the
            // captured position and item always match the row shown.
            final AccountMgr.Account item = getItem(position);
            holder.accountTV.setText(item.account);
            holder.accountTV.setTag(item);
            
          //点击每个选项的唯一事件
            holder.accountTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The username is set before the tag and the mask, because the username's
					// TextWatcher clears both when it fires.
					account_username.setText(item.account);
					account_username.setTag(item);
					if(!TextUtils.isEmpty(item.new_pwd)){
						account_pwd.setText("********");
					}else{
						account_pwd.setText(null);
					}
					// setDefault uses the row position, which indexes the same AccountMgr list
					// that the adapter reads.
					AccountMgr.getInstance().setDefault(position);
					
					//点击后将popwindow隐藏		
					popupWindow.dismiss();
				}
			});
            
            //点击关闭事件
            holder.closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The account is removed through AccountMgr and the list is redrawn. The popup
					// closes once the adapter's list is empty.
					AccountMgr.getInstance().removeAt(position);
					notifyDataSetChanged();
					if(listDatas.size()==0){
						popupWindow.dismiss();
					}
				}
			});
			return convertView;
		}
		class ViewHolder {
            TextView accountTV;
            RelativeLayout closeBtn;
        }
	}

}
