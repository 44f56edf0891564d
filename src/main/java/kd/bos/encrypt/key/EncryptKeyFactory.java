/*
 * Loads one EncryptKeyManager when the class is initialized and exposes it through a static
 * getter. The implementation class name comes from configuration, and MCEncryptKeyManagerImpl is
 * used when none is set. The class also reads, once at load, whether initialization vectors are
 * random and how long they are. EncryptKeyManager's default methods read these two settings
 * through the package-private accessors.
 */
package kd.bos.encrypt.key;

import kd.bos.common.EncryptConstants;
import kd.bos.encrypt.EncryptException;
import kd.bos.encrypt.util.EncryptProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptKeyFactory {

    private static final String DEFAULT_KEY_MANAGER = "kd.bos.encrypt.key.MCEncryptKeyManagerImpl";
    private static final Logger log                     = LoggerFactory.getLogger(EncryptKeyFactory.class);

    private static final String ENCRYPT_IV_MODE_RANDOM = "random";

    /**
     * True only when the configured IV mode equals "random" exactly; any other or absent value
     * selects the fixed-IV path.
     */
    private static boolean IV_MODE_RANDOM_FLAG = ENCRYPT_IV_MODE_RANDOM.equals(EncryptProperties.getWithEnv(EncryptConstants.ENCRYPT_IV_MODE));

    /**
     * Falls back to 16 when no length is configured.
     */
    private static int ivLength = EncryptProperties.getInteger(EncryptConstants.ENCRYPT_IV_LENGTH, 16);

    private static EncryptKeyManager instance = null;
    static {
        String className = EncryptProperties.getWithEnv(EncryptConstants.KEY_MANAGER_CLASSNAME, DEFAULT_KEY_MANAGER);
        // Reflection needs a public no-argument constructor; a class that fails to load,
        // instantiate or cast aborts class initialization with EncryptException, so the getter is
        // never reached with a null manager.
        try {
            /*
             * 自定义秘钥管理类
             */
            Class<?> cls = Class.forName(className);
            instance = (EncryptKeyManager) cls.newInstance();
        } catch (Exception e) {
            String msg = "can't find implement class for interface kd.bos.encrypt.keyManager ";
            log.error(msg, e);
            throw new EncryptException(msg, e);
        }
    }

    public static EncryptKeyManager getEncrypterKeyManager() {
        return instance;
    }

    static boolean isRandomIV() {
        return IV_MODE_RANDOM_FLAG;
    }

    static int getIvLength() {
        return ivLength;
    }

}
