/*
 * Bundles one chat entry's sender, text, time, image and send/receive status, without behavior.
 */
package com.ralsaren.Chat_App_Files;

import android.graphics.Bitmap;

class ChatDetail {
	String from, message, time;
	int msgSentStatus,imgSentStatus;
	Bitmap imgBitmap;
	Boolean ismsgSent,isReceived;
}
