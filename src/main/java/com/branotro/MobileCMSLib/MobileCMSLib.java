/*
 * Collects library-wide constants and global settings: edition codes and limits, return codes, and
 * the version, package, app and OEM names.
 */
package com.branotro.MobileCMSLib;

// 여러가지 설정을 한곳에서 관리하기 위한 래퍼 클래스
public class MobileCMSLib {

    public static final int LITE_VERSION = 1;
    public static final int PRO_VERSION = 2;

    public static final int LITE_VERSION_DEVICE_LIMIT = 5;
    public static final int LITE_VERSION_GCM_LIMIT = 1;
    public static final int PRO_VERSION_GCM_LIMIT = 10;

    public static String gVersionString = "4.9.0";
    /**
     * Defaults to the pro edition. It is static and not final, so code elsewhere can change it at
     * run time.
     */
    public static int gLiteVersion = MobileCMSLib.PRO_VERSION;
    /**
     * Return codes shared by the library; EasyConnectionWorker compares the result of
     * DeviceClient.queryInfo with RetCodeCancel.
     */
    public static final int RetCodeCancel = 0;
    public static final int RetCodeOk = 1;
    public static final int RetCodeError = -1;

    public static String gPackageName = "com.branotro.MobileCMSLib";
    public static String gAppName = "MobileCMS";
    public static String gOem = "syvalin";

}
