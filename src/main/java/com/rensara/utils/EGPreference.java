/*
 * Stores string key-value settings in a private file under the context's files directory while
 * external storage reports mounted. It uses a private SharedPreferences store otherwise, or when
 * the file write fails. readString consults the file first and falls back to the shared store, so
 * a key present in both resolves to the file's value. Every save rewrites the whole file from a
 * freshly read map, and ints are kept as their decimal strings.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EGPreference {
	private static final String TAG = "EGSDK.Pref";
	
	public static String EG_PREF_LOGIN_DIRECTLY = "login_directly";
	public static String EG_PREF_NAME = "eg_account";
	public static String EG_PREF_OLDPWD = "eg_oldPwd";
	public static String EG_PREF_NEWPWD = "eg_newPwd";
	public static String EG_PREF_TYPE = "eg_type";
	public static String EG_PREF_REMEMBER_PWD = "remember_pwd";
	public static String EG_PREF_PWD_LEN = "pwd_len";
	public static String EG_PREF_LOGIN_TYPE = "login_type";
	public static String EG_PREF_ISBINDED = "isbinged";
	
	private static String EG_SDK_PREF_TAG = "com.rensara.sdk.acc2";
	private static String EG_SDK_FILE_DIR = "/com.rensara.sdk2";
	private static String EG_SDK_FILE_NAME = "/acc";
	
	public static String EG_SDK_ISFIRST = "isfirst";
	public static String EG_SDK_DEVICEREG = "devicereg";
	public static String EG_SDK_DEVICEID = "deviceid";
	
	private static void logDbg(String info) {
		EGUtil.log(TAG, info);
	}
	
	/**
	 * A missing key comes back from readString as an empty string, which yields def here; a
	 * non-empty value goes to EGUtil.getIntFromString with the same default.
	 */
	public static int readInt(Context context, String tag, int def) {
		String vals = readString(context, tag);
		if (vals != null && vals.length() > 0) {
			return EGUtil.getIntFromString(vals, def);
		} else {
			return def;
		}
	}


	public static String readString(Context context, String tag) {
		// check the app's own file first (while external storage is mounted), then check sharedpref
		boolean done = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (done == true) {
			// the app's own file
			Map<String, String> keyVals = readPrefsFromFile(context);
			// A file that is missing, empty or lacks tag falls through to the shared store, whose
			// default "" makes absent keys read as empty.
			if (keyVals != null && keyVals.containsKey(tag)) {
			   String result = keyVals.get(tag);
			   logDbg("readString from file:" + tag);
			   return result;
			}
		}
		
		SharedPreferences share = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
		String result = share.getString(tag, "");
		logDbg("readString from data:" + tag);
		return result;
	}
	
	public static boolean saveInt(Context context, String tag, int value) {
		return saveString(context, tag, String.valueOf(value));
	}

	public static boolean saveString(Context context, String tag, String value) {
		// PS: when external storage is mounted, write to the app's own file, else write to sharedpref
		// when it is mounted, don't write to sharedpref,always check the app's preference file firstly.
		boolean done = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if (done == true) {
			// the app's own file
			Map<String,String> results = readPrefsFromFile(context);
			if (results == null) {
				results = new HashMap<String,String>();
			}
			if (results != null) {
			   results.put(tag, value);
			}
			
			boolean saved = writePrefsToFile(context, results);
			// If the file write fails, the value goes to the shared store instead, which
			// readString still reaches when the file lacks the key.
			if (saved) {
				logDbg("saveString to file:" + tag);
				return true;
			}
		}
		
		SharedPreferences share = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
		logDbg("saveString to data:" + tag);
		return share.edit().putString(tag, value).commit();
	}
	
	public static boolean clearPrefs(Context context) {
		// clear the app's file record
		boolean handled = false;
		boolean done = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (done == true) {
			// clear all old data
			boolean cleared = clearPrefsOfFile(context);
			if (cleared) {
				handled = true;
			}
		}
		
		// clear all old data; readString falls back to sharedpref, so it is cleared as well
		SharedPreferences share = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);	
		logDbg("clearPrefs sharedpref");
		// Both stores are cleared regardless of the file result; the return is true when either
		// clear succeeded.
		handled = share.edit().clear().commit() || handled;
		
		return handled;
	}
	
	private static Map<String,String> readPrefsFromFile(Context context) {
		// The path is the files directory plus EG_SDK_FILE_DIR and EG_SDK_FILE_NAME, the same one
		// writePrefsToFile builds.
		String filePath = context.getFilesDir().getAbsolutePath() + EG_SDK_FILE_DIR + EG_SDK_FILE_NAME;
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				int available = fis.available();
				if (available > 0) {
					byte[] buf = new byte[available+1];
					int len= fis.read(buf);
					if (len > 0) {
						String results = new String(buf);
						return EGUtil.getKeyValueMap(results);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeInputStream(fis);
			}
		}
		return null;
	}
	
	private static boolean clearPrefsOfFile(Context context) {
		// Writing an empty map truncates the file to zero bytes, which readPrefsFromFile then
		// reads as null.
		Map<String, String> results = new HashMap<String, String>();
		return writePrefsToFile(context, results);
	}
	
	private static boolean writePrefsToFile(Context context, Map<String, String> keyVals) {
		boolean opened = false;
		String dirPath = context.getFilesDir().getAbsolutePath() + EG_SDK_FILE_DIR;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			// mkdir creates only the last directory level; the dir.exists() check below skips
			// writing when it fails.
			dir.mkdir();
		}
		
		if (dir.exists()) {
			File file = new File(dir.getAbsolutePath() + EG_SDK_FILE_NAME);
			FileOutputStream fos = null;
			try {
				// Opening the stream truncates the file, so the map passed in must hold every
				// entry to keep.
				fos = new FileOutputStream(file);
				if (fos != null) {
					Set<String> keys = keyVals.keySet();
					Iterator<String> it = keys.iterator();
					StringBuilder sb = new StringBuilder();
					while(it.hasNext()) {
						String key = it.next();
						String value = keyVals.get(key);
						// values are URL-encoded, so a '|' or '=' in them keeps its entry
						sb.append(key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8") + "|");
					}
					// Entries are joined as key=value| in map order. For example, a map with a
					// mapped to "x|y" writes a=x%7Cy|, and a null value is written as the text
					// null. Keys are not encoded.
					fos.write(sb.toString().getBytes());
					fos.flush();
					opened = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeOutputStream(fos);
			}
		}
		return opened;
	}
}
