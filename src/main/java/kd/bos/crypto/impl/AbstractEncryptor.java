/*
 * Provides the template for string encryption and decryption: each public method returns null for
 * null input, derives key bytes with getKeyFromString and hands the cipher work to a subclass
 * hook, with or without a caller-supplied Cipher. Encryption pairs a fresh IV from getRandomIv
 * with the hook's output and lets result build the final string. Decryption picks the IV layout
 * from the text: a string ending in the 16-byte-IV suffix is stripped, Base64-decoded and split
 * into IV and data, while any other string is decoded whole and takes its IV from getIvFromString.
 * Every failure is logged and rethrown as EncryptException.
 */
package kd.bos.crypto.impl;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import kd.bos.crypto.Encryptor;
import kd.bos.encrypt.EncryptException;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEncryptor implements Encryptor {

	private static final Logger log = LoggerFactory.getLogger(AbstractEncryptor.class);

	/**
	 * Shared by subclasses for IV generation; each encryptor object has its own instance.
	 */
	protected SecureRandom random = new SecureRandom();

	/**
	 * isIv16ModeRandomData checks only whether the text ends with this suffix.
	 */
	protected static final String SUFFIX_IV16 = "#h*16";// 16字节iv模式的密文后缀

	private static final int IV_LENGTH = 16;

	/**
	 * Builds the returned string from the IV and the bytes encrypt0 produced; the subclass decides
	 * whether the IV appears again.
	 */
	protected abstract String result(byte[] iv, byte[] data);

	@Override
	public String encrypt(String toEncString, String key, int length) throws EncryptException {
		if (toEncString == null) {
			return null;
		}
		String result;
		try {
			byte[] keyBytes = getKeyFromString(key, length);
			byte[] ivBytes = getRandomIv();
			byte[] data = encrypt0(toEncString, keyBytes, ivBytes);
			result = result(ivBytes, data);
		} catch (Exception e) {
			/* 出错时，不打印入参信息，以避免明文泄露 */
			log.error("encrypt error", e);
			// The new exception carries only the message text; the stack trace appears only in the
			// log entry above.
			throw new EncryptException("encrypt error " + e.getMessage());
		}
		return result;
	}

	protected abstract byte[] encrypt0(String toEncString, byte[] key, byte[] iv)
			throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException;

	@Override
	public String encrypt(Cipher c, String toEncString, String key, int length) throws EncryptException {
		if (toEncString == null) {
			return null;
		}
		String result;
		try {
			byte[] keyBytes = getKeyFromString(key, length);
			byte[] ivBytes = getRandomIv();
			byte[] data = encrypt0(c, toEncString, keyBytes, ivBytes);
			result = result(ivBytes, data);
		} catch (Exception e) {
			/* 出错时，不打印入参信息，以避免明文泄露 */
			log.error("encrypt error", e);
			throw new EncryptException("encrypt error " + e.getMessage());
		}
		return result;
	}

	protected abstract byte[] encrypt0(Cipher c, String toEncString, byte[] key, byte[] iv)
			throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException;

	@Override
	public String decrypt(String encryptedString, String key, int length) throws EncryptException {
		if (encryptedString == null) {
			return null;
		}
		String result;
		try {
			byte[] keyBytes = getKeyFromString(key, length);
			byte[] ivBytes;
			byte[] data;
			if (isIv16ModeRandomData(encryptedString)) {
				// lastIndexOf strips only the final suffix, so the text before it is decoded as
				// Base64.
				encryptedString = encryptedString.substring(0, encryptedString.lastIndexOf(SUFFIX_IV16));
				byte[] ivAndData = Base64.decodeBase64(encryptedString);
				ivBytes = new byte[IV_LENGTH];
				data = new byte[ivAndData.length - IV_LENGTH];
				System.arraycopy(ivAndData, 0, ivBytes, 0, IV_LENGTH);
				System.arraycopy(ivAndData, IV_LENGTH, data, 0, data.length);
			} else {
				ivBytes = getIvFromString(key, length);
				data = Base64.decodeBase64(encryptedString);
			}
			result = decrypt0(data, keyBytes, ivBytes);
		} catch (Exception e) {
			/* 出错时，不打印入参信息，以避免密文泄露 */
			log.error("decrypt error", e);
			throw new EncryptException("decrypt error " + e.getMessage());
		}
		return result;
	}

	protected abstract String decrypt0(byte[] data, byte[] key, byte[] iv)
			throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException;

	@Override
	public String decrypt(Cipher c, String encryptedString, String key, int length) throws EncryptException {
		if (encryptedString == null) {
			return null;
		}
		String result;
		try {
			byte[] keyBytes = getKeyFromString(key, length);
			byte[] ivBytes;
			byte[] data;
			if (isIv16ModeRandomData(encryptedString)) {
				encryptedString = encryptedString.substring(0, encryptedString.lastIndexOf(SUFFIX_IV16));
				byte[] ivAndData = Base64.decodeBase64(encryptedString);
				ivBytes = new byte[IV_LENGTH];
				data = new byte[ivAndData.length - IV_LENGTH];
				System.arraycopy(ivAndData, 0, ivBytes, 0, IV_LENGTH);
				System.arraycopy(ivAndData, IV_LENGTH, data, 0, data.length);
			} else {
				ivBytes = getIvFromString(key, length);
				data = Base64.decodeBase64(encryptedString);
			}
			result = decrypt0(c, data, keyBytes, ivBytes);
		} catch (Exception e) {
			/* 出错时，不打印入参信息，以避免密文泄露 */
			log.error("decrypt error", e);
			throw new EncryptException("decrypt error " + e.getMessage());
		}
		return result;
	}

	protected abstract String decrypt0(Cipher c, byte[] data, byte[] key, byte[] iv)
			throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException;

	protected abstract byte[] getKeyFromString(String keyStr, int length) throws EncryptException;

	protected abstract byte[] getIvFromString(String iv, int length) throws EncryptException;

	protected abstract byte[] getRandomIv() throws EncryptException;

	/** 密文的前16个数为iv随机数 */
	private boolean isIv16ModeRandomData(String encryptedString) {
		return encryptedString.endsWith(SUFFIX_IV16);
	}

	/** 将iv与密文拼接在一起，iv在前 */
	protected static byte[] joinIVAndData(byte[] ivByte, byte[] data) {
		byte[] r = new byte[ivByte.length + data.length];
		System.arraycopy(ivByte, 0, r, 0, ivByte.length);
		System.arraycopy(data, 0, r, ivByte.length, data.length);
		return r;
	}

}
