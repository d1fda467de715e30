// Stand-in for the maker's foundation library (com.lansadex.openfoundation), which is not served: only the members that PMB calls.
package com.lansadex.openfoundation.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-128/CBC: the key is the first 16 bytes of the key string's SHA-256, the cipher text is Base64 of IV + cipher bytes.
public class XPCrypto implements IXPCrypto
{
	public static IXPCrypto GetInstance(XPCryptoType type)
	{
		return new XPCrypto();
	}

	private static Cipher MakeCipher(int mode, String key, byte[] iv) throws Exception
	{
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	public String Encrypt(String text, String key) throws Exception
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] body = MakeCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] all = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, all, 16, body.length);
		return Base64.getEncoder().encodeToString(all);
	}

	public String Decrypt(String text, String key) throws Exception
	{
		byte[] all = Base64.getDecoder().decode(text);
		byte[] body = MakeCipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
		return new String(body, StandardCharsets.UTF_8);
	}
}
