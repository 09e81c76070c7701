/*
 * String and numeric settings shared across the app: directory names, account values, request
 * parameters and keys for stored info. The directory paths are built once, when the class is
 * loaded, from StaticMethod.getSDCardPath.
 */
package com.ixvario.android.util;

import android.app.Activity;

import java.io.File;

public class StaticString
{
    public static final String APP_DOWN_TMP_DIR_NAME = "tmp";
    public static final String AUDIO_DOWN_DIR_NAME = "outline";
    public static final String APP_ROOT_DIR_NAME = "soyinkeplayer";
    /**
     * Not final, so it can be assigned at run time; it starts as null.
     */
    public static String UMENG_CHANNEL = null;
    /**
     * Fixed when the class loads; if the card is not mounted then, this becomes
     * "/sdcard/soyinkeplayer/" for the life of the process.
     */
    public static final String APP_ROOT_DIR = StaticMethod.getSDCardPath()
            + File.separator + APP_ROOT_DIR_NAME + File.separator;
    public static final String AUDIO_DOWN_DIR = APP_ROOT_DIR + AUDIO_DOWN_DIR_NAME
            + File.separator;
    /**
     * Uses the literal "tmp", the same text as APP_DOWN_TMP_DIR_NAME.
     */
    public static final String AUDIO_DOWN_TMP_DIR = APP_ROOT_DIR + "tmp"
            + File.separator;
    public static String uid = "YOUR_UID";
    public static String uides = "YOUR_UID";
    public static String pwd =
            "YOUR_PASSWORD";
    public static String SLEEPMODE_TIME = "0";

    public static Activity atc;

    public static final String agencyKey = "123456789";
    public static final int agencyId = 1;
    public static final String os = "android";
    public static final String appType = "mobile";
    public static final boolean encrypOpt = false;
    public static final String product = "ixvario";
    public static final String uResourceType = "1";

    public static final String QQLogin =
            "com.ixvario.android.sns.QQLoginImpl";
    public static final String KEY_ZHUANTI_INFO = "zhuanti_info";
    public static final String KEY_AUDIO_INFO = "audio_info";
    public static final String KEY_BOOK_INFO = "book_info";
    public static final String KEY_BOOK_CLASS_INFO = "book_class_info";
    public static final String KEY_BOOK_TYPE_INFO = "book_type_info";
    public static final String KEY_CARD_INFO = "card_info";

}
