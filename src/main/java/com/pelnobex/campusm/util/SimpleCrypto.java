package com.pelnobex.campusm.util;

import com.pelnobex.campusm.Dbg;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two schemes: string keys stretched by generateKeyFromSeed with hex-encoded output
 * (encrypt/decrypt), and raw AES/CBC/PKCS5Padding keys (decryptAES, decryptAESWS, encryptAESWS).
 */
public class SimpleCrypto {

	/**
	 * Decrypt hex-encoded data
	 * @param key Key we are using to decrypt
	 * @param encrypted The data to decrypt
	 * @return Plain Text string
	 * @throws InvalidKeyException Encryption Catchable Exception
	 * @throws NoSuchAlgorithmException Encryption Catchable Exception
	 * @throws BadPaddingException Encryption Catchable Exception
	 * @throws IllegalBlockSizeException Encryption Catchable Exception
	 * @throws NoSuchPaddingException Encryption Catchable Exception
	 */
	public static String decrypt(String key, String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// getBytes uses the platform charset, so encrypt and decrypt must run with the same one to
		// derive the same key.
		byte[] keyBytes = generateKeyFromSeed(key.getBytes());
		byte[] rawData = toByte(encrypted);
		SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

		// Must name the same transformation as encrypt, or the provider defaults may not match.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(rawData);

		return new String(decrypted);

	}


	/**
	 * Decrypt Base64 encoded AES/CBC data. The password is zero-padded
	 * (or cut) to 32 bytes and a zero IV is used.
	 *
	 * @param encryptedText Base64 encoded data to decrypt
	 * @param inputPassword Password used as key
	 * @return decrypted text, or an empty string on failure
	 */
	public static String decryptAES(String encryptedText, String inputPassword) {
		try {
			byte[] keyString = inputPassword.getBytes("UTF-8");

			// Example: password "abc" gives the bytes 'a','b','c' followed by 29 zero bytes.
			// Length is counted in UTF-8 bytes, not characters.
			byte[] keyData = new byte[32];
			for (int i = 0; i < keyData.length; i++) {
				if (i < keyString.length) {
					keyData[i] = keyString[i];
				} else {
					keyData[i] = 0;
				}
			}

			SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			byte[] ivData = new byte[16];
			for (int j = 0; j < ivData.length; j++) {
				ivData[j] = 0;
			}

			IvParameterSpec initializationVector = new IvParameterSpec(ivData);

			cipher.init(Cipher.DECRYPT_MODE, secretKey, initializationVector);
			byte[] decryptedData = cipher.doFinal(Base64.decode(encryptedText.getBytes("UTF-8")));

			String decryptedString = new String(decryptedData, "UTF-8");

			return decryptedString;
		} catch(NoSuchAlgorithmException nsa) {
			Dbg.e("CE", nsa.getMessage());
		} catch(NoSuchPaddingException nsp) {
			Dbg.e("CE", nsp.getMessage());
		} catch(InvalidKeyException ike) {
			Dbg.e("CE", ike.getMessage());
		} catch(IllegalBlockSizeException ibe) {
			Dbg.e("CE", ibe.getMessage());
		} catch(BadPaddingException bpe) {
			Dbg.e("CE", bpe.getMessage());
		} catch(Exception ex) {
			Dbg.e("CE", ex.getMessage());
		}
		// Every failure ends here, including a null argument, which throws and is caught above.
		return "";
	}
	
	/**
	 * Decrypt a byte array using AES encryption
	 * @param contentToDecrypt Content to decrypt
	 * @param keyData Key to decrypt the content
	 * @param ivData Initialisation vector
	 * @return decrypted content 
	 */
	public static byte[] decryptAESWS(byte[] contentToDecrypt, byte[] keyData, byte[] ivData) {
		// keyData must be 16, 24 or 32 bytes and ivData 16 bytes; otherwise the failure is logged
		// and an empty array returned.
		try {
			SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			IvParameterSpec initializationVector = new IvParameterSpec(ivData);

			cipher.init(Cipher.DECRYPT_MODE, secretKey, initializationVector);
			byte[] decrypted = cipher.doFinal(contentToDecrypt);

			return decrypted;

		} catch(NoSuchAlgorithmException nsa) {
			Dbg.e("CE", nsa.getMessage());
		} catch(NoSuchPaddingException nsp) {
			Dbg.e("CE", nsp.getMessage());
		} catch(InvalidKeyException ike) {
			Dbg.e("CE", ike.getMessage());
		} catch(IllegalBlockSizeException ibe) {
			Dbg.e("CE", ibe.getMessage());
		} catch(BadPaddingException bpe) {
			Dbg.e("CE", bpe.getMessage());
		} catch(Exception ex) {
			Dbg.e("CE", ex.getMessage());
		}
		return new byte[0];
	}
	
	/**
	 * Encrypt data into a hex string
	 * @param key Key we are using to encrypt
	 * @param cleartext Data to be encrypted
	 * @return Encrypted String
	 * @throws InvalidKeyException Encryption Catchable Exception
	 * @throws NoSuchAlgorithmException Encryption Catchable Exception
	 * @throws BadPaddingException Encryption Catchable Exception
	 * @throws IllegalBlockSizeException Encryption Catchable Exception
	 * @throws NoSuchPaddingException Encryption Catchable Exception
	 */
	public static String encrypt(String key, String cleartext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] keyBytes = generateKeyFromSeed(key.getBytes());
		byte[] rawKey = keyBytes;
		byte[] result = cleartext.getBytes();

		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(result);

		return toHex(encrypted);
	}
	
	/**
	 * Encrypt a byte array using AES encryption
	 * @param contentToEncrypt Content to encrypt
	 * @param keyData Key to encrypt the content
	 * @param ivData Initialisation vector
	 * @return encrypted content 
	 */
	public static byte[] encryptAESWS(byte[] contentToEncrypt, byte[] keyData, byte[] ivData) {
		// Same key and IV rules as decryptAESWS; an empty result means encryption failed.
		try {
			SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			IvParameterSpec initializationVector = new IvParameterSpec(ivData);

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, initializationVector);
			byte[] encrypted = cipher.doFinal(contentToEncrypt);

			return encrypted;

		} catch(NoSuchAlgorithmException nsa) {
			Dbg.e("CE", nsa.getMessage());
		} catch(NoSuchPaddingException nsp) {
			Dbg.e("CE", nsp.getMessage());
		} catch(InvalidKeyException ike) {
			Dbg.e("CE", ike.getMessage());
		} catch(IllegalBlockSizeException ibe) {
			Dbg.e("CE", ibe.getMessage());
		} catch(BadPaddingException bpe) {
			Dbg.e("CE", bpe.getMessage());
		} catch(Exception ex) {
			Dbg.e("CE", ex.getMessage());
		}
		return new byte[0];
	}
	
	/**
	 * From the hex to an ASCII String
	 * @param hex Hex string we going to take
	 * @return ASCII String generated from the provided hex string
	 */
	public static String fromHex(String hex) {
		// The bytes are read with the platform charset.
		return new String(toByte(hex));
	}

	/**
	 * A len of zero or less returns an empty string.
	 */
	public static String genRandStringLength(int len) {
		String CHAR_LIST = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		String randomStr = "";

		for (int i = 0; i < len; i++) {
			int number = (int) Math.ceil((Math.random() * 61));
			char ch = CHAR_LIST.charAt(number);
			randomStr = randomStr + new Character(ch).toString();
		}
		return randomStr;
	}

	/**
	 * decrypt can only reverse encrypt if this returns the same 16 bytes for the same seed on the
	 * running provider.
	 */
	private static byte[] generateKeyFromSeed(byte[] seed) throws NoSuchAlgorithmException {
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		keyGen.init(128, sr);

		SecretKey sKey = keyGen.generateKey();
		return sKey.getEncoded();
	}

	/**
	 * Convert an array of bytes into a hex string
	 * @param buffer
	 * @return String
	 */
	public static String toHex(byte[] buffer) {
		String hexChars = "0123456789ABCDEF";
		if(buffer == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(buffer.length * 2);
		for(int i = 0; i < buffer.length; i++) {
			// The mask drops sign extension. Example: byte -1 gives (-1 >> 4) & 0x0f = 15 and -1 &
			// 0x0f = 15, so "FF".
			sb.append(hexChars.charAt((buffer[i] >> 4) & 0x0f)).append(hexChars.charAt(buffer[i] & 0x0f));
		}
		return sb.toString();
	}

	/***
	 * Convert a hex string into a byte array
	 * 
	 * @param hex
	 *            String to convert
	 * @return Byte Array
	 */
	public static byte[] toByte(String hex) {
		// An odd length drops the last digit, e.g. "a1b" gives one byte, 0xA1. "ff" parses to 255,
		// and byteValue turns that into -1. Non-hex text throws NumberFormatException.
		int len = hex.length() / 2;
		byte[] data = new byte[len];
		for(int i = 0; i < data.length; i++) {
			data[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
		}
		return data;
	}

	/**
	 * Convert the bytes of a string into a hex string
	 * @param str
	 * @return String
	 */
	public static String toHex(String str) {

		// Uses the platform charset.
		return toHex(str.getBytes());
	}
}
