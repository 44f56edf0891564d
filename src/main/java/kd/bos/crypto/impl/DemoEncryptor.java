/*
 * Implements Encryptor as a pass-through: encrypt and decrypt return their input unchanged, while
 * transformation and supportLength report a fixed transformation string and the key lengths 128,
 * 192 and 256.
 */
package kd.bos.crypto.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.crypto.Encryptor;
import kd.bos.encrypt.EncryptException;

public class DemoEncryptor implements Encryptor {

	private static final String TRANSFORMATION = "XXX/CBC/PKCS5Padding";

	private static final List<Integer> supportLength = Lists.newArrayList(128, 192, 256);

	@Override
	public String transformation() {
		return TRANSFORMATION;
	}

	@Override
	public List<Integer> supportLength() {
		return supportLength;
	}

	@Override
	public String encrypt(String toEncString, String key, int length) throws EncryptException {
		return toEncString;
	}

	@Override
	public String decrypt(String encryptedString, String key, int length) throws EncryptException {
		return encryptedString;
	}

}
