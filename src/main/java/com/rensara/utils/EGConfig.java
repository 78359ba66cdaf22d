/*
 * Holds the server endpoint addresses as compile-time string constants, built by appending path
 * segments to a few base strings. Login, code, email and parameter endpoints hang off
 * LOGIN_HOST_URL, payment endpoints hang off HOSET_PAY_URL, and both of those hang off
 * EG_HOST_URL, so changing a base moves every constant derived from it. The center page constants
 * are written out whole and do not follow EG_HOST_URL.
 */
package com.rensara.utils;

public class EGConfig {
    
	/**
	 * Written as a full address rather than built from EG_HOST_CENTER_MAIN_URL, so it must be
	 * edited by hand if that host changes.
	 */
	public static final String CENTER_HOST_USER_CENTER_URL = "https://center.sample-studio.example/index.php/user";
	public static final String EG_HOST_CENTER_MAIN_URL = "https://center.sample-studio.example/index.php"; 
	public static final String EG_HOST_URL = "https://api.sample-studio.example";
	/**
	 * Base for every LOGIN_HOST_* constant and for the email and parameter endpoints below.
	 */
	public static final String LOGIN_HOST_URL = EG_HOST_URL + "/gameusersdk";
	public static final String HOST_LOGIN_SERVICE = EG_HOST_CENTER_MAIN_URL + "/html" ;
	
	public static final String LOGIN_HOST_REG_URL = LOGIN_HOST_URL + "/user/regist";
	public static final String LOGIN_HOST_LOGIN_URL = LOGIN_HOST_URL + "/user/login";
	public static final String LOGIN_HOST_GET_YANZMA_URL = LOGIN_HOST_URL + "/code/get_code";
	public static final String LOGIN_HOST_CHECK_YANZMA_URL = LOGIN_HOST_URL + "/user/check_code";
	public static final String LOGIN_HOST_PHONE_CHG_PWD_URL = LOGIN_HOST_URL + "/user/phonenum_reset_password";
	public static final String LOGIN_HOST_EMAIL_FIND_PWD_URL = LOGIN_HOST_URL + "/user/email_reset_password";
	public static final String LOGIN_HOST_FAST_LOGIN_URL = LOGIN_HOST_URL + "/user/fast_login";
	public static final String LOGIN_HOST_BINDING_REGIST = LOGIN_HOST_URL + "/user/regist_bind";
	
	public static final String CENTER_HOST_H5_PAY_URL = "https://center.sample-studio.example/index.php/recharge/index";
	/**
	 * Base for the order, price, key, point and recharge endpoints that follow.
	 */
	public static final String HOSET_PAY_URL = EG_HOST_URL + "/gamepaysdk";
	public static final String HOST_GET_ORDERID_URL = HOSET_PAY_URL + "/purchase_order/create";

	public static final String HOST_BIND_EMAIL_URL = LOGIN_HOST_URL + "/email/bind";
	public static final String HOST_GET_EMAIL_URL = LOGIN_HOST_URL + "/email/get";
	
	public static final String HOST_GET_GOOGLE_KEY_URL = HOSET_PAY_URL + "/pay/sdk/google_key/get";
	
	public static final String HOST_GET_PRICE_URL = HOSET_PAY_URL + "/pay/sdk/good/price";
	
	public static final String HOST_THIRD_PAY_MYCARD_SDKCALL = HOSET_PAY_URL + "/pay/sdk/mycard/sdkcall";

	public static final String HOST_THIRD_PAY_MYCARD_GET_AUTHCODE = HOSET_PAY_URL + "/pay/sdk/mycard/authcode";
	
	public static final String HOST_EGPOINT_QUERY_URL = HOSET_PAY_URL + "/pay/sdk/get_egpoint";
	
	public static final String HOST_RESUME_EGPOINT_URL = HOSET_PAY_URL + "/pay/sdk/purchase_order/eg_pay";
	
	public static final String HOST_RECHARGE_ORDERID_URL = HOSET_PAY_URL + "/pay/sdk/recharge_order/create";
	
	public static final String HOST_OLCFG_URL = LOGIN_HOST_URL + "/param/confirm";
}
