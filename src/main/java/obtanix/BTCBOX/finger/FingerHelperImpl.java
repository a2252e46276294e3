/*
 * Binds a fingerprint to a secret and verifies it later, using an AES/CBC key held in the Android
 * KeyStore that only works after fingerprint authentication. The expected order is init or initKey
 * to obtain the KeyStore and KeyGenerator, then generateKey, then geInitCipher to prepare
 * mDefaultCipher, then authenticate, which hands that cipher to the sensor through getCrypto. On
 * success, FingerCallBack either encrypts content and saves the ciphertext and IV as Base64 under
 * finger_content and finger_secret, or decrypts the saved ciphertext once both exist.
 * stopListening cancels a pending attempt and marks the cancel as self-made so its error is not
 * forwarded.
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
import android.text.TextUtils;
import android.util.Base64;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.xutils.common.util.LogUtil;

public class FingerHelperImpl implements FingerHelperInter {
    private Activity mActivity;
    /**
     * Static, but set by every constructor from the package name, so all instances share the same
     * alias.
     */
    static String KEY_NAME;
    static String KEY_NAME_PARIKEY;
    private FingerprintManagerCompat fingerprintManager;
    private KeyguardManager keyguardManager;
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    static final String KEYSTORE_NAME = "AndroidKeyStore";
    static final String KEY_ALGORITHM = "AES";
    static final String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    static final String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    /**
     * Resolves to "AES/CBC/PKCS7Padding". The key built in generateKey allows exactly this block
     * mode and padding, and the KeyStore rejects a cipher that asks for others.
     */
    static final String TRANSFORMATION = KEY_ALGORITHM + "/" +
            BLOCK_MODE + "/" +
            ENCRYPTION_PADDING;
    private Cipher mDefaultCipher;
    // Plain text encrypted when a fingerprint is bound
    private String content = "123456";
    private FingerAutherCallBack mFingerAutherCallBack;

    public FingerHelperImpl(Activity activity) {
        this.mActivity = activity;
        this.KEY_NAME = mActivity.getPackageName() + ".fingerprint_authentication_key";
        this.KEY_NAME_PARIKEY = mActivity.getPackageName() + ".fingerprint_authentication_pari_key";
        this.fingerprintManager = FingerprintManagerCompat.from(mActivity);
        this.keyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public void init() {
        initKey();
    }

    @Override
    public boolean isHardwareDetected() {
        return fingerprintManager.isHardwareDetected();
    }

    @Override
    public boolean isKeyguardSecure() {
        return keyguardManager.isKeyguardSecure();
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Must run before generateKey, initCipher or removeKey, which use mKeyStore and mKeyGenerator
     * directly. Any failure is rethrown as an unchecked RuntimeException.
     */
    @Override
    public void initKey() {
        try {
            mKeyStore = KeyStore.getInstance(KEYSTORE_NAME);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void generateKey() {
        // A key is only generated while UserHelper reports an empty isZhiWen value; otherwise this
        // method does nothing.
        String isZhiWen = UserHelper.getInstance().getIsZhiWen();
        if (!TextUtils.isEmpty(isZhiWen)) {
            return;
        }
        try {
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(BLOCK_MODE)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(ENCRYPTION_PADDING);
            // On Android N and later, enrolling a new fingerprint permanently invalidates the key,
            // and initCipher then returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            // Because user authentication is required, a cipher on this key can only encrypt or
            // decrypt after the fingerprint authentication it was passed to has succeeded.
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (CertificateException | NoSuchAlgorithmException |
                IOException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean initCipher(int mode, byte[] iv) {
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            try {
                mDefaultCipher = Cipher.getInstance(TRANSFORMATION);
            } catch (NoSuchAlgorithmException |
                    NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get an instance of Cipher", e);
            }
            // Encrypt mode lets the cipher create a random IV, which is later read with getIV and
            // saved as finger_secret. Decrypt mode must reuse that saved IV, so iv may be null
            // only when encrypting.
            if (mode == Cipher.ENCRYPT_MODE) {
                mDefaultCipher.init(mode, key);
            } else {
                mDefaultCipher.init(mode, key, new IvParameterSpec(iv));
            }
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException
                | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * A binding counts as present only when both stored keys pass ShareUtil.isUnNromalEmptyByKey.
     */
    private boolean hasSetFinger() {
        return ShareUtil.isUnNromalEmptyByKey("finger_content") && ShareUtil.isUnNromalEmptyByKey("finger_secret");
    }

    /**
     * Wraps whichever cipher initCipher last prepared, so geInitCipher or initCipher has to run
     * first.
     */
    @Override
    public FingerprintManagerCompat.CryptoObject getCrypto() {
        return new FingerprintManagerCompat.CryptoObject(mDefaultCipher);
    }

    /**
     * Each call creates a fresh CancellationSignal and clears mSelfCancelled, so a cancel from an
     * earlier attempt does not hide errors from this one.
     */
    @Override
    public void authenticate() {
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        FingerCallBack fingerCallBack = new FingerCallBack();
        fingerprintManager
                .authenticate(getCrypto(), 0, mCancellationSignal, fingerCallBack, null);
    }

    public void setAutherCallBack(FingerAutherCallBack callBack) {
        mFingerAutherCallBack = callBack;
    }

    /**
     * After deletion, initCipher finds no key under KEY_NAME until generateKey runs again; errors
     * are only logged.
     */
    public void removeKey() {
        try {
            mKeyStore.deleteEntry(KEY_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CancellationSignal mCancellationSignal;
    private boolean mSelfCancelled;

    /**
     * mSelfCancelled lets FingerCallBack drop the error the cancel produces; nulling the signal
     * makes a second call do nothing.
     */
    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    /**
     * Checks the hardware and enrolled fingerprints only; the lock screen state comes from
     * isKeyguardSecure.
     */
    @Override
    public boolean isFingerprintAuthAvailable() {
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean geInitCipher() {
        // Decrypt with the stored IV once a fingerprint is bound, otherwise prepare to encrypt
        boolean isSet = hasSetFinger();
        if (isSet) {
            String secret = ShareUtil.getString("finger_secret");
            // The IV is decoded with URL_SAFE, the same flag used when it was saved in
            // onAuthenticationSucceeded.
            byte[] decode = Base64.decode(secret, Base64.URL_SAFE);
            boolean initCipher = initCipher(Cipher.DECRYPT_MODE, decode);
            return initCipher;
        } else {
            boolean initCipher = initCipher(Cipher.ENCRYPT_MODE, null);
            return initCipher;
        }
    }

    /**
     * Both public-key methods return null and the no-argument initCipher returns false; only the
     * symmetric key path is implemented.
     */
    @Override
    public PublicKey getPublickKey() {
        return null;
    }

    @Override
    public String getPublickKeyString() {
        return null;
    }

    @Override
    public boolean initCipher() {
        return false;
    }


    public class FingerCallBack extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Errors caused by stopListening are not forwarded, but every error is still logged.
            if (!mSelfCancelled && mFingerAutherCallBack != null) {
                mFingerAutherCallBack.onAuthenticationError(errMsgId, errString);
            }
            LogUtil.e("onAuthenticationError___" + errString);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help messages are forwarded even after a self-cancel.
            if (mFingerAutherCallBack != null) {
                mFingerAutherCallBack.onAuthenticationHelp(helpMsgId, helpString);
            }
            LogUtil.e("onAuthenticationHelp__" + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (mFingerAutherCallBack != null) {
                // A true return means the listener handled the result. The stored binding is then
                // cleared, and the method returns without doing any cipher work or calling
                // stopListening.
                boolean isDeal = mFingerAutherCallBack.onAuthenticationSucceeded(result);
                if (isDeal) {
                    ShareUtil.putString("finger_content", "");
                    ShareUtil.putString("finger_secret", "");
                    return;
                }
            }
            LogUtil.e("onAuthenticationSucceeded__成功");
            if (result.getCryptoObject() == null) {
                ToastUtil.updateUI(mActivity, mActivity.getString(R.string.finger_helper_toast_auther_failed));
            } else {
                try {
                    String contents = ShareUtil.getString("finger_content");
                    String secrets = ShareUtil.getString("finger_secret");
                    Cipher cipher = null;
                    try {
                        cipher = result.getCryptoObject().getCipher();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With no saved binding, this success is the binding step. The encrypt-mode
                    // cipher from geInitCipher encrypts content, and its ciphertext and IV are
                    // saved as URL_SAFE Base64 for later decryption.
                    if (TextUtils.isEmpty(contents) || TextUtils.isEmpty(secrets)) {
                        ToastUtil.updateUI(mActivity, mActivity.getString(R.string.finger_helper_toast_need_bind_finger));
                        byte[] contentByte = cipher.doFinal(content.getBytes());
                        byte[] secretByte = cipher.getIV();
                        contents = Base64.encodeToString(contentByte, Base64.URL_SAFE);
                        secrets = Base64.encodeToString(secretByte, Base64.URL_SAFE);
                        ShareUtil.putString("finger_content", contents);
                        ShareUtil.putString("finger_secret", secrets);
                        ToastUtil.updateUI(mActivity, mActivity.getString(R.string.finger_helper_toast_bind_success));
                    } else {
                        // With a binding, the cipher was set up in decrypt mode with the saved IV,
                        // so decrypting the saved ciphertext yields the bound plain text, which is
                        // shown as a toast.
                        byte[] content = Base64.decode(contents, Base64.URL_SAFE);
                        byte[] bytes = cipher.doFinal(content);
                        String result1 = new String(bytes);
                        ToastUtil.updateUI(mActivity, result1);
                    }
                } catch (BadPaddingException | IllegalBlockSizeException e) {
                    // After the values are cleared, the next success takes the binding branch
                    // again.
                    e.printStackTrace();
                    ShareUtil.putString("finger_content", "");
                    ShareUtil.putString("finger_secret", "");
                    ToastUtil.updateUI(mActivity, mActivity.getString(R.string.finger_helper_toast_auther_failed));
                }
            }
            // Reached after every success the callback did not handle, including a
            // BadPaddingException, which clears the stored binding.
            stopListening();
        }

        /**
         * Reported for a finger that was not recognised; authentication keeps listening, so this
         * is not a final result.
         */
        @Override
        public void onAuthenticationFailed() {
            if (mFingerAutherCallBack != null) {
                mFingerAutherCallBack.onAuthenticationFailed(mActivity);
            }
            LogUtil.e("onAuthenticationFailed__Failed");
        }
    }
}
