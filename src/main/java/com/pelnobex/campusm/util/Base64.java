/*
 * Encodes to padded single-line ASCII; decodes with the MIME decoder, which ignores line breaks
 * and other characters outside the alphabet.
 */
package com.pelnobex.campusm.util;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (no line breaks) over java.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return new String(java.util.Base64.getEncoder().encode(bytes), StandardCharsets.US_ASCII);
	}

	public static byte[] decode(byte[] encoded) {
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}
}
