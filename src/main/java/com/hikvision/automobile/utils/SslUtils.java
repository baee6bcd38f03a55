/*
 * Builds TLS socket factories whose trust store holds only the supplied X.509 certificates, read
 * from streams or from the asset client_cert.cer. Optional key managers from a password-protected
 * BKS keystore can be passed in for client authentication. Any failure is logged or printed and
 * the method returns null instead of throwing.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {
    public static SSLSocketFactory createSocketFactory(InputStream... localCertificatesInputSream) {
        // Passes null key managers, which SSLContext.init takes as a request for the default ones.
        return createSocketFactory(null, localCertificatesInputSream);
    }

    public static SSLSocketFactory createSocketFactory(Context context) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            // The asset stream is closed by the loop in the overload below; on IOException the
            // result is null.
            InputStream inputStream = context.getAssets().open("client_cert.cer");
            sslSocketFactory = createSocketFactory(inputStream);
        } catch (IOException e) {
            Logger.error("httpUtils", "IOException = " + e.getMessage());
        }
        return sslSocketFactory;
    }

    public static SSLSocketFactory createSocketFactory(KeyManager[] keyManagers, InputStream... localCertificatesInputSream) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so only the certificates added below are
            // trusted, not the system ones.
            keyStore.load(null);

            // 安全证书文件的数组
            int index = 0;
            for (InputStream certificate : localCertificatesInputSream) {
                // Aliases are the positions "0", "1" and so on, so each certificate gets its own
                // entry.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), new SecureRandom());

            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    public static KeyManager[] createKeyManagers(InputStream certificates, String cerPwd) {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            // The same password opens the BKS store and unlocks its keys; on any listed failure
            // the method returns null.
            keyStore.load(certificates, cerPwd.toCharArray());
            String sslAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(sslAlgorithm);
            keyManagerFactory.init(keyStore, cerPwd.toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            return keyManagers;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
