/*
 * Static logging helpers that write to the Android log under the BadukTV tag, each gated by the
 * DEBUG flag, plus overloads that append a hex dump of byte data. The DLog overloads do not test
 * DEBUG themselves, but they print through log, so they also print nothing when DEBUG is false.
 */
package com.welvavex.moo.baduktv.om;

import android.util.Log;

import java.nio.ByteBuffer;

public class Debug {

	public static final String LOG_TAG = "BadukTV";

	/**
	 * Public and mutable; setting it to false silences every method here.
	 */
	public static boolean DEBUG = true;

	public static void log(String message) {

		if (DEBUG) {
			Log.d(LOG_TAG, message);
		}
	}

	public static void log(String message, ByteBuffer value) {
		if (DEBUG && value != null) {
			// Dumps the backing array from index 0 up to limit(), whatever the buffer's position.
			log(message + getByteArrayString(value.array(), value.limit()));
		}
	}

	public static void log(String message, byte[] value) {
		if (DEBUG && value != null) {
			log(message + getByteArrayString(value, value.length));
		}
	}

	public static void logw(String message) {
		if (DEBUG) {
			Log.w(LOG_TAG, message);
		}
	}

	public static void logi(String message) {

		if (DEBUG) {
			Log.i(LOG_TAG, message);
		}
	}

	public static void loge(String message) {
		if (DEBUG) {
			Log.e(LOG_TAG, message);
		}
	}

	public static void DLog(String message, ByteBuffer value) {
		if (value != null) {
			log(message + getByteArrayString(value.array(), value.limit()));
		}
	}

	public static void DLog(String message, byte[] value) {
		if (value != null) {
			log(message + getByteArrayString(value, value.length));
		}
	}

	private static final String HEX_FORMAT = "%02X";

	/**
	 * Writes "[length]" and then each byte as two uppercase hex digits, with "|" after every
	 * eighth byte and a space after the others. For example, nine bytes of 0x01 give "[9]01 01 01
	 * 01 01 01 01 01|01 ". A null array gives an empty string.
	 */
	private static String getByteArrayString(byte[] value, int length) {

		StringBuffer hexdump = new StringBuffer();

		if (value != null) {

			hexdump.append("[" + length + "]");

			for (int i = 0; i < length; i++) {
				hexdump.append(String.format(HEX_FORMAT, value[i]));

				if (i % 8 == 7) {
					hexdump.append("|");
				} else {
					hexdump.append(" ");
				}
			}
		}

		return hexdump.toString();
	}
}
