/*
 * Collects the parameter names used as request keys, plus a base URL and a debug flag. Each KEY_
 * constant is the wire name of one field, and the wire name can differ from the Java name. For
 * example, KEY_OPEN_TOKEN sends access_token, KEY_USER_AVATAR sends header, and KEY_THIRD_UID
 * sends partner_uid, so look up the constant rather than guessing the field name.
 */
package com.syverel.manysdk.common;

/**
 * 网络常量
 * 
 */
public final class ConstantsKey {

    /**
     * This field is not final, so any code can change it at run time, and every reader sees the
     * change.
     */
    public static boolean DEBUG_MY = true;

    public static final String BASE_URL = "https://sdk-center.example/api";

	public static final String KEY_CHANNEL        = "channel";

	public static final String KEY_DEVICE_ID      = "device_id";

	public static final String KEY_APP_ID         = "appid";
	public static final String KEY_APP_KEY        = "app_key";

	public static final String KEY_USERNAME       = "username";
	public static final String KEY_NEW_PASSWORD   = "new_password";

	public static final String KEY_PASSWORD       = "password";
	public static final String KEY_PHONE_NUM      = "phone_num";
	public static final String KEY_EMAIL          = "email";
	public static final String KEY_VERIFCODE      = "verification_code";
	public static final String KEY_ID_CARD        = "id_card";
	public static final String KEY_USER_AVATAR    = "header";
	public static final String KEY_USER_NICKNAME  = "nickname";
	public static final String KEY_USER_SEX       = "sex";

	public static final String KEY_USER_REALNAME  = "realname";

	public static final String KEY_OPEN_ID        = "open_id";
	public static final String KEY_OPEN_TOKEN     = "access_token";
	public static final String KEY_OPEN_TOKEN_SECRET     = "access_secret";
	public static final String KEY_LOGIN_CHANNEL  = "login_channel";
	public static final String KEY_THIRD_UID      = "partner_uid";
	public static final String KEY_THIRD_TOKEN    = "partner_token";
	public static final String KEY_EXPIRE         = "expires";
	public static final String KEY_EVENT_INFO     = "event_info";
	public static final String KEY_EVENT_LABEL    = "event_label";
	public static final String KEY_EVENT_TIME     = "event_time";
	public static final String KEY_EVENT_COUNT    = "event_count";
	public static final String KEY_EVENT_ID       = "event_id";


}
