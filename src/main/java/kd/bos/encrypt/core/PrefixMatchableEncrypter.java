/*
 * Frames a subclass's ciphertext with a fixed prefix. encode prepends the prefix to encode0's
 * output, and decode strips it before calling decode0. decode does this only when match accepts
 * the text, which needs the prefix and checkEncrypt of the remainder. Otherwise decode returns the
 * text unchanged, null included, and encode passes null through.
 */
package kd.bos.encrypt.core;

/**
 * An encrypter whose ciphertext is its prefix followed by encode0 of the text.
 */
public abstract class PrefixMatchableEncrypter implements MatchableEncrypter {

    private final String prefix;

    protected PrefixMatchableEncrypter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String encode(String text) {
        if (text == null) return null;
        return prefix + encode0(text);
    }

    @Override
    public String decode(String text) {
        if (!match(text)) return text;
        return decode0(text.substring(prefix.length()));
    }

    @Override
    public boolean isEncrypted(String text) {
        return match(text);
    }

    @Override
    public boolean match(String text) {
        return text != null && text.startsWith(prefix) && checkEncrypt(text.substring(prefix.length()));
    }

    protected abstract String encode0(String plainText);

    protected abstract String decode0(String cipherText);

    protected abstract boolean checkEncrypt(String text);
}
