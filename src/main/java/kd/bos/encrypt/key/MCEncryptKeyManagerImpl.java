/*
 * Resolves the encryption key once and caches it on the instance. It first tries the encryptKey
 * entry of app.properties on the classpath. Next it tries a configured value, decoded through
 * Encrypters.decode. Last comes the first line of a resource bundled with the library.
 * getEncryptKey drives this order, and the private readers feed the cached field.
 */
package kd.bos.encrypt.key;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import kd.bos.common.EncryptConstants;
import kd.bos.encrypt.EncryptException;
import kd.bos.encrypt.Encrypters;
import kd.bos.encrypt.util.EncryptProperties;
import kd.bos.util.StringUtils;

/**
 * <p>
 * 从classpath中，读取默认的属性文件app.properties
 * 再从zk中读取加密密钥kd.bos.encrypt.encryptKey
 */
public class MCEncryptKeyManagerImpl implements EncryptKeyManager {

    private static final String BUILTIN_RESOURCE = "/kd/bos/aes/aeskey.txt";

    /**
     * Cache for the resolved key; while it is null or empty, each call repeats the whole lookup.
     */
    private String ENCRYPT_VALUE = null;

    @Override
    public String getEncryptKey() {
        if (StringUtils.isNotEmpty(ENCRYPT_VALUE)) {
            return ENCRYPT_VALUE;
        }

        // 本地配置
        ENCRYPT_VALUE = getEncryptKeyByConfigFile();
        // The config reader returns null for a missing file, a load error or an empty entry, so
        // the lookup moves on instead of failing.
        if (StringUtils.isNotEmpty(ENCRYPT_VALUE)) {
            return ENCRYPT_VALUE;
        }

        // 再读取zk
        String keyFromZK = EncryptProperties.getWithEnv(EncryptConstants.ENCRYPT_KEY);

        if (StringUtils.isNotEmpty(keyFromZK)) {
            // The configured value is held in encoded form and decoded before it is cached.
            ENCRYPT_VALUE = Encrypters.decode(keyFromZK);
        } else {
            ENCRYPT_VALUE = getKeyFromBuiltinResource();
        }
        return ENCRYPT_VALUE;
    }

    /*
     * 读取内置资源文件中的密钥
     */
    private String getKeyFromBuiltinResource() {
        try (InputStream in = getClass().getResourceAsStream(BUILTIN_RESOURCE)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // readLine gives null for an empty resource, which leaves the cache unset so the next
            // call searches again.
            ENCRYPT_VALUE = br.readLine();
            return ENCRYPT_VALUE;
        } catch (IOException e) {
            throw new EncryptException(e);
        }
    }

    /*
     * 读取classpath下app.properties中的encryptKey
     */
    private String getEncryptKeyByConfigFile() {
        Properties properties = new Properties();

        try (InputStream inputStream = getClass().getResourceAsStream("/app.properties")) {
            if (inputStream != null) {
                properties.load(inputStream);
                String encryptKey = properties.getProperty("encryptKey");
                if (StringUtils.isNotEmpty(encryptKey)) {
                    return encryptKey;
                }
            }
        } catch (Exception ignore) {
        }

        return null;
    }
}
