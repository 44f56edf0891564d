/*
 * Supplies the cipher step under PrefixMatchableEncrypter. It hands text to MultiEncrypters with
 * its CryptorEnum's transformation and key length, plus the key manager's current key. The enum is
 * AES-GCM unless a subclass passes another.
 */
package kd.bos.encrypt.impl;

import kd.bos.crypto.MultiEncrypters;
import kd.bos.crypto.common.CryptorEnum;
import kd.bos.encrypt.core.PrefixMatchableEncrypter;
import kd.bos.encrypt.key.EncryptKeyFactory;

/**
 * AES-GCM加密工具，密钥取自密钥管理器
 */
public class KAESEncrypter extends PrefixMatchableEncrypter {

	private final CryptorEnum cryptor;

	public KAESEncrypter() {
		this(PrefixConstant.Prefix_KAESKeyEncrypter);
	}

	protected KAESEncrypter(String prefix) {
		this(prefix, CryptorEnum.AES_GCM);
	}

	protected KAESEncrypter(String prefix, CryptorEnum cryptor) {
		super(prefix);
		this.cryptor = cryptor;
	}

	@Override
	protected String encode0(String plainText) {
		return MultiEncrypters.encrypt(cryptor.getTransformation(), getKey(), cryptor.getLength(), plainText);
	}

	@Override
	protected String decode0(String cipherText) {
		return MultiEncrypters.decrypt(cryptor.getTransformation(), getKey(), cryptor.getLength(), cipherText);
	}

	@Override
	protected boolean checkEncrypt(String text) {
		// Any remainder passes, so a prefixed text counts as this encrypter's ciphertext and goes
		// to decrypt instead of coming back unchanged.
		return true;
	}

	// The key is read at each use: the factory creates the encrypters before a key is needed.
	private String getKey() {
		return EncryptKeyFactory.getEncrypterKeyManager().getEncryptKey();
	}
}
