/*
 * Decrypts hex-encoded AES data. decryptHex turns the hex key and ciphertext into bytes with
 * hexToBytes and runs them through decryptAes. It then builds a String from the plaintext bytes
 * with the platform default charset. Any failure along the way yields an empty string rather than
 * an exception.
 */
package eu.valriza.tools.recordvoice.tools;

public abstract class CryptoUtils {

    /**
     * The plain "AES" transformation uses the provider's default mode and padding.
     */
    private static byte[] decryptAes(byte[] key, byte[] data) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        javax.crypto.spec.SecretKeySpec keySpec;
        javax.crypto.Cipher cipher;
        byte[] decrypted;

        keySpec = new javax.crypto.spec.SecretKeySpec(key, "AES");
        cipher = javax.crypto.Cipher.getInstance("AES");
        // init rejects keys other than 16, 24 or 32 bytes, which is 32, 48 or 64 hex digits, with
        // InvalidKeyException; decryptHex catches it.
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec);
        decrypted = cipher.doFinal(data);
        return decrypted;
    }

    public static String decryptHex(String keyHex, String encryptedHex) {
        byte[] decryptedBytes;
        String decryptedText;

        String value = "";
        try {
            byte[] encryptedBytes = hexToBytes(encryptedHex);
            byte[] key = hexToBytes(keyHex);
            decryptedBytes = decryptAes(key, encryptedBytes);
            // new String(byte[]) decodes with the platform default charset.
            decryptedText = new String(decryptedBytes);
            value = decryptedText;
        } catch (Exception e) {
        }
        return value;
    }

    public static String getAesKeyHex() {
        return "AES_KEY_HEX_PLACEHOLDER";
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {10, -1}: "ff" parses to 255 and the byte
     * cast wraps it to -1. An odd trailing digit is ignored. A non-hex pair throws
     * NumberFormatException, and a null value throws NullPointerException.
     */
    public static byte[] hexToBytes(String value) {
        int length;
        byte[] output;
        int index;
        String token;

        length = value.length() / 2;
        output = new byte[length];
        for (index = 0; index < length; index++) {
            token = value.substring(index * 2, (index * 2) + 2);
            int intValue = Integer.valueOf(token, 16).intValue();
            output[index] = (byte) intValue;
        }
        return output;
    }
}
