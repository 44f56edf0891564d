/*
 * KAESEncrypter variant that changes only the ciphertext prefix.
 */
package kd.bos.encrypt.impl;

public class NPEncrypter extends KAESEncrypter {

	public NPEncrypter() {
		super(PrefixConstant.Prefix_NPEncrypter);
	}
}
