/*
 * Uses its parent's schema-based encryption, tagged with the new KMC prefix rather than the
 * deprecated one.
 */
package kd.bos.encrypt.impl;

/**
 * 基于SchemaID的新KMC加密工具，数据库密码的加密等
 */
public class SchemaBasedEncrypterNew extends SchemaBasedEncrypter {

	/**
	 * 基于加解密方案ID新KMC加解密
	 */
	public SchemaBasedEncrypterNew(String schemaId) {
		super(schemaId, PrefixConstant.Prefix_KMCEncrypter_New);
	}
}
