// Stand-in for the exchange's server, used when running the app here. It is an HTTP proxy on
// 127.0.0.1: the app's JVM gets http(s).proxyHost/Port pointing at it. "CONNECT host:443" is
// answered and the tunnel is ended with TLS (key store from -Dstandin.keystore, default
// target/standin/server.p12, password "standin"); plain "GET http://host/path" is served directly.
// Requests are routed by path whatever the host (see Routes).
package standin;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    private final ServerSocket server;
    private volatile State state = new State();
    private final Routes routes = Routes.all();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private SSLContext ssl;

    private StandInServer(ServerSocket server) {
        this.server = server;
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port) on a daemon thread. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread t = new Thread(s::acceptLoop, "standin-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    public State state() {
        return state;
    }

    /** Starts over from the seeded state (the host side calls it before each test). */
    public void reset() {
        state = new State();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer s = start(port);
        System.out.println("stand-in server listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket sock = server.accept();
                Thread t = new Thread(() -> serve(sock), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket sock) {
        open.add(sock);
        try (Socket closing = sock) {
            sock.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            Request first = Request.readHead(in);
            if (first == null) return;
            if ("CONNECT".equals(first.method)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // The client sends nothing more until it has our answer, so no bytes wait in `in`.
                SSLSocket tls = (SSLSocket) sslContext().getSocketFactory()
                        .createSocket(sock, first.target, sock.getPort(), true);
                tls.setUseClientMode(false);
                open.add(tls);
                try {
                    exchange(null, new BufferedInputStream(tls.getInputStream()), tls.getOutputStream());
                } finally {
                    open.remove(tls);
                    tls.close();
                }
            } else {
                exchange(first, in, out);
            }
        } catch (SocketTimeoutException ignored) {
            // idle keep-alive connection
        } catch (SSLException e) {
            System.err.println("standin: TLS failed: " + e.getMessage());
        } catch (IOException ignored) {
            // the client went away
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            open.remove(sock);
        }
    }

    /** Serves requests on one connection until it closes; first is an already-read head or null. */
    private void exchange(Request first, InputStream in, OutputStream out) throws IOException {
        Request q = first != null ? first : Request.readHead(in);
        while (q != null) {
            q.readBody(in);
            Reply r;
            try {
                r = routes.dispatch(q, state);
            } catch (Exception e) {
                System.err.println("standin: " + q.method + " " + q.path + " failed");
                e.printStackTrace();
                r = new Reply(500, "text/plain; charset=utf-8", "stand-in error".getBytes(StandardCharsets.UTF_8));
            }
            boolean keep = q.keepAlive();
            String reason = r.code == 200 ? "OK" : r.code == 404 ? "Not Found" : "Internal Server Error";
            String head = "HTTP/1.1 " + r.code + " " + reason + "\r\n"
                    + "Content-Type: " + r.type + "\r\n"
                    + "Content-Length: " + r.body.length + "\r\n"
                    + "Cache-Control: no-store\r\n"
                    + "Connection: " + (keep ? "keep-alive" : "close") + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
            if (!keep) return;
            q = Request.readHead(in);
        }
    }

    private synchronized SSLContext sslContext() throws Exception {
        if (ssl == null) {
            String path = System.getProperty("standin.keystore", "target/standin/server.p12");
            char[] password = "standin".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream f = new FileInputStream(path)) {
                ks.load(f, password);
            }
            // The JDK's own TLS, whatever provider the host puts first (Robolectric installs Conscrypt).
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, password);
            SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
            c.init(kmf.getKeyManagers(), null, null);
            ssl = c;
        }
        return ssl;
    }
}
