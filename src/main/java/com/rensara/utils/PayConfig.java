/*
 * Holds payment settings as public, mutable static fields that are shared across the whole
 * process. The provider fields stay null until something assigns them, while the Google key starts
 * as an empty string and the verification address is set where it is declared.
 */
package com.rensara.utils;

/**
 * Payment settings: the provider keys come from assets/rensara.properties (NetWorkMgr.initPaymentParams).
 */
public class PayConfig {
	public static String FORTUMO_SERVER_ID;
	public static String FORTUMO_INAPP_SECRET;
	public static String MOLSecret_Key;
	public static String MOLApplication_Code;
	public static String MIMOPAY_merchantCode;
	public static String MIMOPAY_secretKeyStaging;
	public static String MIMOPAY_secretKeyGateway;
	public static String cm_guid;
	public static String cm_secretKey;
	public static String upay_key;
	public static String upay_secret;
	public static String upay_channelkey;
	public static String mycard_KEY;
	public static String mycard_FacserviceID;

	/** Used until the server hands out the "googleKey" setting. */
	public static String GOOGLE_PUBLIC_KEY = "";
	/** The server's verification of a Google Play purchase. */
	public static String GOOGLE_EG_NOTIFY = "https://safeapi.gamevendor.example/gamepaysdk/pay/sdk/google/notify";
}
