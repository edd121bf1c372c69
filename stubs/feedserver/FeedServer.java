// Stand-in for the regional employment server's RSS feeds, which can't be reached here. It serves
// over HTTP on 127.0.0.1 the file that a request names (ofemp_alicante.xml and so on) from a folder
// it is given, and 404 for anything else. The app keeps its URLs: the JVM's proxy settings
// http.proxyHost/http.proxyPort point every http request here with its full URL.
package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {

    private final HttpServer server;

    /** Starts serving the feeds of folder on port, or on a free port when port is 0. */
    public FeedServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File feed = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (feed.getName().matches("ofemp_[a-z]+\\.xml") && feed.isFile()) {
                byte[] body = Files.readAllBytes(feed.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** Sets the JVM's http proxy to this server, so the app's feed URLs are served here. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
