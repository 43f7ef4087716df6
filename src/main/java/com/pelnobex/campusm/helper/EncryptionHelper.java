package com.pelnobex.campusm.helper;

import com.pelnobex.campusm.util.Base64;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.SimpleCrypto;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts values kept in preferences (the push device token) with AES/CBC under the app's data
 * password, as SimpleCrypto.decryptAES reads them back: the password zero-padded or cut to 32
 * bytes, a zero IV, and Base64 text.
 */
public class EncryptionHelper {

	public static String encryptText(String text) {
		byte[] key = new byte[32];
		byte[] password = DataHelper.getEncryptionPassword().getBytes(StandardCharsets.UTF_8);
		// Password bytes past 32 are dropped; a shorter password leaves zeros at the end, e.g. 20
		// bytes gives 12 trailing zeros.
		System.arraycopy(password, 0, key, 0, Math.min(password.length, key.length));
		// The IV is 16 zero bytes to match decryptAES, so equal texts give equal output.
		byte[] encrypted = SimpleCrypto.encryptAESWS(text.getBytes(StandardCharsets.UTF_8), key, new byte[16]);
		return Base64.encodeBytes(encrypted);
	}

	/**
	 * Gives an empty string when the text cannot be decrypted.
	 */
	public static String decryptText(String encryptedText) {
		return SimpleCrypto.decryptAES(encryptedText, DataHelper.getEncryptionPassword());
	}
}
