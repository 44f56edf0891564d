/*
 * Encrypts and decrypts strings and streams with AES in GCM mode, using a fresh random 12-byte IV
 * per message and a 128-bit authentication tag that the cipher appends to the ciphertext. String
 * results are Base64 of a 4-byte big-endian IV length, the IV and the ciphertext with its tag,
 * while streams start with a 1-byte IV length, then the IV, then the ciphertext with its tag.
 * AbstractEncryptor drives the string path, calling getKeyFromString, getRandomIv, encrypt0 or
 * decrypt0 and result in that order. The shared cipher field is touched only while holding LOCKER,
 * whereas the overloads that take a Cipher use the caller's instance without locking.
 */
package kd.bos.crypto.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.crypto.Encryptor;
import kd.bos.crypto.common.CryptorEnum;
import kd.bos.encrypt.EncryptException;
import kd.bos.util.ConfigurationUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES-GCM模式，自带数据完整性校验
 * 结构：[iv长度][iv][带GCM验证标签的密文]
 * <p>
 * Gmac 标签长度
 * 标签长理论上应该是越长越安全，通常范式在 96 bit 以上，例如 128 bit、120 bit、112 bit 或 104 bit。
 * 为了安全考量，不推荐采用 96 bit 以下的标签。不过，有部分应用为了考量峰值带宽，仍然会采用 96 bit 或 64 bit 的标签。
 */
public class AESGCMEncryptor extends AbstractEncryptor implements Encryptor {

	private static final Logger log = LoggerFactory.getLogger(AESGCMEncryptor.class);

	/**
	 * Guards the shared cipher field so that the init and doFinal of one call are never
	 * interleaved with another thread's.
	 */
	private final Object LOCKER = new Object();

	private static final String AES = "AES";
	private static final String AES_GCM_NoPadding = CryptorEnum.AES_GCM.getTransformation();
	/**
	 * Only 256-bit keys are listed; getKeyFromString turns 256 into the first 32 characters of the
	 * key string.
	 */
	private static final List<Integer> supportLength = Lists.newArrayList(256);
	private static final int IV_LENGTH = 12;/* 推荐接收96bit的iv */

	/**
	 * Read at class load with a default of 409600 bytes; zero or less makes stream encryption go
	 * through CipherInputStream instead of the chunked loop.
	 */
	private static int ENCRYPT_BUFFER_SIZE = ConfigurationUtil.getInteger("aes.encrypt.buffer.size", 10 * 40960);
	private static final String ENCRYPT_BUFFER_SIZE_KEY = "aes.encrypt.buffer.size";

	/**
	 * The default is 4096000 bytes (100 * 40960), set in the static block. Zero or less makes
	 * stream decryption go through CipherInputStream.
	 */
	private static int DECRYPT_BUFFER_SIZE;
	private static final String DECRYPT_BUFFER_SIZE_KEY = "aes.decrypt.buffer.size";

	static {
		ConfigurationUtil.observeChange(ENCRYPT_BUFFER_SIZE_KEY, (key, newValue) -> ENCRYPT_BUFFER_SIZE = Integer.getInteger(ENCRYPT_BUFFER_SIZE_KEY));

		// 默认缓冲区加解密缓冲区阈值
		DECRYPT_BUFFER_SIZE = ConfigurationUtil.getInteger(DECRYPT_BUFFER_SIZE_KEY, 100 * 40960);
		ConfigurationUtil.observeChange(DECRYPT_BUFFER_SIZE_KEY, (key, newValue) -> DECRYPT_BUFFER_SIZE = Integer.getInteger(DECRYPT_BUFFER_SIZE_KEY));
	}

	// 非线程安全，需加锁使用
	private Cipher cipher;

	public AESGCMEncryptor() throws NoSuchPaddingException, NoSuchAlgorithmException {
		this.cipher = Cipher.getInstance(AES_GCM_NoPadding);
	}

	// 每次创建新的Cipher实例
	@Override
	public synchronized Cipher getCipher() {
		try {
			return Cipher.getInstance(AES_GCM_NoPadding);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			throw new EncryptException("create cipher error: " + e.getMessage(), e);
		}
	}

	@Override
	public String transformation() {
		return AES_GCM_NoPadding;
	}

	@Override
	public List<Integer> supportLength() {
		return supportLength;
	}

	@Override
	protected String result(byte[] iv, byte[] data) {
		// data已包含iv
		return new String(Base64.encodeBase64(data));
	}

	@Override
	protected byte[] encrypt0(String toEncString, byte[] key, byte[] iv)
			throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException {
		byte[] encrypted;
		synchronized (LOCKER) {
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, AES), getIvSpec(iv));
			encrypted = cipher.doFinal(toEncString.getBytes(Charsets.UTF_8));
		}

		// 将IV的长度信息和密文编码在一起
		ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.BYTES + iv.length + encrypted.length);
		byteBuffer.putInt(iv.length); // 写入IV的长度
		byteBuffer.put(iv); // 写入IV本身
		byteBuffer.put(encrypted); // 写入密文
		return byteBuffer.array();
	}

	@Override
	protected byte[] encrypt0(Cipher c, String toEncString, byte[] key, byte[] iv)
			throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException {
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, AES), getIvSpec(iv));
		// encrypted自带16字节验证标签（data||tag）
		byte[] encrypted = c.doFinal(toEncString.getBytes(Charsets.UTF_8));

		ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.BYTES + iv.length + encrypted.length);
		byteBuffer.putInt(iv.length); // 写入IV的长度
		byteBuffer.put(iv); // 写入IV本身
		byteBuffer.put(encrypted); // 写入密文
		return byteBuffer.array();
	}

	@Override
	protected String decrypt0(byte[] data, byte[] key, byte[] iv) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException {
		// 提取IV的长度和IV本身
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		int ivLength = byteBuffer.getInt();
		iv = new byte[ivLength];
		byteBuffer.get(iv);

		// 提取密文
		byte[] encryptedOriginal = new byte[byteBuffer.remaining()];
		byteBuffer.get(encryptedOriginal);

		String result;
		synchronized (LOCKER) {
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, AES), getIvSpec(iv));
			// doFinal checks the tag over all of encryptedOriginal; a wrong key or any changed
			// byte makes it throw a BadPaddingException subtype and no plaintext is returned.
			result = new String(cipher.doFinal(encryptedOriginal), Charsets.UTF_8);
		}
		return result;
	}

	@Override
	protected String decrypt0(Cipher c, byte[] data, byte[] key, byte[] iv) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException,
			IOException {
		// 提取IV的长度和IV本身
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		int ivLength = byteBuffer.getInt();
		iv = new byte[ivLength];
		byteBuffer.get(iv);

		byte[] encryptedOriginal = new byte[byteBuffer.remaining()];
		byteBuffer.get(encryptedOriginal);

		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, AES), getIvSpec(iv));

		return new String(c.doFinal(encryptedOriginal), Charsets.UTF_8);
	}

	@Override
	protected byte[] getKeyFromString(String keyString, int length) throws EncryptException {
		if (keyString == null || keyString.length() < length / 8) {
			throw new EncryptException("The given AES key is too short.");
		}
		try {
			return keyString.substring(0, length / 8).getBytes(Charsets.UTF_8);
		} catch (final Exception e) {
			throw new EncryptException("An error has occurred when getting AES key", e);
		}
	}

	@Override
	protected byte[] getIvFromString(String ivString, int length) throws EncryptException {
		return null;
	}

	@Override
	protected byte[] getRandomIv() throws EncryptException {
		try {
			final byte[] bytesIV = new byte[IV_LENGTH];
			random.nextBytes(bytesIV);
			return bytesIV;
		} catch (Exception e) {
			throw new EncryptException("An error has occurred when getting random IvKey", e);
		}
	}

	// 验证标签长度为128位
	private GCMParameterSpec getIvSpec(byte[] iv) {
		return new GCMParameterSpec(128, iv);
	}

	@Override
	public void encrypt(Cipher c, String key, int length, InputStream in, OutputStream out) {
		byte[] iv = getRandomIv();
		try (InputStream wrapperIn = in; OutputStream wrapperOut = out) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(Byte.BYTES + iv.length);
			// The cast keeps only the low 8 bits, which holds the 12-byte IV length; decrypt reads
			// it back as unsigned.
			byteBuffer.put((byte) iv.length); // 写入IV的长度
			byteBuffer.put(iv); // 写入IV本身
			wrapperOut.write(byteBuffer.array());// 将iv头写入输出流

			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKeyFromString(key, length), AES), getIvSpec(iv));
			encrypt0(c, ENCRYPT_BUFFER_SIZE, wrapperIn, wrapperOut);
		} catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
			throw new EncryptException("Cryptographic error during encryption", e);
		} catch (IOException e) {
			throw new EncryptException("IO error during encryption", e);
		}
	}

	/**
	 * With a positive chunk size, reads up to encryptChunkSize bytes at a time and writes whatever
	 * update returns, then doFinal emits the remaining bytes and the 16-byte tag. Example:
	 * 1,000,000 bytes with a 409600-byte buffer take reads of 409600, 409600 and 180800 bytes.
	 */
	private void encrypt0(Cipher c, int encryptChunkSize, InputStream in, OutputStream out)
			throws IllegalBlockSizeException, BadPaddingException, IOException {
		if (encryptChunkSize <= 0) {
			// CipherInputStream calls doFinal at the end of input, so the tag is appended on this
			// path too.
			IOUtils.copyLarge(new CipherInputStream(in, c), out);
		} else {
			byte[] buf = new byte[encryptChunkSize];
			int bytesRead;
			while ((bytesRead = in.read(buf)) != -1) {
				byte[] output = c.update(buf, 0, bytesRead);
				if (output != null) {
					out.write(output);
				}
			}
			byte[] output = c.doFinal(); // 处理最后的块并生成验证标签
			if (output != null) {
				out.write(output);
			}
		}
	}

	@Override
	public void decrypt(Cipher c, String key, int length, InputStream in, OutputStream out) {
		// Both streams are closed when this method returns, including on failure.
		try (InputStream wrapperIn = in; OutputStream wrapperOut = out) {
			// 读取IV头
			byte[] preByte = new byte[1];
			int bytesRead = in.read(preByte);
			if (bytesRead != Byte.BYTES) {
				throw new IOException("Failed to read IV length");
			}

			// 按无符号字节解释IV长度（0到255）
			int ivLength = ByteBuffer.wrap(preByte).get() & 0xFF;
			byte[] iv = new byte[ivLength];
			// A single read must return the whole IV; fewer bytes, for example 8 of 12, raise
			// IOException without retrying.
			bytesRead = in.read(iv);
			if (bytesRead != iv.length) {
				throw new IOException("Failed to read complete IV");
			}

			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKeyFromString(key, length), AES), getIvSpec(iv));
			decrypt0(c, DECRYPT_BUFFER_SIZE, wrapperIn, wrapperOut);
		} catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
			throw new EncryptException("Cryptographic error during decryption", e);
		} catch (IOException e) {
			throw new EncryptException("IO error during decryption", e);
		}
	}

	/**
	 * doFinal verifies the tag over every byte passed to update; on a mismatch it throws, and
	 * decrypt wraps that in EncryptException.
	 */
	private void decrypt0(Cipher c, int decryptChunkSize, InputStream in, OutputStream out)
			throws IllegalBlockSizeException, BadPaddingException, IOException {
		// CipherInputStream calls doFinal at the end of in and throws IOException when the tag
		// does not match.
		if (decryptChunkSize <= 0) {
			// 解密逻辑
			IOUtils.copyLarge(new CipherInputStream(in, c), out);
		} else {
			byte[] buf = new byte[decryptChunkSize];
			int bytesRead;
			while ((bytesRead = in.read(buf)) != -1) {
				byte[] output = c.update(buf, 0, bytesRead);
				if (output != null) {
					out.write(output);
				}
			}
			byte[] output = c.doFinal();/* 校验验证标签并输出剩余明文 */
			if (output != null) {
				out.write(output);
			}
		}
	}
}
