/*
 * Turns a numeric screen id into a new fragment instance for the SDK's dialog screens. Ids
 * 101–103, 1101–1104 and 2101–2107 each map to one fragment class; any other id gives null.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.BandingEmailFragment;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.EGBandingNewFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.FindEmailNewFragment;
import com.rensara.sdk.fragment.FindPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdStyleNewFragment;
import com.rensara.sdk.fragment.GameNewPayInputPwdFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.RechargeAndBuyNewFragment;
import com.rensara.sdk.fragment.RegBandingEGAccountFragment;
import com.rensara.sdk.fragment.RegNewFragment;

public class FragmentFactory {
	/**
	 * Each call builds a new instance. For example, 2104 yields a RechargeAndBuyNewFragment, while
	 * 999 falls to the default case and returns null, so callers must check the result before
	 * using it.
	 */
	public static BaseFragment createNewFragment(int fragment) {
		BaseFragment bf = null;
		switch (fragment) {
		case 101:
			bf = new LoginEntryNewFragment();
			break;
		case 102:
			bf = new EGNewLoginFragment();
			break;
		case 103:
			bf = new RegNewFragment();
			break;

		case 1101:
			bf = new FindPwdStyleNewFragment();
			break;
		case 1102:
			bf = new FindPhoneNewFragment();
			break;
		case 1103:
			bf = new FindEmailNewFragment();
			break;
		case 1104:
			bf = new FindPwdPhoneNewFragment();
			break;

		case 2101:
			bf = new ChooseWhichPaymentFragment();
			break;
		case 2102:
			bf = new GameNewPayInputPwdFragment();
			break;
		case 2103:
			bf = new EGBandingNewFragment();
			break;
		case 2104:
			bf = new RechargeAndBuyNewFragment();
			break;
		case 2105:
			bf = new RegBandingEGAccountFragment();
			break;
		case 2106:
			bf = new BandingEGAccountFragment();
			break;
		case 2107:
			bf = new BandingEmailFragment();
			break;
		default:
			break;
		}
		return bf;
	}
}
