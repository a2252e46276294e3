package obtanix.BTCBOX.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.cert.Certificate;
import java.util.List;

import okhttp3.CertificatePinner;

/**
 * Host side: the app pins the exchange's key for one host, which the stand-in server can't hold.
 * The pin stays in the app; here, under Robolectric, connections to the stand-in are let through.
 */
@Implements(value = CertificatePinner.class, isInAndroidSdk = false)
public class ShadowCertificatePinner {

    @Implementation
    protected void check(String hostname, List<Certificate> peerCertificates) {
    }
}
