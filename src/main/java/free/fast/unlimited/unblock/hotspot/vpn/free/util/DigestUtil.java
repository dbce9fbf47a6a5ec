package free.fast.unlimited.unblock.hotspot.vpn.free.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signature digest of the API requests: the MD5 of the text's UTF-8 bytes as lower-case hex;
 * the request builders upper-case it.
 */
public class DigestUtil {

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // The mask makes each byte positive, and %02x pads it to two digits. For example,
                // -1 becomes ff and 10 becomes 0a, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
