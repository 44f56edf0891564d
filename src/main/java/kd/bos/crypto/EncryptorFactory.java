/*
 * When the class loads, it adds BouncyCastle as a JCA provider and then instantiates Encryptor
 * classes into one static map keyed by each instance's transformation(). Extension classes load
 * first and the two built-in AES-GCM and SM4-GCM classes load second. Because load() refuses a
 * transformation that is already present, an extension that claims a built-in transformation
 * replaces it, and the skipped built-in is logged as a warning. Callers resolve encryptors through
 * getEncryptor. isSupportFileEncrypt uses reflection to tell whether a class overrides both stream
 * methods.
 */
package kd.bos.crypto;

import com.google.common.collect.Maps;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.Map;

import javax.crypto.Cipher;

import kd.bos.encrypt.EncryptException;
import kd.bos.extension.ExtensionFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: The factory class of the encryptor. as the entrance to all services, it manages
 * all encryptors, including the registration and discovery of encryptors.
 */
public class EncryptorFactory {

    private static final Logger log = LoggerFactory.getLogger(EncryptorFactory.class);
    private static final String REGEX = ",";
    private static final String DEFAULT_ENCRYPTORS = "kd.bos.crypto.impl.AESGCMEncryptor,kd.bos.crypto.impl.SM4GCMEncryptor";
    /**
     * HashMap filled only by the static initializer; getEncryptorMap hands out this same instance.
     */
    private static final Map<String, Encryptor> encryptorMap = Maps.newHashMap();

    static {
        log.info("begin encryptor factory init");
        // Registered before any encryptor is instantiated, so ciphers those encryptors create can
        // resolve through this provider.
        Security.addProvider(new BouncyCastleProvider());
        try {
            loadCustom();
            loadDefault(DEFAULT_ENCRYPTORS);
        } catch (Exception e) {
            // Any loading failure, including a ClassNotFoundException for a built-in name, leaves
            // the static initializer by an exception, so the class fails to initialize and every
            // later use of it fails too.
            throw new EncryptException(e);
        }

        log.info("all loaded:" + encryptorMap);
    }


    private static void loadDefault(String classesStr) throws ClassNotFoundException {
        String[] encryptorsClazz = classesStr.split(REGEX);
        for (String clazz : encryptorsClazz) {
            // load returns false only when the transformation is already taken, which here means
            // an extension class registered it first.
            if (!load(Class.forName(clazz))) {
                log.warn("default implementation be overwritten, ensure this is you want. overwritten={}", clazz);
            }
        }
    }

    private static void loadCustom() {
        ExtensionFactory<Encryptor> factory = ExtensionFactory.getExtensionFacotry(Encryptor.class);
        Map<String, Class<?>> clazzMap = factory.getExtensionClasses();
        // The map keys are ignored and load's result is discarded, so when two extension classes
        // share a transformation, whichever comes first in iteration order is kept without any
        // warning.
        clazzMap.forEach((k, cls) -> {
            load(cls);
        });
    }

    private static boolean load(Class<?> cls) {
        try {
            // The class needs an accessible no-argument constructor; a class that cannot be built
            // or is not an Encryptor is logged and rethrown as EncryptException.
            Encryptor me = (Encryptor) cls.newInstance();
            // The first instance registered for a transformation is kept, and the new one is
            // dropped.
            if (null != encryptorMap.get(me.transformation())) {
                return false;
            }
            encryptorMap.putIfAbsent(me.transformation(), me);
            log.info("loaded implement: {}", cls.toString());

            return true;
        } catch (Exception e) {
            log.error("load impl class error", e);
            throw new EncryptException("load impl class error: " + e.getMessage());
        }
    }

    public static Map<String, Encryptor> getEncryptorMap() {
        return encryptorMap;
    }

    public static Encryptor getEncryptor(String transformation) {
        Encryptor encryptor = encryptorMap.get(transformation);
        if (encryptor == null) {
            // Unknown or null transformations fail here rather than returning null, so callers
            // never need a null check.
            throw new EncryptException("not support algorithm: " + transformation);
        }
        return encryptor;
    }

    /**
     * Returns true only when both stream encrypt and stream decrypt resolve to overrides rather
     * than to the throwing defaults in Encryptor.
     */
    public static boolean isSupportFileEncrypt(Class<?> clazz) {
        Class<?> interfaceClazz = Encryptor.class;
        String encryptMethod = "encrypt";
        String decryptMethod = "decrypt";
        Class<?>[] parameterTypes = {Cipher.class, String.class, int.class, InputStream.class, OutputStream.class};
        return isInterfaceMethodImplemented(clazz, interfaceClazz, encryptMethod, parameterTypes)
                && isInterfaceMethodImplemented(clazz, interfaceClazz, decryptMethod, parameterTypes);
    }

    private static boolean isInterfaceMethodImplemented(Class<?> clazz, Class<?> interfaceClazz, String methodName,
                                                        Class<?>... parameterTypes) {
        // 判断类是否实现了该接口
        if (!interfaceClazz.isAssignableFrom(clazz)) {
            return false;
        }
        // 检查方法是否被具体实现类重写
        try {
            // getMethod sees public inherited methods, so a default method is found on the class
            // even when the class does not override it.
            Method classMethod = clazz.getMethod(methodName, parameterTypes);
            Method interfaceMethod = interfaceClazz.getMethod(methodName, parameterTypes);
            //接口默认方法
            boolean isDefaultMethod = interfaceMethod.isDefault();
            // If the class overrides only the stream encrypt, the decrypt lookup resolves to a
            // method declared by Encryptor itself and the check returns false. An override
            // declared in a concrete superclass still counts.
            return !isDefaultMethod || !classMethod.getDeclaringClass().equals(interfaceMethod.getDeclaringClass());
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

}
