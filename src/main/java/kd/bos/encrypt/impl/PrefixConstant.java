/*
 * Prefix strings that mark which encrypter produced a ciphertext; each ends with a colon, and the
 * schema-based encrypters use the two KMC ones.
 */
package kd.bos.encrypt.impl;

public class PrefixConstant {
    /** D-ABC 加密工具前缀 */
    public static final String Prefix_DAbcEncrypter = "d@f*g:";
    /** ABC 加密工具前缀 */
    public static final String Prefix_AbcEncrypter = "a^b%c:";
    /** N-P加密工具前缀 */
    public static final String Prefix_NPEncrypter = "N$P&E:";
    /**RSA加密工具前缀 */
    public static final String Prefix_RSAKeyEncrypter = "p@p$r:";
   /**	AES加密工具前缀*/
	public static final String Prefix_KAESKeyEncrypter = "a*sHm:";
	/**	SM4加密工具前缀*/
	public static final String Prefix_KSM4KeyEncrypter = "s*4Hm:";

    /**
     * Seven characters long, one more than each prefix above.
     */
    public static final String Prefix_CustEncrypter= "custEn:";
    /** KMC加密工具前缀，已过期 */
    @Deprecated
    public static final String Prefix_KMCEncrypter = "k*M&c:";
    /**新KMC加密工具前缀 */
    public static final String Prefix_KMCEncrypter_New = "k*M*c:";
}
