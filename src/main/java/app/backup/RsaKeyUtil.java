/*
 * Converts RSA keys to and from Base64 text and uses them in the reverse of the usual direction:
 * encrypting with a private key and decrypting with a public key. The parse methods turn Base64
 * text into key objects, and the encrypt and decrypt helpers call them and wrap a Cipher. Every
 * helper routes any failure through rethrowUnchecked, so callers need no throws clauses.
 * runRoundTripDemo, started from main, exercises both directions and prints the results.
 */
package app.backup;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public class RsaKeyUtil {
	private static ConsoleLogger logger = new ConsoleLogger(RsaKeyUtil.class);

	public static void main(String[] args) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		runRoundTripDemo();
	}

	/**
	 * Minimal logger: the owner class is stored, but log only prints the message as one line to
	 * standard output.
	 */
	static class ConsoleLogger {
		Class<RsaKeyUtil> owner;

		ConsoleLogger(Class<RsaKeyUtil> owner) {
			this.owner = owner;
		}

		public void log(String message) {
			System.out.println(message);
		}
	}

	/**
	 * getEncoded gives X.509 bytes for a public key and PKCS#8 bytes for a private key, which are
	 * the formats parsePublicKey and parsePrivateKey expect back.
	 */
	public static String encodeKey(Key key) {
		byte[] keyBytes = key.getEncoded();
		return new String(Base64.encodeBase64(keyBytes));
	}

	public static PublicKey parsePublicKey(String keyText) {
		try {
			byte[] keyBytes = Base64.decodeBase64(keyText.getBytes());
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(keySpec);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	public static PrivateKey parsePrivateKey(String keyText) {
		try {
			byte[] keyBytes = Base64.decodeBase64(keyText.getBytes());
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePrivate(keySpec);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	public static byte[] decryptWithPublicKey(String keyText, String cipherText) {
		try {
			PublicKey key = parsePublicKey(keyText);
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The cipher text arrives as Base64 text and is decoded before doFinal; a single
			// doFinal call means it must be exactly one RSA block.
			return cipher.doFinal(Base64.decodeBase64(cipherText.getBytes()));
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	public static byte[] decryptWithPublicKey(String keyText, byte[] cipherBytes) {
		try {
			PublicKey key = parsePublicKey(keyText);
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Although this overload takes bytes, it still treats them as Base64 text and decodes
			// them before decrypting.
			return cipher.doFinal(Base64.decodeBase64(cipherBytes));
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	public static String encryptWithPrivateKey(String keyText, String plainText) {
		try {
			PrivateKey key = parsePrivateKey(keyText);
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// getBytes uses the platform default charset, so the receiver must decode with the
			// same one; the whole input goes into one RSA block, which limits its length by the
			// key size.
			byte[] encryptedBytes = cipher.doFinal(plainText.getBytes());
			return new String(Base64.encodeBase64(encryptedBytes));
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	public static String encryptWithPrivateKey(String keyText, byte[] plainBytes) {
		try {
			PrivateKey key = parsePrivateKey(keyText);
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encryptedBytes = cipher.doFinal(plainBytes);
			return new String(Base64.encodeBase64(encryptedBytes));
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Generates a fresh 1024-bit key pair and round-trips the sample bytes on one Cipher, first
	 * public-to-private and then private-to-public, logging hex dumps. It then repeats the
	 * private-to-public direction through the string helpers.
	 */
	public static void runRoundTripDemo() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String plainText = "http://localhost:8013/soso-spider-pool/";
		logger.log(" algorithm: " + plainText);
		byte[] plainBytes = plainText.getBytes();
		logger.log(" plainText: " + toHex(plainBytes));
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
		keyGen.initialize(1024);
		KeyPair keyPair = keyGen.genKeyPair();
		PublicKey publicKey = keyPair.getPublic();
		String publicKeyText = encodeKey(publicKey);
		logger.log(" PublicKey: " + publicKeyText);
		PrivateKey privateKey = keyPair.getPrivate();
		String privateKeyText = encodeKey(privateKey);
		logger.log(" PrivateKey: " + privateKeyText);
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] publicEncryptedBytes = cipher.doFinal(plainBytes);
		logger.log(" publicKeyEncryptText: " + toHex(publicEncryptedBytes));
		// Re-initialising the same Cipher resets it for the new mode and key, so one instance
		// serves all four steps.
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] privateDecryptedBytes = cipher.doFinal(publicEncryptedBytes);
		logger.log(" privateKeyDecryptText: " + toHex(privateDecryptedBytes));
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		byte[] privateEncryptedBytes = cipher.doFinal(plainBytes);
		logger.log(" privateKeyEncryptText: " + toHex(privateEncryptedBytes));
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		byte[] publicDecryptedBytes = cipher.doFinal(privateEncryptedBytes);
		logger.log(" publicKeyDecryptText: " + toHex(publicDecryptedBytes));
		String privateEncryptedText = encryptWithPrivateKey(privateKeyText, plainText);
		logger.log(" privateKeyEncryptText: " + privateEncryptedText);
		byte[] publicDecryptedTextBytes = decryptWithPublicKey(publicKeyText, privateEncryptedText);
		logger.log(" publicKeyDecryptText: " + new String(publicDecryptedTextBytes));
	}

	/**
	 * Masking with 255 turns each signed byte into 0..255, a single hex digit gets a leading zero,
	 * and bytes are joined with spaces before upper-casing. For bytes 0x0A and 0xFF (-1 as a byte)
	 * it builds "0a ff" and returns "0A FF"; an empty array returns an empty string.
	 */
	private static String toHex(byte[] bytes) {
		String result = "";
		String segment = "";
		for (int i = 0; i < bytes.length; ++i) {
			segment = Integer.toHexString(bytes[i] & 255);
			if (segment.length() == 1) {
				result = result + "0" + segment;
			} else {
				result = result + segment;
			}
			if (i < bytes.length - 1) {
				result = result + " ";
			}
		}
		return result.toUpperCase();
	}

	/**
	 * Because generics are erased, the cast to T checks nothing and the original Throwable is
	 * thrown as is. T inferred as an unchecked type lets callers skip throws clauses, and the
	 * RuntimeException return type lets them write throw so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
