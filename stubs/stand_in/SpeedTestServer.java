// Stand-in for the public speed-test server, for runs and tests on loopback: HTTPS on 127.0.0.1,
// POST speed-test/test_64kb.zip, test_10mb.zip and test_50mb.zip answer with that many bytes,
// POST speed-test/Upload_test.php reads and discards the body. Its certificate is made at start
// with the JDK's keytool; the truststore file it exports is for the test JVM only.
package stand_in;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SpeedTestServer {

    public static final String PASSWORD = "changeit";

    public final HttpsServer server;
    /**
     * PKCS12 truststore holding the server's certificate (password PASSWORD).
     */
    public final File trustStore;

    public SpeedTestServer(int port) throws Exception {
        File dir = Files.createTempDirectory("speedtest").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        trustStore = new File(dir, "trust.p12");
        // Removed when the JVM exits, files before their folder.
        dir.deleteOnExit();
        keyStoreFile.deleteOnExit();
        trustStore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", keyStore.getCertificate("server"));
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/speed-test/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * The base URL for the "speed_test_url" setting.
     */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/speed-test/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        long size;
        if (!"POST".equals(exchange.getRequestMethod())) {
            size = -1;
        } else if (path.endsWith("/test_64kb.zip")) {
            size = 64 * 1024;
        } else if (path.endsWith("/test_10mb.zip")) {
            size = 10 * 1024 * 1024;
        } else if (path.endsWith("/test_50mb.zip")) {
            size = 50 * 1024 * 1024;
        } else if (path.endsWith("/Upload_test.php")) {
            size = 0;
        } else {
            size = -1;
        }
        // Read and discard the request body (the upload).
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[65536];
            while (in.read(buffer) != -1) {
            }
        }
        if (size < 0) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            // A length of 0 here means no body; sendResponseHeaders takes -1 for that.
            exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[65536];
                // The buffer is never filled, so every body is zero bytes of the named length. For
                // example, test_64kb.zip is exactly one 65536-byte write.
                for (long left = size; left > 0; left -= buffer.length) {
                    out.write(buffer, 0, (int) Math.min(buffer.length, left));
                }
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        SpeedTestServer speedTestServer = new SpeedTestServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("speed_test_url: " + speedTestServer.url());
        System.out.println("truststore: " + speedTestServer.trustStore + " (password " + PASSWORD + ")");
    }
}
