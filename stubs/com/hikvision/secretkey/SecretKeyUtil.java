// Stand-in for the maker's key library (not served): keys made at run time, none kept in a file.
package com.hikvision.secretkey;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * One RSA key pair and one AES key text for the life of the process, all Base64 text.
 */
public class SecretKeyUtil {
    private static KeyPair keyPair;
    private static String aesKey;

    private static synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    public static String getRSAPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
    }

    public static String getRSAPrivateKey() {
        return Base64.getEncoder().encodeToString(keyPair().getPrivate().getEncoded());
    }

    public static synchronized String getAESKey() {
        if (aesKey == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            aesKey = Base64.getEncoder().encodeToString(bytes);
        }
        return aesKey;
    }
}
