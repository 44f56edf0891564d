/*
 * Encrypts with a single RSA key under the RSA prefix. encode0 encrypts UTF-8 bytes and
 * Base64-encodes them, and decode0 reverses that, both through doFinal. The held key sets the
 * direction: text encoded by a public-key instance decodes only in a private-key instance, and the
 * other way round.
 */
package kd.bos.encrypt.impl;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import kd.bos.encrypt.EncryptException;
import kd.bos.encrypt.core.PrefixMatchableEncrypter;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA加密工具：公钥加密的由私钥解密，私钥加密的由公钥解密
 */
public class RSAKeyEncrypter extends PrefixMatchableEncrypter {

	private final String transformation;
	private final Key key;

	/**
	 * @param transformation 加密算法，""为RSA
	 * @param key Base64的公钥(X.509)或私钥(PKCS#8)
	 * @param isPrivate true为私钥
	 */
	public RSAKeyEncrypter(String transformation, String key, Boolean isPrivate) throws GeneralSecurityException {
		super(PrefixConstant.Prefix_RSAKeyEncrypter);
		// An empty transformation falls back to plain "RSA", leaving mode and padding to the JCE
		// provider's defaults.
		this.transformation = transformation.isEmpty() ? "RSA" : transformation;
		byte[] encoded = Base64.decodeBase64(key);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		this.key = isPrivate ? factory.generatePrivate(new PKCS8EncodedKeySpec(encoded))
				: factory.generatePublic(new X509EncodedKeySpec(encoded));
	}

	@Override
	protected String encode0(String plainText) {
		return Base64.encodeBase64String(doFinal(Cipher.ENCRYPT_MODE, plainText.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	protected String decode0(String cipherText) {
		return new String(doFinal(Cipher.DECRYPT_MODE, Base64.decodeBase64(cipherText)), StandardCharsets.UTF_8);
	}

	@Override
	protected boolean checkEncrypt(String text) {
		return true;
	}

	/**
	 * Builds and initialises a new Cipher on every call. Checked JCE failures, such as a wrong key
	 * or bad padding, become the unchecked EncryptException.
	 */
	private byte[] doFinal(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new EncryptException("RSA error", e);
		}
	}
}
