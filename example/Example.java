/*
 * Encrypts and decrypts the first argument four ways and prints each result. AES-GCM at 256 bits
 * and SM4-GCM at 128 bits go through MultiEncrypters with the second argument as key. The
 * factory's default encrypter is used too.
 */
import kd.bos.crypto.MultiEncrypters;
import kd.bos.encrypt.Encrypter;
import kd.bos.encrypt.EncrypterFactory;

/**
 * Encrypts and decrypts a text with a key, both given on the command line:
 * java Example "some text" 0123456789abcdef0123456789abcdef
 */
public class Example {

    public static void main(String[] args) {
        String text = args[0];
        String key = args[1];

        String aes = MultiEncrypters.encrypt("AES/GCM/NoPadding", key, 256, text);
        System.out.println("AES encrypted: " + aes);
        System.out.println("AES decrypted: " + MultiEncrypters.decrypt("AES/GCM/NoPadding", key, 256, aes));

        String sm4 = MultiEncrypters.encrypt("SM4/GCM/NoPadding", key, 128, text);
        System.out.println("SM4 encrypted: " + sm4);
        System.out.println("SM4 decrypted: " + MultiEncrypters.decrypt("SM4/GCM/NoPadding", key, 128, sm4));

        // Unlike the calls above, this ignores args[1], so its key comes from wherever the default
        // encrypter gets one.
        Encrypter encrypter = EncrypterFactory.getEncrypter();
        String encoded = encrypter.encode(text);
        System.out.println("Default encoded: " + encoded);
        System.out.println("Default decoded: " + encrypter.decode(encoded));
    }
}
