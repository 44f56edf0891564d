/*
 * KAESEncrypter variant that changes only the ciphertext prefix.
 */
package kd.bos.encrypt.impl;

public class AbcEncrypter extends KAESEncrypter {

	public AbcEncrypter() {
		super(PrefixConstant.Prefix_AbcEncrypter);
	}
}
