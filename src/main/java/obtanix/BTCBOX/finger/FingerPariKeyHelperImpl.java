/*
 * Keeps an RSA key pair in the Android keystore that can only be used after fingerprint
 * authentication, and drives a FingerprintManagerCompat scan with a SHA256withRSA Signature as its
 * crypto object. init fetches the keystore, key pair generator and Signature; generateKey creates
 * the pair under KEY_NAME_PARIKEY; and initCipher must succeed before a scan so that the Signature
 * is ready to sign with the private key. authenticate starts the scan, and FingerCallBack relays
 * its outcomes to the FingerAutherCallBack set through setAutherCallBack. The public key can be
 * read back as an object or as Base64 text, and verify checks a signature against it.
 * stopListening cancels a running scan and marks the cancel as self-made, so the error that
 * follows is not relayed.
 */
package obtanix.BTCBOX.finger;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Base64;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.ToastUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;

import org.xutils.common.util.LogUtil;

public class FingerPariKeyHelperImpl implements FingerHelperInter {
    private Activity mActivity;
    private KeyguardManager mKeyguardManager;
    private FingerprintManagerCompat mFingerprintManager;
    private KeyStore mKeyStore;
    private KeyPairGenerator mKeyPairGenerator;
    /**
     * 加密的签名者
     */
    private Signature mSignature;

    /**
     * Set by stopListening and reset by authenticate; while true, scan errors are only logged, not
     * relayed.
     */
    private boolean mSelfCancelled;
    /**
     * Alias for our key in the Android Key Store
     */
    static String KEY_NAME_PARIKEY;
    /**
     * 指纹取消依赖
     */
    private CancellationSignal mCancellationSignal;
    private FingerAutherCallBack mFingerAutherCallBack;
    private FingerFragmentDialog mFingerFragmentDialog;


    /**
     * Provider name used for both KeyStore and KeyPairGenerator.
     */
    static final String KEYSTORE_NAME = "AndroidKeyStore";
    static final String KEY_ALGORITHM = "AES";
    static final String BLOCK_MODE = "CBC";
    static final String ENCRYPTION_PADDING = "PKCS7Padding";
    /**
     * Combines to "AES/CBC/PKCS7Padding".
     */
    static final String TRANSFORMATION = KEY_ALGORITHM + "/"
            + BLOCK_MODE + "/"
            + ENCRYPTION_PADDING;


    /**
     * Touches no keystore state, so init must run before any method that uses mKeyStore,
     * mKeyPairGenerator or mSignature.
     */
    public FingerPariKeyHelperImpl(Activity activity) {
        mActivity = activity;
        KEY_NAME_PARIKEY = mActivity.getPackageName() + (".fingerprint_authentication_pari_key");
        //指纹管理器
        mFingerprintManager = FingerprintManagerCompat.from(mActivity);
        // Get an instance of KeyguardManager
        mKeyguardManager =
                (KeyguardManager) mActivity.
                        getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public void init() {
        initKey();
    }

    @Override
    public boolean isHardwareDetected() {
        return mFingerprintManager.isHardwareDetected();
    }

    @Override
    public boolean isKeyguardSecure() {
        // Check whether the device has a lock screen.
        return mKeyguardManager.isKeyguardSecure();
    }

    @Override
    public boolean hasEnrolledFingerprints() {

        return mFingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void initKey() {
        try {
            // Keystore and generator lookups throw RuntimeException on failure, but a missing
            // SHA256withRSA only prints and leaves mSignature null.
            mKeyStore = KeyStore.getInstance(KEYSTORE_NAME);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            mKeyPairGenerator = KeyPairGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_NAME);
        } catch (NoSuchAlgorithmException
                | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            mSignature = Signature.getInstance("SHA256withRSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void generateKey() {

        try {
            // Builds a 1024-bit RSA key with exponent F4 (65537) for signing and RSA PKCS#1
            // encryption, with SHA-256 or SHA-1 digests and user authentication required; since no
            // validity window is set, each private-key operation needs its own
            // fingerprint-authorised crypto object.
            mKeyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder(KEY_NAME_PARIKEY,
                            KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256
                                    , KeyProperties.DIGEST_SHA1)
                            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4))
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setUserAuthenticationRequired(true)
                            .build()
            );
            mKeyPairGenerator.generateKeyPair();
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            // load(null) must come before reading entries from the Android keystore.
            mKeyStore.load(null);
            // A missing alias yields null, which makes initSign throw InvalidKeyException; that
            // and an invalidated key both return false.
            PrivateKey key = (PrivateKey) mKeyStore.getKey(KEY_NAME_PARIKEY, null);
            mSignature.initSign(key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            return false;
        }
    }

    @Override
    public FingerprintManagerCompat.CryptoObject getCrypto() {
        // Wraps the shared mSignature in a new object on each call, so initCipher must have
        // succeeded for the scan to produce a usable signer.
        return new FingerprintManagerCompat.CryptoObject(mSignature);
    }

    @Override
    public void authenticate() {
        // Each scan gets its own CancellationSignal, and the self-cancel mark is cleared so this
        // scan's errors are relayed.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        FingerCallBack callBack = new FingerCallBack();
        mFingerprintManager
                .authenticate(getCrypto(), 0 /* flags */, mCancellationSignal, callBack, null);
    }

    @Override
    public void setAutherCallBack(FingerAutherCallBack callBack) {

        mFingerAutherCallBack = callBack;
    }

    @Override
    public void removeKey() {
        try {
            // Keystore errors are printed and ignored; mKeyStore must already be set by init.
            mKeyStore.deleteEntry(KEY_NAME_PARIKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopListening() {
        // Does nothing when no scan is running; nulling the signal keeps a second call from
        // cancelling twice.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public boolean isFingerprintAuthAvailable() {

        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 已加密方式验签
     *
     * @param data
     * @param signedData
     * @return
     */
    public boolean verify(String data, byte[] signedData) {

        // Verifies with a fresh Signature instance and the certificate's public key, leaving
        // mSignature untouched; it shows a toast and returns true on a match, and returns false on
        // a mismatch or a caught error.
        try {
            mKeyStore.load(null);
            PublicKey publicKey = mKeyStore.getCertificate(KEY_NAME_PARIKEY).getPublicKey();
            Signature v = Signature.getInstance("SHA256withRSA");
            v.initVerify(publicKey);
            // Uses default-charset bytes, matching the way FingerLoginActivity builds its signed
            // text.
            v.update(data.getBytes());
            if (v.verify(signedData)) {
                ToastUtil.updateUI(mActivity, mActivity.getString(R.string.finger_helper_pari_vertify_success));
                return true;
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | CertificateException | KeyStoreException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean geInitCipher() {
        return initCipher();
    }

    @Override
    public String getPublickKeyString() {
        try {
            // Returns the X.509-encoded public key as Base64 with DEFAULT line wrapping, after
            // logging the same text; null on keystore errors.
            mKeyStore.load(null);
            PublicKey publicKey = mKeyStore.getCertificate(KEY_NAME_PARIKEY).getPublicKey();
            byte[] encoded1 = publicKey.getEncoded();
            LogUtil.e("encode=" + new String(android.util.Base64.encode(encoded1, Base64.DEFAULT)));
            return Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT);

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public PublicKey getPublickKey() {
        try {
            mKeyStore.load(null);
            return mKeyStore.getCertificate(KEY_NAME_PARIKEY).getPublicKey();
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean initCipher(int currentMode, byte[] noteByte) {
        return false;
    }

    public class FingerCallBack extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Errors caused by stopListening's own cancel are dropped; every error is logged
            // either way.
            if (!mSelfCancelled && null != mFingerAutherCallBack) {
                mFingerAutherCallBack.onAuthenticationError(errMsgId, errString);
            }
            LogUtil.e("onAuthenticationError___" + errString);

        }


        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            if (null != mFingerAutherCallBack) {
                mFingerAutherCallBack.onAuthenticationHelp(helpMsgId, helpString);
            }
            LogUtil.e("onAuthenticationHelp__" + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // If no listener is set, or the listener returns false, the helper stops listening
            // when a CryptoObject is present and otherwise shows a failure toast; a listener
            // returning true skips both.
            boolean b = false;
            if (null != mFingerAutherCallBack) {
                b = mFingerAutherCallBack.onAuthenticationSucceeded(result);
            }
            if (!b) {
                LogUtil.e("onAuthenticationSucceeded__成功");
                FingerprintManagerCompat.CryptoObject cryptoObject = result.getCryptoObject();
                if (null != cryptoObject) {
                    stopListening();
                } else {
                    ToastUtil.updateUI(mActivity, mActivity.getString(R.string.finger_helper_pari_vertify_failed));
                }
            }

        }

        @Override
        public void onAuthenticationFailed() {
            // Relays a rejected finger together with the activity; the scan itself keeps running.
            if (null != mFingerAutherCallBack) {
                mFingerAutherCallBack.onAuthenticationFailed(mActivity);
            }

            LogUtil.e("onAuthenticationFailed__Failed");
        }
    }
}
