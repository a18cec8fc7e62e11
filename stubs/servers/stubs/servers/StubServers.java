// Stand-in for the servers the app talks to: starts the ad platform, account SDK and UC login stand-ins.
package stubs.servers;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

    /** Billing answers paid; set only from tests. */
    public static volatile boolean paid;
    /** getVersion offers an update. */
    public static volatile boolean offerUpdate;

    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        try {
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            Map<String, HttpHandler> hosts = Map.of("api.adplatform.example", new AdPlatformServer(),
                    "api.account.example", new AccountServer(), "login.example", new UcLoginServer());

            char[] pass = System.getProperty("stubs.storepass").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", ex -> {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                HttpHandler h = hosts.get(host);
                if (h != null) {
                    h.handle(ex);
                } else {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                }
            });
            https.setExecutor(pool);
            https.start();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub servers did not start", e);
        }
    }
}
