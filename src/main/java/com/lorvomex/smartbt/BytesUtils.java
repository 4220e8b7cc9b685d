/*
 * Byte-array helpers: concatenation, and a hex dump for logging.
 */
package com.lorvomex.smartbt;

public class BytesUtils {

	/** A new array holding the first array followed by the second. */
	public static byte[] appendToByteArray(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/** The bytes as two-digit hex numbers separated by spaces, for the logs. */
	public static String BytesToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0) sb.append(' ');
			// Masking with 0xff keeps negative bytes to two digits: {0x0A, (byte) 0xFF} gives "0A
			// FF", where the sign-extended int would print FFFFFFFF.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
