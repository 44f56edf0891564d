/*
 * Encrypts with an algorithm and key read from configuration under a schema id, such as a database
 * password scheme. encode0 looks up the id given at construction and outputs schemaId:cipher.
 * decode0 takes the id from the text, so one instance decodes any configured schema. The
 * configured value has the form cryptorName:base64Key.
 */
package kd.bos.encrypt.impl;

import java.util.Base64;

import kd.bos.crypto.MultiEncrypters;
import kd.bos.crypto.common.CryptorEnum;
import kd.bos.encrypt.EncryptException;
import kd.bos.encrypt.core.PrefixMatchableEncrypter;
import kd.bos.util.ConfigurationUtil;

/**
 * 基于SchemaID的加密工具，数据库密码的加密等
 */
public class SchemaBasedEncrypter extends PrefixMatchableEncrypter {
	/** 分隔符 */
	private static final String SEPARATOR = ":";
	/** 加解密方案ID， 如DBPass */
	private final String schemaId;

	/**
	 * 基于加解密方案ID加解密
	 */
	public SchemaBasedEncrypter(String schemaId) {
		this(schemaId, PrefixConstant.Prefix_KMCEncrypter);
	}

	protected SchemaBasedEncrypter(String schemaId, String prefix) {
		super(prefix);
		this.schemaId = schemaId;
	}

	@Override
	protected String decode0(String cipherText) {
		String[] strs = cipherText.split(SEPARATOR);
		// Example: "DBPass:XyZ" splits into DBPass and XyZ. A schema id or cipher containing a
		// colon gives more than two parts and throws. "DBPass:" also throws, because split drops
		// the trailing empty part and leaves one.
		if (strs.length != 2)
			throw new EncryptException("Unable to identify ciphertext " + cipherText);

		String cryptoDes = getCryptoDesc(strs[0]);
		String cipherStr = strs[1];
		
		CryptorEnum cryptorEnum = CryptorEnum.from(cryptoDes.split(SEPARATOR)[0]);
		// The key bytes become a String in the platform default charset; anything after a second
		// colon in the descriptor is ignored.
		String key = new String(Base64.getDecoder().decode(cryptoDes.split(SEPARATOR)[1].getBytes()));

		return MultiEncrypters.decrypt(cryptorEnum.getTransformation(), key, cryptorEnum.getLength(), cipherStr);
	}

	@Override
	protected String encode0(String plainText) {
		String cryptoDes = getCryptoDesc(schemaId);
		CryptorEnum cryptorEnum = CryptorEnum.from(cryptoDes.split(SEPARATOR)[0]);
		String key = new String(Base64.getDecoder().decode(cryptoDes.split(SEPARATOR)[1].getBytes()));
		
		return schemaId + SEPARATOR + MultiEncrypters.encrypt(cryptorEnum.getTransformation(), key,  cryptorEnum.getLength(),  plainText);
	}

	@Override
	protected boolean checkEncrypt(String text) {
		return true;
	}

	private String getCryptoDesc(String schemaId) {
		if (schemaId == null || schemaId.isEmpty())
			throw new EncryptException("schemaId can not be null or \"\""+schemaId);

		String cryptoDes = ConfigurationUtil.getString(schemaId);
		if (cryptoDes == null || cryptoDes.isEmpty())
			throw new EncryptException("Failed to get the cryptoDes with " + schemaId);
		
		return cryptoDes;
	}

}
