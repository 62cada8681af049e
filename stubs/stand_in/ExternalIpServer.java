/*
 * Stand-in for the public IP-echo service that the "external_ip_url" setting names, which runs and
 * tests cannot reach. It listens on 127.0.0.1 and answers every request with the caller's address
 * as plain text, as that service does. Run: java stand_in.ExternalIpServer [port]
 */
package stand_in;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ExternalIpServer {

    private HttpServer server;

    /**
     * Starts on the port (0: any free one) and returns the URL to set as "external_ip_url".
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ExternalIpServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
