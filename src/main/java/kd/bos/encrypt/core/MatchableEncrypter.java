package kd.bos.encrypt.core;

import kd.bos.encrypt.Encrypter;

/**
 * An encrypter that recognises its own ciphertext.
 */
public interface MatchableEncrypter extends Encrypter {

    boolean match(String text);
}
