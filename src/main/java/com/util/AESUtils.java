/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and passes ciphertext
 * around as Base64 text. aesEncrypt and aesDecrypt wrap AesEncrypt and AesDecrypt, which go
 * through aesEncryptToBytes or aesDecryptByBytes. Both of those build the cipher key with getKey,
 * so decryption needs the same password string that was used to encrypt.
 */
package com.util;

import android.text.TextUtils;

import com.crypto.Base64;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/*
 * AES加密
 */
public class AESUtils {
	/** 算法/模式/补码方式 */
	private static final String ALGORITHMSTR = "AES/ECB/pkcs5padding";

	/**
	 * 加密，失败时返回空串
	 * @param content
	 *            明文
	 * @param password
	 *            密钥
	 * @return
	 */
	public static String aesEncrypt(String content, String password) {
		try {
			return AESUtils.AesEncrypt(content, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception is printed and turned into an empty string.
		return "";
	}

	/**
	 * 解密，失败时返回空串
	 * @param message 密文（Base64）
	 * @param password 密钥
	 * @return
	 */
	public static String aesDecrypt(String message, String password) {
		try {
			// Empty or null input makes AesDecrypt return null, and that null comes back from here
			// rather than the empty string.
			return AESUtils.AesDecrypt(message, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String binary(byte[] bytes, int radix) {
		// Signum 1 reads the bytes as an unsigned big-endian magnitude. So the single byte 0xFF in
		// radix 16 gives "ff" rather than a negative number, and leading zero bytes vanish from
		// the text.
		return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
	}

	public static String base64Encode(byte[] bytes) {
		return Base64.encode(bytes);
	}

	public static byte[] base64Decode(String base64Code) throws Exception {
		// Null or empty input yields null and never reaches the decoder.
		return TextUtils.isEmpty(base64Code) ? null : Base64.decode(base64Code);
	}

	public static byte[] aesEncryptToBytes(String content, String password) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		kgen.init(128);
		Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(password), "AES"));
		// Content is encoded as UTF-8 before encryption. PKCS5 always adds padding, so 5 input
		// bytes give 16 output bytes and 16 input bytes give 32.
		return cipher.doFinal(content.getBytes("utf-8"));
	}

	public static String AesEncrypt(String content, String password) throws Exception {
		return base64Encode(aesEncryptToBytes(content, password));
	}

	public static String aesDecryptByBytes(byte[] contentBytes, String password) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		kgen.init(128);
		Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(password), "AES"));
		byte[] result = cipher.doFinal(contentBytes);
		// Bytes are decoded with the platform default charset, which on Android is UTF-8, matching
		// the encoding used when encrypting.
		return new String(result);
	}

	// 密钥截取或补0到16字节
	public static byte[] getKey(String password) {
		// Example: "abc" gives the bytes of a, b and c followed by thirteen zero bytes. A 20-byte
		// password keeps only its first 16 bytes, so the key is 128 bits either way.
		byte[] rByte = new byte[16];
		for (int i = 0; i < 16; i++) {
			if (i < password.getBytes().length) {
				rByte[i] = password.getBytes()[i];
			} else {
				rByte[i] = 0;
			}
		}
		return rByte;
	}

	public static String AesDecrypt(String content, String password) throws Exception {
		// Null or empty content returns null without decrypting.
		return TextUtils.isEmpty(content)?null:aesDecryptByBytes(base64Decode(content), password);
	}
}
