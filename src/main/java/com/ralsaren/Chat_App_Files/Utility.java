/*
 * Holds the service base address plus app-wide delivery constants and flags as static fields.
 */
package com.ralsaren.Chat_App_Files;

public class Utility {

    public static String URL_temp = "http://app-host.example/inTouch2/AppServices.asmx";
    /**
     * Message and image states share the values 0 not sent, 1 sending, 2 sent and 3 failed.
     */
    public static final int MSG_NOTSENT = 0;
    public static final int MSG_SENDING = 1;
    public static final int MSG_SENT = 2;
    public static final int MSG_SENT_FAILED = 3;
    public static final int IMAGE_NOTSENT = 0;
    public static final int IMAGE_SENDING = 1;
    public static final int IMAGE_SENT = 2;
    public static final int IMAGE_SENT_FAILED = 3;

    public static boolean isAnyMsgSending = false;
    public static boolean isAnyImgSending = false;
    public static boolean isRcvingAnyMsg = false;
}
