/*
 * Holds the names of configuration properties for encryption: key length and key, IV mode, IV
 * length and IV key, the SM4 and AES cipher algorithm choices, the default and full encryptor
 * settings and the key manager class, plus an SM4 ciphertext suffix.
 */
package kd.bos.common;

public class EncryptConstants {
	public static final String KEY_LENGTH = "kd.bos.encrypt.keyLength";
	public static final String ENCRYPT_KEY = "kd.bos.encrypt.encryptKey";
	public static final String ENCRYPT_IV_MODE = "kd.bos.encrypt.iv.mode";
	public static final String ENCRYPT_IV_LENGTH = "kd.bos.encrypt.iv.length";
	public static final String ENCRYPT_IVKEY = "kd.bos.encrypt.encryptIvKey";
	// 国密4算法
	public static final String SM4_CIPHER_ALGORITHM = "kd.bos.encrypt.sm4Algorithm";
	public static final String AES_CIPHER_ALGORITHM = "kd.bos.encrypt.aesAlgorithm";
	
	public static final String ENCRYPTER = "kd.bos.encrypt.default";
	public static final String ALL_ENCRYPTER = "kd.bos.encrypt.all";
	public static final String KEY_MANAGER_CLASSNAME = "kd.bos.encrypt.keyManager";
	/**
	 * These three names repeat the default, all and keyManager names with ".4center" appended, so
	 * that setting can be configured separately.
	 */
	public static final String ENCRYPTER_4CENTER = "kd.bos.encrypt.default.4center";
	public static final String ALL_ENCRYPTER_4CENTER = "kd.bos.encrypt.all.4center";
	public static final String KEY_MANAGER_CLASSNAME_4CENTER = "kd.bos.encrypt.keyManager.4center";

	//sm4算法加密的后缀
	public static final String SM4_SUFFIX = "kd.bos.encrypt.sm4.suffix";
}
