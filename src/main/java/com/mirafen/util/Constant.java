/*
 * Holds the string and number constants shared across the app: the name of the preferences file
 * and the keys stored in it, server addresses, and the code values used for orders, vehicles,
 * devices and broadcast actions. Nothing here changes at run time. Most keys are read and written
 * through PreferencesUtil and PushUtil, which all use the one file named by USER_PARAMS.
 */
package com.mirafen.util;

public class Constant {
    /**
     * Charset used by HttpUtil both to decode server replies and to URL-encode multipart text
     * fields, so changing it changes the bytes on both paths.
     */
    public  final static String ENCODING = "UTF-8";
    public final static boolean debug = false;
    public final static String MSG_KEY = "MSG_KEY";

    public final static String SERVICE_URL = "http://www.service-host.example/service";

    public  final static String SERVICE_CODE = "YOUR_SERVICE_CODE";


    /**
     * Built once, when the class loads, by joining SERVICE_URL and a fixed path that ends in an
     * open query parameter; callers append the image path directly, so the appended path must
     * already be URL-safe.
     */
    public final static String IMAGE_URL = SERVICE_URL + "/service/upload/getImage?path=";

    /**
     * Keys in the shared preferences file used by PushUtil; BAIDU_PUSH_BIND_FLAG_OK is the stored
     * value that marks a completed bind, not a key.
     */
    public final static String BAIDU_PUSH = "BAIDU_PUSH";
    public final static String BAIDU_PUSH_BIND_FLAG = "BAIDU_PUSH_BIND_FLAG";
    public final static String BAIDU_PUSH_BIND_FLAG_OK = "BAIDU_PUSH_BIND_FLAG_OK";
    public final static String BAIDU_PUSH_BIND_APP_ID = "BAIDU_PUSH_BIND_APP_ID";
    public final static String BAIDU_PUSH_BIND_USER_ID = "BAIDU_PUSH_BIND_USER_ID";
    public final static String BAIDU_PUSH_BIND_CHANNEL_ID = "BAIDU_PUSH_BIND_CHANNEL_ID";
    public final static String BAIDU_PUSH_BIND_REQUEST_ID = "BAIDU_PUSH_BIND_REQUEST_ID";

    /**
     * Name of the preferences file itself, opened by PreferencesUtil.getPreferences; the
     * USER_PARAMS_* values below are keys inside it.
     */
    public final static String USER_PARAMS = "USER_PARAMS";
    public final static String USER_PARAMS_FIRST = "USER_PARAMS_FIRST";
    /**
     * Unlike its neighbours, this key's stored name is just "UID", so a search for the
     * USER_PARAMS_ prefix will not find it in the file.
     */
    public final static String USER_PARAMS_UID = "UID";
    public final static String USER_PARAMS_AVATAR = "USER_PARAMS_AVATAR";
    public final static String USER_PARAMS_USERNAME = "USER_PARAMS_USERNAME";
    public final static String USER_PARAMS_GENDER = "USER_PARAMS_GENDER";
    public final static String USER_PARAMS_LOCATION = "USER_PARAMS_LOCATION";

    public final static String USER_PARAMS_COURIER_ID = "USER_PARAMS_COURIER_ID";
    public final static String USER_PARAMS_COURIER_STATUS = "USER_PARAMS_COURIER_STATUS";
    public final static String USER_PARAMS_COURIER_ENABLE = "USER_PARAMS_COURIER_ENABLE";
    /**
     * These two are values, not keys; they are the strings "1" and "0", so compare them with
     * equals, never by parsing as booleans.
     */
    public final static String USER_PARAMS_COURIER_STATUS_PASS = "1";
    public final static String USER_PARAMS_COURIER_STATUS_NOTPASS = "0";
    public final static String USER_PARAMS_COURIER_STATUS_DOING = "USER_PARAMS_COURIER_STATUS_DOING";

            public final static String USER_PARAMS_PROVINCE = "USER_PARAMS_PROVINCE";
    public final static String USER_PARAMS_CITY = "USER_PARAMS_CITY";
    public final static String USER_PARAMS_DISTRICT = "USER_PARAMS_DISTRICT";
    public final static String USER_PARAMS_LONGITUDE = "USER_PARAMS_LONGITUDE";
    public final static String USER_PARAMS_LATITUDE = "USER_PARAMS_LATITUDE";
    public final static String USER_PARAMS_PHONE = "USER_PARAMS_PHONE";

    public final static String USER_PARAMS_CAREER = "USER_PARAMS_CAREER";
    public final static String USER_PARAMS_ADDRESS = "USER_PARAMS_ADDRESS";
    public final static String USER_PARAMS_SKILL = "USER_PARAMS_SKILL";
    public final static String USER_PARAMS_REALNAME = "USER_PARAMS_REALNAME";

    public final static String HISTORY_ADDRESS = "HISTORY_ADDRESS";

    public final static String SMS_CODE = "SMS_CODE";

    /**
     * JSON or extra field names, written in lower camel case, unlike the upper-case preference
     * keys.
     */
    public final static String ORDER_COUNT = "count";
    public final static String ORDER_ID = "orderId";


    /**
     * Order types are numeric codes kept as strings, so "1" and 1 do not match.
     */
    public final static String ORDER_TYPE_DELIVERY = "1";
    public final static String ORDER_TYPE_SHOPPING = "2";
    public final static String ORDER_TYPE_AGENCY = "3";

    /**
     * The constant names and stored values differ, such as SEND holding "NEW" and FINISH holding
     * "COMPLETE", so match incoming data against the value.
     */
    public final static String ORDER_STATUS_REQUEST = "REQUEST";
    public final static String ORDER_STATUS_REQUEST_CANCLE = "REQUEST_CANCLE";
    public final static String ORDER_STATUS_SEND = "NEW";
    public final static String ORDER_STATUS_SEND_CANCLE = "CANCEL";
    public final static String ORDER_STATUS_FINISH = "COMPLETE";
    public final static String RING_ACTION="RING_ACTION";

    /**
     * Action strings, each distinct from the others so that any receiver can tell which screen or
     * order view a message is about.
     */
    public final static String CLOSE_ACTION_REQUEST_ORDER = "CLOSE_ACTION_REQUEST_ORDER";
    public final static String CLOSE_ACTION_ORDER_TRACE = "CLOSE_ACTION_ORDER_TRACE";
    public final static String CLOSE_ACTION_SEND_ORDER = "CLOSE_ACTION_SEND_ORDER";
    public final static String CLOSE_ACTION_SHOPPING_ORDER = "CLOSE_ACTION_SHOPPING_ORDER";
    public final static String CLOSE_ACTION_AGENCY_ORDER = "CLOSE_ACTION_AGENCY_ORDER";
    public final static String GOTO_ORDER="GOTO_ORDER";

    /**
     * Vehicle type values are lower-case words and the multi-word one uses an underscore, so any
     * comparison is case-sensitive unless callers normalise.
     */
    public final static String VEHICLE_TYPE_BICYCLE = "bicycle";
    public final static String VEHICLE_TYPE_CAR = "car";

    public final static String VEHICLE_TYPE_ELECTROMBILE = "electrombile";
    public final static String VEHICLE_TYPE_TRUCK = "truck";
    public final static String VEHICLE_TYPE_BUS = "bus";
    public final static String VEHICLE_TYPE_SUBWAY = "subway";
    public final static String VEHICLE_TYPE_WALK = "walk";
    public final static String VEHICLE_TYPE_MOTORCYCLE = "motorcycle";
    public final static String VEHICLE_TYPE_COMMERCIAL_VEHICLE = "commercial_vehicle";

    /**
     * Device type codes are strings "3" and "4"; no other device codes are defined here.
     */
    public final static String DEVICE_TYPE_ANDRIOD = "3";
    public final static String DEVICE_TYPE_IOS = "4";

    /**
     * The two ends of a route as int codes, for telling apart a start point and an end point.
     */
    public static final int LOCATION_FROM = 1;
    public final static int LOCATION_TO = 2;

    public static final int ACTION_CALL = 10001;

}
