/*
 * Encrypts a byte array with an RSA public key stored in the class as Base64-encoded X.509 text.
 */
package obtanix.BTCBOX.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器的RSA公钥加密请求参数（HttpUtil.getCryptoString）。
 * 公钥不在这份源码里：PUBLIC_KEY为空时加密抛出异常。
 */
public class RSAUtils {

    private static final String PUBLIC_KEY = "";

    /**
     * The key is rebuilt from the string on every call. With PKCS#1 v1.5 padding, the input can be
     * at most the key size in bytes minus 11. For a 2048-bit key that is 256 − 11 = 245 bytes;
     * larger input makes doFinal throw.
     */
    public static byte[] encryptByPublicKey(byte[] data) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
