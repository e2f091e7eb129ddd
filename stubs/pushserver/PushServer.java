package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the push server, on 127.0.0.1 (default port 8765, ApiEndpoint's default base).
 * subscriber/add/ keeps the subscriber and issues its cookie_token; device-info/create/,
 * current-user/ and location/ record what they get; image/&lt;name&gt;.png serves a solid image for
 * notification icons and pictures. Each request is printed as it arrives.
 * Run: java stubs/pushserver/PushServer.java [port]
 */
public class PushServer {

    public final HttpServer server;
    /** token_id -> cookie_token of each subscriber */
    public final Map<String, String> subscribers = new ConcurrentHashMap<>();
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new PushServer(port);
        System.out.println("push server stand-in on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** The recorded requests to path, each as its query and form fields. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (path.equals(request.get("path"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("path", path);
        fields.put("method", exchange.getRequestMethod());
        parse(exchange.getRequestURI().getRawQuery(), fields);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
        System.out.println("push server: " + fields);

        if (path.startsWith("/image/")) {
            reply(exchange, "image/png", image());
            return;
        }
        requests.add(fields);
        String body;
        switch (path) {
            case "/subscriber/add/":
                String tokenId = fields.get("token_id");
                if (tokenId == null || fields.get("api_key") == null) {
                    reply(exchange, 400, "{\"error\":\"token_id and api_key are required\"}");
                    return;
                }
                String cookie = subscribers.computeIfAbsent(tokenId,
                        t -> "ralterel-" + UUID.randomUUID().toString().replace("-", ""));
                body = "{\"cookie_token\":\"" + cookie + "\"}";
                break;
            case "/device-info/create/":
            case "/current-user/":
            case "/location/":
                body = "{\"status\":\"ok\"}";
                break;
            default:
                reply(exchange, 404, "{\"error\":\"not found\"}");
                return;
        }
        reply(exchange, 200, body);
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] image() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x2196F3);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, bytes);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
