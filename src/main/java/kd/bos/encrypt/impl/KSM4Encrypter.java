/*
 * Keeps the key-manager key but uses SM4-GCM and its own prefix.
 */
package kd.bos.encrypt.impl;

import kd.bos.crypto.common.CryptorEnum;

/**
 * SM4-GCM加密工具，密钥取自密钥管理器
 */
public class KSM4Encrypter extends KAESEncrypter {

	public KSM4Encrypter() {
		super(PrefixConstant.Prefix_KSM4KeyEncrypter, CryptorEnum.SM4_GCM);
	}
}
