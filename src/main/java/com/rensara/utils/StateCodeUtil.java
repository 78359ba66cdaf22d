/*
 * Turns a numeric result code into a user-facing message by mapping each known code to a string
 * resource name and resolving that name against the calling activity's package at runtime. Codes
 * are grouped by area (general, account, payment, SMS and special), and several codes share one
 * message. Any code not listed falls back to an unknown-error message with the code appended.
 * getStringByCode owns the mapping, and getString does the lookup for every branch.
 */
package com.rensara.utils;

import android.app.Activity;

public class StateCodeUtil {

	/**
	 * The order of the case labels has no effect, since a switch jumps straight to the matching
	 * label. New codes can go anywhere as long as each value appears once, because Java rejects
	 * duplicate case labels.
	 */
	public static String getStringByCode(Activity context, int stateCode) {
		String reason = "";
		switch (stateCode) {
		// 通用
		case 0:
			reason = getString(context, "eg_new_string_operator_success");
			break;
		case -1:
			reason = getString(context, "eg_new_string_server_error");
			break;
		case -2:
			reason = getString(context, "eg_new_string_param_error");
			break;
		// Codes 2 and -3 both resolve to the same network-error message, so the message alone
		// cannot tell them apart.
		case 2:
			reason = getString(context, "eg_new_string_network_error");
			break;
		case -3:
			reason = getString(context, "eg_new_string_network_error");
			break;
		case 2002:
			reason = getString(context, "eg_new_string_user_unexist_error");
			break;
		case 2003:
			reason = getString(context, "eg_new_string_user_exist_error");
			break;
		// 2004 reuses the user-exists text of 2003.
		case 2004:
			reason = getString(context, "eg_new_string_user_exist_error");
			break;
		case 2005:
			reason = getString(context, "eg_new_string_phonenum_exist");
			break;
		case 2006:
			reason = getString(context, "eg_new_string_email_exist");
			break;
		case 2007:
			reason = getString(context, "eg_new_string_password_error");
			break;
		case 2008:
			reason = getString(context, "eg_new_string_usertype_error");
			break;
		case 2009:
			reason = getString(context, "eg_new_string_already_bind");
			break;
		case 2010:
			reason = getString(context, "eg_new_string_need_bind_egaccount");
			break;
		case 2011:
			reason = getString(context, "eg_new_string_binding_email_key_error");
			break;
		case 2012:
			reason = getString(context, "eg_new_string_binding_email_code_error");
			break;
		case 2013:
			reason = getString(context, "eg_new_string_binding_email_link_invalid");
			break;
		case 2014:
			reason = getString(context, "eg_new_string_not_binding_phonenumber");
			break;
		case 2015:
			reason = getString(context, "eg_new_string_phonenumber_error");
			break;
		case 2016:
			reason = getString(context, "eg_new_string_not_binding_email_error");
			break;
		case 2017:
			reason = getString(context, "eg_new_string_email_error");
			break;
		case 2018:
			reason = getString(context, "eg_new_phone_login_lock_national_code");
			break;
		case 3000:
			reason = getString(context, "eg_new_string_access_token_error");
			break;
		case 3001:
			reason = getString(context, "eg_new_string_sign_error");
			break;
		
		// 支付
		case 4000:
			reason = getString(context, "eg_new_string_order_type_error");
			break;
		case 4001:
			reason = getString(context, "eg_new_string_no_such_order");
			break;
		case 4002:
			reason = getString(context, "eg_new_string_order_status_error");
			break;
		case 4003:
			reason = getString(context, "eg_new_string_eg_not_enough");
			break;
		case 4004:
			reason = getString(context, "eg_new_string_order_status_change_error");
			break;
		case 4005:
			reason = getString(context, "eg_new_string_add_egpoint_error");
			break;
		case 4006:
			reason = getString(context, "eg_new_string_unsurpported_currency");
			break;
		// 4007 shares the signature-error text with 3001.
		case 4007:
			reason = getString(context, "eg_new_string_sign_error");
			break;
		case 4008:
			reason = getString(context, "eg_new_string_no_such_appinfo");
			break;
		case 4010:
			reason = getString(context, "eg_new_string_google_verify_not_pass");
			break;
		case 4015:
			reason = getString(context, "eg_new_string_no_such_record");
			break;
		case 4016:
			reason = getString(context, "eg_new_string_price_error");
			break;
		case 4017:
			reason = getString(context, "eg_new_string_dbgoods_price_isnull");
			break;
		case 4018:
			reason = getString(context, "eg_new_string_dbgoods_price_notsame");

			break;
		case 5001:
			reason = getString(context, "eg_new_string_something_wrong_with_cache");
			break;

		// 短信错误 Code
		case 6001:
			reason = getString(context, "eg_new_string_wrong_code");
			break;
		case 6002:
			reason = getString(context, "eg_new_string_send_code_error");
			break;
		case 6003:
			reason = getString(context, "eg_new_string_send_code_type_error");
			break;
		case 6005:
			reason = getString(context, "eg_new_string_send_code_later");
			break;

		// 特殊错误码
		case 7001:
			reason = getString(context, "eg_new_string_interface_notallow");
			break;
		case 7002:
			reason = getString(context, "eg_new_string_appid_isempty");
			break;
		case 7003:
			reason = getString(context, "eg_new_string_platformid_isempty");
			break;
		
	
		// 4012 sits after the special codes but behaves like any other case.
		case 4012:
			reason = getString(context, "eg_new_string_google_pay_fail_error");
			break;
		
		
			
		case 20001:
			reason = getString(context, "eg_new_string_login_param_error");
			break;
		
		// 手机注册失败
		case 30002:
			reason = getString(context, "eg_new_string_phonenum_already_regist");
			break;
		// 验证码错误
		case 30001:
			reason = getString(context, "eg_new_string_code_isnot_match");
			break;
		// For an unlisted code, the message text is followed directly by the raw number with no
		// separator, e.g. 9999 gives the unknown-error text then "9999".
		default:
			reason = getString(context, "eg_new_string_unknown_error") + stateCode;
			break;
		}
		return reason;
	}

	/**
	 * Looks up a string resource by name in the activity's own package. getIdentifier returns 0
	 * for a name that does not exist, and getString(0) then throws Resources.NotFoundException, so
	 * every key used above must be defined as a string resource.
	 */
	public static String getString(Activity context, String key) {
		return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
	}
}
