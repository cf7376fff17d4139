/*
 * Stand-in for the two servers the app talks to and that can't be had here: the plant identification
 * API (api.example/plantidapifallback) and the review endpoint (feedback.example/plantid/review).
 * One small program on the JDK's own HTTP server, on 127.0.0.1; the app reaches it through its
 * "api url" and "review url" settings. It answers from the uploaded image itself: the share of green
 * pixels decides whether the taxon is a plant and gives the score.
 *
 * Run: java stubs/server/standin/PlantIdServer.java 8089
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PlantIdServer {

    /** Reviews received, each as its form fields, in arrival order. */
    public static final List<Map<String, String>> reviews = Collections.synchronizedList(new ArrayList<>());

    private static final String API = "/plantidapifallback";
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final HttpServer server;

    private PlantIdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PlantIdServer start(int port) throws IOException {
        return new PlantIdServer(port);
    }

    public static void main(String[] args) throws IOException {
        PlantIdServer server = start(Integer.parseInt(args[0]));
        System.out.println("Plant Id stand-in server on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String uri = exchange.getRequestURI().getPath();
        String[] path = uri.split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (method.equals("POST") && uri.equals(API)) {
                String uuid = UUID.randomUUID().toString();
                uploads.put(uuid, multipart(exchange, body).get("file"));
                respond(exchange, 200, "application/json", json("{'uuid': '%s'}", uuid));
            } else if (method.equals("POST") && uri.equals("/plantid/review")) {
                Map<String, byte[]> parts = multipart(exchange, body);
                Map<String, String> review = new HashMap<>();
                for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                    review.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
                }
                reviews.add(review);
                System.out.println("review: " + review);
                respond(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.length == 4 && ("/" + path[1]).equals(API) && uploads.containsKey(path[2])) {
                if (path[3].equals("score")) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + API + "/" + path[2];
                    respond(exchange, 200, "application/json", score(uploads.get(path[2]), base));
                } else if (path[3].equals("photo.jpeg")) {
                    respond(exchange, 200, "image/jpeg", uploads.get(path[2]));
                } else {
                    respond(exchange, 404, "text/plain", new byte[0]);
                }
            } else {
                respond(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Scores the image by its share of green pixels. */
    private static byte[] score(byte[] jpeg, String base) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        long green = 0, brightness = 0, total = 0;
        for (int y = 0; image != null && y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y), r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
                total++;
                if (g > r + 16 && g > b + 16) {
                    green++;
                    brightness += g;
                }
            }
        }
        double share = total == 0 ? 0 : (double) green / total;
        String photos = format("[{'photo': {'medium_url': '%s/photo.jpeg', 'original_url': '%s/photo.jpeg'}}]", base, base);
        if (share <= 0.5) {
            return json("{'results': [{'combined_score': %.2f, 'taxon': {'name': 'fungi', 'preferred_common_name': 'fungi',"
                    + " 'ancestors': [{'name': 'Fungi', 'rank': 'kingdom'}], 'taxon_photos': %s}}]}", 100 * (1 - share), photos);
        }
        // dark greens read as a shade plant, light greens as a sun plant
        boolean dark = brightness / green < 128;
        return json("{'results': [{'combined_score': %.2f, 'taxon': {'name': '%s', 'preferred_common_name': '%s',"
                + " 'ancestors': [{'name': 'Plantae', 'rank': 'kingdom'}, {'name': '%s', 'rank': 'family'},"
                + " {'name': '%s', 'rank': 'genus'}], 'taxon_photos': %s}}]}",
                100 * share, dark ? "monstera deliciosa" : "helianthus annuus", dark ? "swiss cheese plant" : "common sunflower",
                dark ? "araceae" : "asteraceae", dark ? "monstera" : "helianthus", photos);
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) continue;
            String content = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String format(String template, Object... args) {
        return String.format(Locale.ROOT, template, args).replace('\'', '"');
    }

    private static byte[] json(String template, Object... args) {
        return format(template, args).getBytes(StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
