package urban.ble;

import java.security.SecureRandom;

/**
 * Helpers for building band packets.
 */
public class PacketUtil {

    private static final SecureRandom random = new SecureRandom();

    /** The 8 random bytes a packet carries after its header. */
    public static byte[] getRandomBytes() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return bytes;
    }
}
