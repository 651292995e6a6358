/*
 * Exposes a matched encrypt/decrypt pair that each take and return a String.
 */
package com.ralsaren.Chat_App_Files;

public class AESEncDec {
	
	String text1;
	byte[] data;

	public String encrypt(String text) {


		return text;

	}
	public String decrypt(String text) {

		return text;

	}
}
