/*
 * Declares the fingerprint helper contract: capability checks, KeyStore key setup, cipher
 * preparation, and an authenticate and stopListening cycle whose results go to a
 * FingerAutherCallBack.
 */
package obtanix.BTCBOX.finger;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.PublicKey;

public interface FingerHelperInter {


    public void init();

    public boolean isHardwareDetected();

    public boolean isKeyguardSecure();

    public boolean hasEnrolledFingerprints();

    public void initKey();

    public void generateKey();

    /**
     * ba is the IV needed in decrypt mode; FingerHelperImpl ignores it when encrypting.
     */
    public boolean initCipher(int mode, byte[] ba);

    public boolean initCipher();

    public boolean geInitCipher();

    FingerprintManagerCompat.CryptoObject getCrypto();

    void authenticate();

    void setAutherCallBack(FingerAutherCallBack fingerAutherCallBack);

    void removeKey();

    void stopListening();

    boolean isFingerprintAuthAvailable();

    public PublicKey getPublickKey();

    public String getPublickKeyString();
}
