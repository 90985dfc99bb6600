/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * Decodes the "sec-" form of the envelope: the app's http.HttpRequest with setDefaultSEC(true) sends
 * "sec-" + util.TripleDESUtil.encode(json). This mirrors util.TripleDESUtil: DESede/ECB/PKCS5Padding,
 * the 24-byte ASCII key below, ciphertext as standard Base64 text, plaintext UTF-8.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class SecText {

	public static final String PREFIX = "sec-";

	/** The key util.TripleDESUtil uses. */
	private static final String KEY = "weather-3des-key-0123456";

	private SecText() {
	}

	/** The envelope text of a form value: plain JSON as it is, "sec-..." decoded. */
	public static String envelopeText(String value) throws Exception {
		if (value != null && value.startsWith(PREFIX)) {
			return decode(value.substring(PREFIX.length()));
		}
		return value;
	}

	/**
	 * THE one place that decodes the 3DES text (the part after "sec-"). Change here if the app's
	 * util.TripleDESUtil changes its algorithm or key.
	 */
	public static String decode(String base64Text) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.US_ASCII))));
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64Text));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
