/*
 * Builds, once at class load, the encrypters the rest of the code gets through static getters. The
 * static block picks a default encrypter (the configured class, else a "customdefault" extension,
 * else DAbcEncrypter), loads the comma-separated list of all encrypters, and wraps both in one
 * shared SmartEncrypter that encodes with the default and decodes with whichever encrypter
 * matches. The other getters build a new object per call: a randomly chosen encoder sharing the
 * same decode list, schema-based encrypters, and RSA key encrypters made by reflection. The AES
 * encrypter is optional and may be null.
 */
package kd.bos.encrypt;

import java.lang.reflect.Constructor;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import kd.bos.common.EncryptConstants;
import kd.bos.encrypt.aes.AESEncrypter;
import kd.bos.encrypt.core.MatchableEncrypter;
import kd.bos.encrypt.core.SmartEncrypter;
import kd.bos.encrypt.impl.SchemaBasedEncrypterNew;
import kd.bos.encrypt.util.EncryptProperties;
import kd.bos.extension.ExtensionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密统一入口
 */
public class EncrypterFactory {
    private static final Logger log = LoggerFactory.getLogger(EncrypterFactory.class);

    private static final String CUSTOMDEFAULT_KEY = "customdefault";

    /**默认加密器，可通过配置kd.bos.encrypt.default替换*/
    private static MatchableEncrypter defaultEncrypterImpl = null;
    /**可识别加密器实现清单，可通过配置kd.bos.encrypt.all替换*/
    private static MatchableEncrypter[] allEncrypterImpls = null;

    /**默认加密器缺省实现，未配置kd.bos.encrypt.default时生效*/
    private static String DEFAULT_ENCRYPTER = "kd.bos.encrypt.impl.DAbcEncrypter";
    /**所有加密器缺省实现，未配置kd.bos.encrypt.all时生效*/
    private static String HAS_ALL_ENCRYPTER = "kd.bos.encrypt.impl.KSM4Encrypter,kd.bos.encrypt.impl.KAESEncrypter,kd.bos.encrypt.impl.DAbcEncrypter,kd.bos.encrypt.impl.AbcEncrypter,kd.bos.encrypt.impl.NPEncrypter";
    /**RSA加密器实现类 通过反射构造*/
    private static String RSAKEY_ENCRYPTER = "kd.bos.encrypt.impl.RSAKeyEncrypter";

    //实例
    private static Encrypter instance = null;
    private static AESEncrypter aesInstance=null;

    /**实例化所有加密器*/
    static{
        String encrypter = EncryptProperties.getWithEnv(EncryptConstants.ENCRYPTER);
        // The extension is consulted only when no default class is configured; a lookup failure is
        // logged at info and the built-in default is used instead.
        if(encrypter == null) {//如果default为空，则寻找扩展点是否有default实现
            try {
                // 如果配置了扩展，获取扩展的extension
                ExtensionFactory<MatchableEncrypter> factory = ExtensionFactory.getExtensionFacotry(MatchableEncrypter.class);
                if(factory.existsExtension(CUSTOMDEFAULT_KEY)) {
                    defaultEncrypterImpl = factory.getExtension(CUSTOMDEFAULT_KEY);
                }
                if(defaultEncrypterImpl != null) {
                    // This changes only the built-in list; a configured ALL_ENCRYPTER value
                    // replaces that list entirely.
                    HAS_ALL_ENCRYPTER = defaultEncrypterImpl.getClass().getName() + "," + HAS_ALL_ENCRYPTER;
                }
            }catch(Exception e) {
                log.info("have no custom default encrypter",e);
            }
        }

        if(defaultEncrypterImpl == null) {
            try{
                if(encrypter == null) {
                    encrypter = DEFAULT_ENCRYPTER;
                }
                // The class needs a public no-arg constructor; any failure here throws from the
                // static block, so class initialisation fails and no getter can be used.
                Class<?> cls = Class.forName(encrypter);
                defaultEncrypterImpl = (MatchableEncrypter) cls.newInstance();
            }catch(Exception e){
                throw new EncryptException("can't find implement class for interface kd.bos.encrypt.Encrypter",e);
            }
        }else {
            log.info("custom default class from extension is :" + defaultEncrypterImpl.getClass().getName());
        }

        String all = EncryptProperties.getWithEnv(EncryptConstants.ALL_ENCRYPTER, HAS_ALL_ENCRYPTER);
        loadAllEncrypter(all);

        // The single shared instance returned by getEncrypter() and getEncrypter(true).
        instance = new SmartEncrypter(defaultEncrypterImpl, allEncrypterImpls);

        try {
            // Stays null when the class is absent or cannot be created, so callers of
            // getAesEncrypter must handle null.
            aesInstance=(AESEncrypter) Class.forName("kd.bos.encrypt.aes.AESEncrypterImpl").newInstance();
        } catch (Exception e) {
            // AES实现不存在时忽略
        }
    }

    private EncrypterFactory(){}
    /**随机加密器*/
    private static SecureRandom random = new SecureRandom();

    /**
     * 获取AES加密器
     */
    public static AESEncrypter getAesEncrypter(){
        return aesInstance;
    }
    /**
     * 获取基于schemaId的加密器
     */
    public static Encrypter getSchemaBasedEncrypter(String schemaId) {
        // The schemaId is not checked here; encoding with a null, empty or unconfigured id throws
        // later.
        return new SchemaBasedEncrypterNew(schemaId);
    }

     /**
     * 		获取默认加密器，使用defalutEncrypter
     *
     * @see Encrypter#encode(String)
     */
    public static Encrypter getEncrypter() {
        return getEncrypter(true);
    }

    /**
     * 获取加密器
     * @param fixed true,使用默认defaultEncrypter; false,随机使用一组加密算法中的任何一个
     */
    public static Encrypter getEncrypter(boolean fixed) {
        if(fixed)
            return instance;
        else
            return new SmartEncrypter(allEncrypterImpls[random.nextInt(allEncrypterImpls.length)], allEncrypterImpls);
    }

    /** 获取基于公钥的加密器
     */
    public static Encrypter getEncrypterByPublicKey(String key) {
        try{
            Class<?> cls = Class.forName(RSAKEY_ENCRYPTER);

            Class<?>[] paramType = { String.class, String.class, Boolean.class };
            Constructor<?> constructor = cls.getConstructor(paramType);
            // The class must declare a public constructor taking (String, String, Boolean) with
            // the wrapper type. The first argument is empty; the last is false here and true in
            // the private-key variant.
            return (Encrypter) constructor.newInstance("", key, false);
        }catch(Exception e){
            throw new EncryptException("can't find implement class for interface kd.bos.encrypt.Encrypter",e);
        }
    }

    /**获取基于私钥的加密器
     */
    public static Encrypter getEncrypterByPrivateKey(String key) {
        try{
            Class<?> cls = Class.forName(RSAKEY_ENCRYPTER);

            Class<?>[] paramType = { String.class, String.class, Boolean.class };
            Constructor<?> constructor = cls.getConstructor(paramType);
            return (Encrypter) constructor.newInstance("", key, true);
        }catch(Exception e){
            throw new EncryptException("can't find implement class for interface kd.bos.encrypt.Encrypter",e);
        }
    }

    private static void loadAllEncrypter(String all) {

        String[] allEncrypters = all.split(",");
        List<MatchableEncrypter> list = new ArrayList<MatchableEncrypter>();
        // The default always sits at index 0, so SmartEncrypter.decode tries it first and the
        // random pick can land on it.
        list.add(defaultEncrypterImpl);

        String def = defaultEncrypterImpl.getClass().getName();

        for(String en:allEncrypters) {
            try{
                // Skipping the default's class name avoids a second instance of it; any other
                // repeated name is instantiated again.
                if(en.equals(def)) {
                    continue;
                }
                Class<?> cls = Class.forName(en);
                MatchableEncrypter me = (MatchableEncrypter)cls.newInstance();
                list.add(me);
            }catch(Exception e) {
                // A name that fails to load or cast is logged and dropped. Example: with the
                // built-in list and no extension, the result is DAbc, KSM4, KAES, Abc, NP.
                log.error(e.getMessage());
            }
        }

        allEncrypterImpls = new MatchableEncrypter[list.size()];
        for(int i = 0; i < allEncrypterImpls.length; i++) {
            allEncrypterImpls[i] = list.get(i);
        }
    }
}
