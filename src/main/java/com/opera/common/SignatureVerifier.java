package com.opera.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public final class SignatureVerifier {
    /**
     * The key asset holds two decimal lines, the exponent first and then the modulus. The string's
     * default-charset bytes are checked against a SHA1withRSA signature. Returns false on I/O or
     * security exceptions, and for a signature that is not 512 hex digits. A non-numeric line throws NumberFormatException, which is not caught.
     */
    public static boolean verifySignature(InputStream publicKeyAsset, String targetVersionString, String signatureHex) {
        try {
            BufferedReader publicKeyReader = new BufferedReader(new InputStreamReader(publicKeyAsset));
            BigInteger exponent = new BigInteger(publicKeyReader.readLine());
            BigInteger modulus = new BigInteger(publicKeyReader.readLine());
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(targetVersionString.getBytes());
            byte[] signatureBytes = hexToBytes(signatureHex);
            return signatureBytes != null && signature.verify(signatureBytes);
        } catch (IOException ioException) {
        } catch (GeneralSecurityException securityException) {
        }
        return false;
    }

    /**
     * Accepts exactly 512 hex digits, which is 256 bytes. Returns null for any other length or for
     * any non-hex character.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString.length() != 512) {
            return null;
        }
        char[] hexChars = hexString.toCharArray();
        byte[] result = new byte[(hexChars.length / 2)];
        for (int i = 0; i < result.length; i++) {
            int highDigit = Character.digit(hexChars[i * 2], 16);
            int lowDigit = Character.digit(hexChars[(i * 2) + 1], 16);
            if (highDigit == -1 || lowDigit == -1) {
                return null;
            }
            // For example, "a3" gives high 10 and low 3, which is 0xA3.
            result[i] = (byte) ((lowDigit & 15) | (highDigit << 4));
        }
        return result;
    }
}
