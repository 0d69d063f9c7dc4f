/*
 * A plain stand-in for the ad service, so the SDK runs here; it is not the real ad server.
 * Start: java stubs/adserver/AdServerStub.java [port] [placements to leave empty...]
 * (127.0.0.1, port 8765 by default). POST /offer answers an offer for the requested format and
 * placement, built from the request, or 204 for a placement it leaves empty; GET serves the
 * creatives it names (PNG, HTML, VAST wrapper and inline VAST, video files) with Content-Length;
 * POST /track prints each tracked event. Every request is printed and kept in `requests`.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class AdServerStub {
    public final HttpServer server;
    public final String baseUrl;
    public final Set<String> emptyPlacements = ConcurrentHashMap.newKeySet();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        for (int i = 1; i < args.length; i++) {
            stub.emptyPlacements.add(args[i]);
        }
        System.out.println("ad server stand-in at " + stub.baseUrl);
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose line starts with the given method and path, such as "POST /track". */
    public List<String> requestsTo(String prefix) {
        List<String> found = new CopyOnWriteArrayList<>();
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body);
        requests.add(line);
        System.out.println(line);

        if (path.equals("/offer")) {
            String placement = field(body, "placementId");
            if (emptyPlacements.contains(placement)) {
                reply(exchange, 204, null, null);
            } else {
                reply(exchange, 200, "application/json", offer(field(body, "format"), placement).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/track")) {
            reply(exchange, 204, null, null);
        } else if (path.startsWith("/creative/") && path.endsWith(".png")) {
            reply(exchange, 200, "image/png", png());
        } else if (path.startsWith("/creative/") && path.endsWith(".html")) {
            String image = path.substring("/creative/".length()).replace(".html", ".png");
            reply(exchange, 200, "text/html", ("<html><body style='margin:0'><a href='" + baseUrl + "click'><img src='"
                    + image + "' width='100%'/></a></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/vast/wrapper.xml")) {
            reply(exchange, 200, "text/xml", ("<VAST version=\"3.0\"><Ad id=\"1\"><Wrapper><AdSystem>stand-in</AdSystem>"
                    + "<VASTAdTagURI><![CDATA[" + baseUrl + "vast/inline.xml]]></VASTAdTagURI></Wrapper></Ad></VAST>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/vast/inline.xml")) {
            reply(exchange, 200, "text/xml", inlineVast().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/")) {
            // not a playable video: bytes standing in for the media file the VAST names
            reply(exchange, 200, "video/mp4", ("stand-in video " + path).repeat(64).getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, null, null);
        }
    }

    private String offer(String format, String placement) {
        String creative = baseUrl + "creative/" + placement;
        StringBuilder offer = new StringBuilder("{\"offer\":{\"format\":\"" + format + "\"");
        if (format.equals("NATIVE")) {
            offer.append(",\"creativeUrl\":\"").append(creative).append(".png\",\"secondaryUrl\":\"").append(creative).append(".html\"");
        } else if (format.endsWith("VIDEO")) {
            offer.append(",\"videoUrl\":\"").append(baseUrl).append("vast/wrapper.xml\"");
        } else {
            offer.append(",\"creativeUrl\":\"").append(creative).append(".html\"");
        }
        return offer.append("}}").toString();
    }

    private String inlineVast() {
        StringBuilder files = new StringBuilder();
        String[][] media = {{"video/mp4", "320", "240"}, {"video/mp4", "640", "360"}, {"video/webm", "1280", "720"},
                {"video/ogg", "480", "320"}, {"video/mp4", "1920", "1080"}};
        for (String[] file : media) {
            files.append("<MediaFile delivery=\"progressive\" type=\"").append(file[0]).append("\" width=\"").append(file[1])
                    .append("\" height=\"").append(file[2]).append("\"><![CDATA[").append(baseUrl).append("media/")
                    .append(file[1]).append('x').append(file[2]).append('.').append(file[0].substring(6)).append("]]></MediaFile>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>stand-in video</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:05</Duration><MediaFiles>" + files
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x2e7d32);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
