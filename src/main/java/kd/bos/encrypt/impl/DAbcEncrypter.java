/*
 * KAESEncrypter variant that changes only the ciphertext prefix.
 */
package kd.bos.encrypt.impl;

public class DAbcEncrypter extends KAESEncrypter {

	public DAbcEncrypter() {
		super(PrefixConstant.Prefix_DAbcEncrypter);
	}
}
