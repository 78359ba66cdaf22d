/*
 * Keeps the remembered accounts in memory and mirrors them to preferences, with index 0 treated as
 * the default account. getInstance loads the list on first use. Every method that changes the list
 * ends with save, so the stored order always follows memory. Each entry is stored under numbered
 * keys (EG_PREF_NAME + i and its siblings), with the count under "eg_cursor".
 */
package com.rensara.sdk.mgr;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountMgr {
	private static AccountMgr mInstance = null;

	public List<Account> mAccounts;
	public static class Account{
		public String account;
		public String old_pwd;
        public String new_pwd;
		public String type;

        public Account(String account, String old_pwd, String new_pwd,String type){
            this.account = account;
            this.old_pwd = old_pwd;
            this.new_pwd = new_pwd;
            this.type = type;
        }

        public Account(){
            this.account = null;
            this.old_pwd = null;
            this.new_pwd = null;
            this.type = null;
        }

    }

	public static AccountMgr getInstance(){
		if(null == mInstance){
			mInstance = new AccountMgr();
			mInstance.load();
		}

		return mInstance;
	}

	public static Context getContext(){
		return EGSDKImpl.getInstance().getContext();
	}

	public void load() {
		Context context = AccountMgr.getContext();
		// Reads up to the saved count; slots with a missing or empty name are skipped, so the list
		// can come back shorter than cnt.
		int cnt = EGPreference.readInt(context, "eg_cursor", 0);

		mAccounts = new ArrayList<Account>();
		for (int i = 0; i < cnt; ++i) {
			String eg_account = EGPreference.readString(context, EGPreference.EG_PREF_NAME + i);
            String eg_oldPwd = EGPreference.readString(context, EGPreference.EG_PREF_OLDPWD + i);
            String eg_newPwd = EGPreference.readString(context, EGPreference.EG_PREF_NEWPWD + i);
			String eg_type = EGPreference.readString(context, EGPreference.EG_PREF_TYPE + i);

            if (null == eg_account || eg_account.length() < 1){
				continue;
			}

            Account acc = new Account(eg_account, eg_oldPwd, eg_newPwd, eg_type);
			mAccounts.add(acc);
		}
	}

	public void save(){

		Context context = AccountMgr.getContext();

		// A null list wipes the whole preference store through clearPrefs rather than writing a
		// count of 0.
		if(null == mAccounts){
			EGPreference.clearPrefs(context);
		}else{
			// Nameless entries are dropped and the rest are renumbered from 0. For example, [a,
			// "", b] is written as slots 0=a and 1=b with eg_cursor 2. Slots above the new count
			// are left in place, but load never reads past eg_cursor.
			int savedCnt = 0;
			for (int i = 0; i < mAccounts.size(); ++i) {
				if(null == mAccounts.get(i).account || mAccounts.get(i).account.length() < 1){
					continue;
				} else {
                    EGPreference.saveString(context, EGPreference.EG_PREF_NAME + savedCnt, mAccounts.get(i).account);
                    EGPreference.saveString(context, EGPreference.EG_PREF_OLDPWD + savedCnt, mAccounts.get(i).old_pwd);
                    EGPreference.saveString(context, EGPreference.EG_PREF_NEWPWD + savedCnt, mAccounts.get(i).new_pwd);
					EGPreference.saveString(context, EGPreference.EG_PREF_TYPE + savedCnt, mAccounts.get(i).type);
                    savedCnt++;
                }
			}

			EGPreference.saveInt(context, "eg_cursor", savedCnt);
		}
	}

	public Account getDefault(){
		return mAccounts.size() <= 0 ? null : mAccounts.get(0);
	}

	public void setDefault(int index){
		// Index 0 is already the default and out-of-range indexes are ignored; any other entry
		// moves to the front and the entries before it shift down by one.
		if(index > 0 && index < mAccounts.size()){
			Account acc = mAccounts.get(index);
			mAccounts.remove(index);
			mAccounts.add(0, acc);
			save();
		}
	}

	public void delDefaultPwd() {
        Account acc = getDefault();
        acc.new_pwd = "";
        acc.old_pwd = "";
        save();
    }

	public void addDefault(Account account) {

		// The first entry is dropped straight away when its name matches exactly; the loop below
		// removes any matches further down.
		if (!(mAccounts.size() <= 0 
				|| null == mAccounts.get(0).account
				|| null == account.account 
				|| !mAccounts.get(0).account.contentEquals(account.account))) {
			mAccounts.remove(0);
		}

		// The account therefore ends up once and at the front, e.g. adding a to [b, a, c] gives
		// [a, b, c].
		Iterator<Account> iterator = mAccounts.iterator();
		while (iterator.hasNext()) {
			Account acc = iterator.next();
			if (null == acc || null == acc.account) {
				continue;
			}

			if (acc.account.contentEquals(account.account)) {
				iterator.remove();
			}
		}

		mAccounts.add(0, account);
		save();
	}

	public void removeAt(int index) {
		if (null != mAccounts && index < mAccounts.size()) {
			mAccounts.remove(index);
			save();
		}
	}

	public Account getAt(int index) {
		return mAccounts == null || mAccounts.size() <= 0 ? null : mAccounts.get(index);
	}

	public int getAccCnt() {
		return mAccounts.size();
	}

	/**
	 * Returns the first entry whose name matches exactly, or null when the list or the name is
	 * null or nothing matches.
	 */
	public Account getByName(String account) {
		if (null == mAccounts || null == account) {
			return null;
		}

		for (Account acc : mAccounts) {
			if (null == acc || null == acc.account) {
				continue;
			}

			if (acc.account.contentEquals(account)) {
				return acc;
			}
		}

		return null;
	}
}
