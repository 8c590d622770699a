// Stand-in for the picture server www.wallpapers.example, which can't be had here. It serves a
// folder laid out like the server's /sgn/ paths: imgs/<id>.jpg and imgs/t/<id>-t.jpg as they are,
// and s_v1.php as {"c": N}, N counted from imgs/<id>.jpg (the folder's own s_v1.php, if it has
// one, instead). Anything else is 404. The app reaches it through the JVM's http proxy setting.
package example.wallpapers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PictureServer implements HttpHandler {

    private final File folder;

    private final HttpServer server;

    public PictureServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.replaceFirst("^/sgn/", ""));
        File[] pictures = new File(folder, "imgs").listFiles((dir, name) -> name.matches("\\d+\\.jpg"));

        byte[] body = null;
        if (file.isFile() && path.startsWith("/sgn/")) {
            body = Files.readAllBytes(file.toPath());
        } else if (path.equals("/sgn/s_v1.php") && pictures != null) {
            body = ("{\"c\": " + pictures.length + "}").getBytes(StandardCharsets.UTF_8);
        }

        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
