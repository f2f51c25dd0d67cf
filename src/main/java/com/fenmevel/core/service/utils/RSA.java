/*
 * Encrypts data of any length with an RSA public key. The data is split into chunks that each fit
 * one PKCS#1 v1.5 block, and the ciphertexts are joined.
 */
package com.fenmevel.core.service.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {

    /**
     * 公钥分段加密（RSA/ECB/PKCS1Padding），每段不超过 密钥字节数-11。
     * publicKey 为 PEM 文本或纯 Base64 文本。
     */
    public static byte[] encryptWithPublicKeyBlock(byte[] data, String publicKey) throws Exception {
        // Removes PEM header and footer lines and all whitespace, leaving the Base64 body of an
        // X.509 public key.
        String base64 = publicKey.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Modulus length in bytes minus the 11 bytes that PKCS#1 v1.5 padding needs. A 2048-bit
        // key gives 256 - 11 = 245 bytes per chunk.
        int block = (key.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            // Each chunk produces one block the size of the modulus. With a 2048-bit key, 500
            // bytes split into 245, 245 and 10 and give 3 x 256 = 768 output bytes. Empty input
            // gives empty output.
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
