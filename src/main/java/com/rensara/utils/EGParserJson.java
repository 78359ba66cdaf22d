/*
 * Turns JSON response bodies into result objects or stored preferences. The NetworkResult parsers
 * share one shape: a null body marks a network error, and any JSON failure marks a server error.
 * Otherwise the numeric code is stored, with code 0 taking the payload from the result object and
 * any other code taking the reason text. The user parsers fill an EGSDK.UserInfo that starts
 * cleared and is cleared again on any exception, so a caller sees either the full user record or
 * the defaults plus at most the code. The key and config parsers write values through
 * EGUtil.savePref and return nothing.
 */
package com.rensara.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.NetWorkMgr;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EGParserJson {
	private static String TAG = "EGParserJson";
	
	/**
	 * Parses val as a decimal int and returns def on any failure, including null; for example "12"
	 * gives 12 and "ok" gives def.
	 */
	private static int str2Int(String val, int def) {
		int value = def;
		try {
			value = Integer.parseInt(val);
		} catch (Exception e) {}
		return value;
	}

	/****
	 * {
      "code": 0,
      "reason": "get order success",
      "result": {
        "orderId": "TEST20140211101500003"
        }
      * }
	 ******/

	public static NetWorkMgr.NetworkResult parserGetOrderId(String json) {
		NetWorkMgr.NetworkResult Result = new NetWorkMgr.NetworkResult();
		if (json == null) {
			Result.networkErr();
		}
		else
		{
			try {
				JSONObject root = new JSONObject(json);
	            
				// getString also accepts a numeric code and returns its text form, so both 0 and
				// "0" reach str2Int; a missing code key throws and lands in serverErr.
				int code = str2Int(root.getString("code"), -1);
				Result.code = code;
				if(Result.code == 0){
					JSONObject content = root.getJSONObject("result");
					Result.result = content.getString("orderId");
				}
				else{
					// A non-zero code with no reason key throws here and goes to serverErr, even
					// though code was already set.
					Result.result = root.getString("reason");
				}
			} catch (Exception e) {
				Result.serverErr();
			}
		}
		return Result;
	}
	

	/****
	 * {
      "code": 0,
      "reason": "get order success",
      "result": {
        "egPoint":"1234",
        "price":0.99
        }
      * }
	 ******/

	public static NetWorkMgr.NetworkResult parserGetResult(String json) {
		NetWorkMgr.NetworkResult Result = new NetWorkMgr.NetworkResult();
		if (json == null) {
			Result.networkErr();
		}
		else
		{
			try {
				JSONObject root = new JSONObject(json);
	            
				int code = str2Int(root.getString("code"), -1);
				Result.code = code;
				if(Result.code == 0){
					JSONObject content = root.getJSONObject("result");
					// Both keys are checked in turn, so when the payload carries both egPoint and
					// price, the price value overwrites the point value.
					if(content.has("egPoint"))
					   Result.result = content.getString("egPoint");
					if(content.has("price"))
					   Result.result = content.getString("price");
				}
				else{
					Result.result = root.getString("reason");
				}
			} catch (Exception e) {
				Result.serverErr();
			}
		}
		return Result;
	}
	
	public static NetWorkMgr.NetworkResult parserPostJson(String json) {
		NetWorkMgr.NetworkResult Result = new NetWorkMgr.NetworkResult();
		if (json == null) {
			Result.networkErr();
		}
		else
		{
			try {
				JSONObject root = new JSONObject(json);
	            
				int code = str2Int(root.getString("code"), -1);
				Result.code = code;
				Result.result = root.getString("reason");
			} catch (Exception e) {
				Result.serverErr();
			}
		}
		return Result;
	}
	
	// {"code":0,"reason":"OK","result":{"key":"key"}}

	public static void parserGoogleKeyJson(String json, Activity mActivity)
	{
		try {
			JSONObject jsonobj = new JSONObject(json);

			String code = jsonobj.getString("code");
			// Unlike the other parsers, this uses Integer.parseInt directly, so a non-numeric code
			// goes to the catch and is logged as a failure.
			int errCode = Integer.parseInt(code);

			if (errCode == 0) {
				JSONObject result = jsonobj.getJSONObject("result");
				String googleKey = result.getString("key");
				if(!TextUtils.isEmpty(googleKey))
				{
					EGUtil.savePref(mActivity, "googleKey", googleKey);
				}
			}
			else
			{
				EGUtil.log(TAG, "google key get fail");
			}

		} catch (Exception e) {
			e.printStackTrace();
			EGUtil.log(TAG, "google key get fail");
		}
		
	}

	
	public static void parserSyncCfg(String json, Activity mActivity)
	{
		int code = -1;
		try {
			JSONObject jsonobj = new JSONObject(json);
            
			code = jsonobj.getInt("code");
			if (code != 0) {
				EGUtil.log(TAG, "parseCfg code " + code);
				return;
			}
			
			JSONObject result = jsonobj.getJSONObject("result");
			JSONArray pairs = result.getJSONArray("paramInfoList");
			
			if (pairs == null || pairs.length() <= 0) {
				EGUtil.log(TAG, "parseCfg pairs null");
				return;
			}
			
			int len = pairs.length();
			// Each entry is URL-decoded and saved under its own key. An exception on any entry,
			// such as a missing paramValue, ends the loop: entries after it are not saved, while
			// those before it stay saved.
			for (int i = 0; i < len; i++) {
				JSONObject jo = pairs.getJSONObject(i);
				String key = jo.getString("paramKey");
				String value = jo.getString("paramValue");
				value = URLDecoder.decode(value, "UTF-8");
				
				if (key != null && value != null) {
					// Empty keys or values are skipped, so an empty value never overwrites a
					// stored one.
					if (key.length() > 0 && value.length() > 0)
					   EGUtil.savePref(mActivity, key, value);
				}
			}
			
	    } catch (Exception e) {}
	}
	
	public static EGSDK.UserInfo parserFastRegister(String json) {
		// defaults
		EGSDK.UserInfo message = new EGSDK.UserInfo();
		message.clear();
		
		// set with error code
		try {
			JSONObject jsonobj = new JSONObject(json);
			
			String code = jsonobj.getString("code");
			int errCode = str2Int(code, -1);
			message.code = errCode;
			if (errCode == 0) {
				// parse result
				JSONObject result = jsonobj.getJSONObject("result");
				JSONObject userinfo = result.getJSONObject("userinfo");
				
				String phoneIsBound = userinfo.getString("isBindPhone");
				String emailIsBound = userinfo.getString("isBindEmail");
				String accountIsBound = userinfo.getString("isBindEgAccount");
				String eventFlag = userinfo.getString("isRegistEvent");
				String uid = userinfo.getString("shortUid");
				String longId = userinfo.getString("uid");
				String account = userinfo.getString("username");
				String token = userinfo.getString("accessToken");
				
				// The user is accepted only when shortUid is non-empty; otherwise message keeps
				// the cleared defaults apart from code.
				if (uid != null && uid.length() > 0) {
					// An empty username is stored as null here, while parserLoginJson leaves the
					// field as clear() set it.
					account = (TextUtils.isEmpty(account)) ? null : account;
					message.account = account;
					message.longUid = longId;
					message.uid = uid;
					message.token = token;
					// Each flag is true only for the exact text "1"; values such as "true" or "2"
					// give false.
					message.phonebound = (phoneIsBound != null && phoneIsBound.contentEquals("1"))? true:false;
					message.emailBound = (emailIsBound != null && emailIsBound.contentEquals("1"))? true:false;
					message.accountBound = (accountIsBound != null && accountIsBound.contentEquals("1"))? true:false;
					message.isRegistEvent = (eventFlag != null && eventFlag.contentEquals("1"))? true:false;
				} 
			}
		} catch(Exception e) {
			message.clear();
		}
		return message;
	}
	
	public static EGSDK.UserInfo parserRegJson(String json) {
		// defaults
		EGSDK.UserInfo message = new EGSDK.UserInfo();
		message.clear();
		
		// set with error code
		try {
			JSONObject jsonobj = new JSONObject(json);
			// Only the code is read; on a parse failure, code keeps the value clear() gave it.
			message.code = str2Int(jsonobj.getString("code"), -1);
		} catch (Exception e) {}
		return message;
	}
	
	public static EGSDK.UserInfo parserLoginJson(String json) {
		// defaults
		EGSDK.UserInfo message = new EGSDK.UserInfo();
		message.clear();
		
		// set with error code
		try {
			JSONObject jsonobj = new JSONObject(json);
			
			String code = jsonobj.getString("code");
			int errCode = str2Int(code, -1);
			message.code = errCode;
			if (errCode == 0) {
				// parse result
				JSONObject result = jsonobj.getJSONObject("result");
				JSONObject userinfo = result.getJSONObject("userinfo");
				
				String phoneIsBound = userinfo.getString("isBindPhone");
				String emailIsBound = userinfo.getString("isBindEmail");
				String accountIsBound = userinfo.getString("isBindEgAccount");
				String eventFlag = userinfo.getString("isRegistEvent");
				String uid = userinfo.getString("shortUid");
				String longId = userinfo.getString("uid");
				String account = userinfo.getString("username");
				String token = userinfo.getString("accessToken");
				
				if (uid != null && uid.length() > 0) {
					if (account != null && account.length() > 0)
					   message.account = account;
					message.longUid = longId;
					message.uid = uid;
					message.token = token;
					message.phonebound = (phoneIsBound != null && phoneIsBound.contentEquals("1"))? true:false;
					message.emailBound = (emailIsBound != null && emailIsBound.contentEquals("1"))? true:false;
					message.accountBound = (accountIsBound != null && accountIsBound.contentEquals("1"))? true:false;
					message.isRegistEvent = (eventFlag != null && eventFlag.contentEquals("1"))? true:false;
				} 
			}
		} catch(Exception e) {
			message.clear();
		}
		return message;
	}
	
	public static boolean parserGGJson(String json) {
		boolean message = true;
		
		// Returns false for a null or empty body and true for anything else, without parsing it.
		if(json == null || json.equals(""))
		   message = false;
		return message;
	}
}
