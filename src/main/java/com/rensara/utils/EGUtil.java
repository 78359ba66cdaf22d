/*
 * Gathers static helpers that the SDK shares: URL and input checks, MD5 request signing, device,
 * locale and package queries, and a SharedPreferences store under one fixed name. getParam,
 * savePref and the order-id pair all read and write that store. The check methods return null when
 * the input passes; otherwise they return a localized message looked up by name through RUtils, so
 * a caller shows whatever comes back.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class EGUtil {
	private static final String PREF_NAME = "com.rensara.sdk.param";
	/** Part of what getDeviceId answers when the device gives no id. */
	public static final String NO_DEVICE_ID = "CannotGetDeviceId";

	/** True for an https page of the center's host, the only pages that the SDK's web screens open themselves. */
	public static boolean isCenterUrl(String url) {
		Uri uri = Uri.parse(url);
		// Scheme and host are compared exactly, so http, another host or a subdomain all give
		// false. Uri.parse does not throw on malformed text; it yields a null scheme or host,
		// which also gives false.
		return "https".equals(uri.getScheme()) && "center.game-sdk.example".equals(uri.getHost());
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff brings the signed byte into 0..255, so %02x prints two digits:
				// byte -1 becomes "ff", not "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The "sign" parameter: MD5 of the non-null parameters as "k=v" pairs sorted by key and joined by "&". */
	public static String getMd5Sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts the keys in natural String order, and any existing sign entry is
		// skipped. So {b=2, sign=x, a=1} signs the text "a=1&b=2". Values are not URL-encoded
		// here.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getValue() != null && !"sign".equals(entry.getKey())) {
				sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return md5(sb.toString());
	}

	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			// Without the phone-state permission, getDeviceId throws SecurityException, which the
			// catch below handles. A missing TelephonyManager or a null or empty id also falls
			// back to NO_DEVICE_ID.
			return TextUtils.isEmpty(id) ? NO_DEVICE_ID : id;
		} catch (SecurityException e) {
			return NO_DEVICE_ID;
		}
	}

	/** The phone model. */
	public static String getLocalInfo() {
		return Build.MODEL;
	}

	/** The device language, like "zh-CN". */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// An empty country leaves the language alone, so Locale("en") gives "en" and Locale("zh",
		// "CN") gives "zh-CN".
		return locale.getCountry().length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
	}

	/** A setting handed out by the server (EGParserJson), or def when there is none. */
	public static String getParam(Context context, String key, String def) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void savePref(Context context, String key, String value) {
		// commit writes to disk synchronously before it returns, and it blocks the calling thread
		// while doing so.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getOrderId(Context context, String key) {
		// An order id that was never saved reads as an empty string, not null.
		return getParam(context, key, "");
	}

	public static void setOrderId(Context context, String key, String orderId) {
		savePref(context, key, orderId);
	}

	public static boolean googleStoreExist(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Parses the "k=v|k=v|" text that EGPreference writes. */
	public static Map<String, String> getKeyValueMap(String text) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		// Splitting on the escaped bar drops trailing empty pieces. A piece with no "=", or one
		// that starts with "=", is skipped. So "a=1|=x|b|c=%20|" maps a to "1" and c to " ". Only
		// the values are URL-decoded.
		for (String pair : text.split("\\|")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	public static int getIntFromString(String text, int def) {
		try {
			// The text is trimmed first, so " 42 " gives 42. Null, empty, non-numeric or
			// out-of-int-range text returns def, because every exception is caught.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Input checks: null when valid, else the message to show. */
	public static String checkLoginNamePwd(Context context, String account, String pwd) {
		// Login applies exactly the registration rules: an account of 3 to 30 characters, then a
		// password of 6 to 20, and only the first failure is reported.
		return checkRegisterPwd(context, account, pwd);
	}

	public static String checkRegisterPwd(Context context, String account, String pwd) {
		String err = checkAccount(context, account);
		return err != null ? err : checkPwd(context, pwd);
	}

	public static String checkPhoneNumberAndAccount(Context context, String phone, String account) {
		String err = checkAccount(context, account);
		// The phone number must be 5 to 15 ASCII digits and nothing else. It is checked only when
		// the account has passed.
		if (err == null && (phone == null || !phone.matches("[0-9]{5,15}"))) {
			err = RUtils.getString(context, "eg_string_check_phone_number");
		}
		return err;
	}

	public static String checkChangePwd(Context context, String pwd, String confirmPwd) {
		String err = checkPwd(context, pwd);
		// Length is checked before equality, so pwd is known to be non-null when equals runs. A
		// null confirmPwd counts as not the same.
		if (err == null && !pwd.equals(confirmPwd)) {
			err = RUtils.getString(context, "eg_string_check_pwd_not_same");
		}
		return err;
	}

	private static String checkAccount(Context context, String account) {
		boolean ok = account != null && account.length() >= 3 && account.length() <= 30;
		return ok ? null : RUtils.getString(context, "eg_string_check_account_length");
	}

	private static String checkPwd(Context context, String pwd) {
		boolean ok = pwd != null && pwd.length() >= 6 && pwd.length() <= 20;
		return ok ? null : RUtils.getString(context, "eg_string_check_pwd_length");
	}
}
