package obtanix.BTCBOX.host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.StandInServer;

/**
 * Host side of every app test: Robolectric with the stand-in exchange server behind the JVM's
 * proxy settings. The JDK's own TLS serves both ends (Conscrypt off), and the certificate pin is
 * let through for the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCertificatePinner.class, instrumentedPackages = "okhttp3")
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

    protected StandInServer server;

    @Before
    public void startStandIn() {
        server = Host.standIn();
        server.reset();
    }
}
