/*
 * Stand-in for the app's backend and for the place text search: a small HTTP server on loopback
 * that answers every path of network.AutoHofeApi and network.AutoHofeGooglePlaceApi from its own
 * state (Backend), seeded from backend-seed.json. It also serves the images it names: generated
 * one-colour PNGs under /images/ and uploaded files under /uploads/.
 *
 * Tests: BackendServer.start(port) once (a second call does nothing), BackendServer.reset() to go
 * back to the seed, BackendServer.down() to answer 503 with no body to everything until the next reset or up(). On its own: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=standin.backend.BackendServer [-Dexec.args=port]; the port defaults to the one
 * of the app's api_base_url setting.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {

    static final Gson GSON = new Gson();
    private static HttpServer server;
    private static int port;
    private static Backend backend;
    private static boolean down;

    public static synchronized void start(int port) {
        if (BackendServer.port != 0) {
            return;
        }
        BackendServer.port = port;
        backend = new Backend();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
        } catch (BindException e) {
            // Served already by this class in another class loader of the JVM (another Robolectric
            // sandbox); reset() reaches that one over HTTP.
            server = null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drops everything requests have changed: back to the seed. */
    public static synchronized void reset() {
        if (server != null) {
            backend = new Backend();
            down = false;
            return;
        }
        control("reset");
    }

    /** From now until the next reset, every request is answered 503 with no body, as by a backend that is down. */
    public static synchronized void down() {
        if (server != null) {
            down = true;
            return;
        }
        control("down");
    }

    /** Answers again after down(), with the state it had. */
    public static synchronized void up() {
        if (server != null) {
            down = false;
            return;
        }
        control("up");
    }

    private static void control(String action) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/stand-in/" + action).openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 204) {
                throw new IllegalStateException(action + " failed: " + c.getResponseCode());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(setting("api_base_url")).getPort();
        start(port);
        System.out.println("Backend stand-in on http://localhost:" + port + "/");
    }

    private static String setting(String name) throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(strings);
        if (!m.find()) {
            throw new IllegalStateException(name + " not in strings.xml");
        }
        return m.group(1);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Object result;
            synchronized (BackendServer.class) {
                Req r = new Req(exchange);
                if (r.is("POST", "/stand-in/reset")) {
                    backend = new Backend();
                    down = false;
                    result = null;
                } else if (r.is("POST", "/stand-in/down")) {
                    down = true;
                    result = null;
                } else if (r.is("POST", "/stand-in/up")) {
                    down = false;
                    result = null;
                } else if (down) {
                    result = new Reply(503, "text/plain", null);
                } else {
                    result = backend.handle(r);
                }
            }
            if (result instanceof Reply) {
                status = ((Reply) result).status;
                type = ((Reply) result).type;
                bytes = ((Reply) result).bytes;
            } else {
                bytes = result == null ? null : GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject o = new JsonObject();
            o.addProperty("message", e.getMessage());
            o.add("errors", e.errors);
            bytes = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        } catch (JsonParseException | IllegalStateException | NullPointerException | NumberFormatException | UnsupportedOperationException e) {
            e.printStackTrace();
            status = 400;
            bytes = ("{\"message\":\"Bad request: " + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(status == 200 ? 204 : status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** A one-colour 48 x 48 PNG whose colour follows from the name. */
    static Reply png(String name) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** An answer with its own status and content type. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        Reply(int status, JsonElement json) {
            this(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 4xx answer: {"message": ..., "errors": {field: [messages]}} (errors may be left out). */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject errors;

        ApiError(int status, String message, JsonObject errors) {
            super(message);
            this.status = status;
            this.errors = errors;
        }
    }

    /** One request: method, path (without the language), query, body, token, language and the server's own address. */
    static final class Req {
        final String method, path, locale, base, token;
        final Map<String, List<String>> query = new HashMap<>();
        final byte[] body;
        final String contentType;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            // The app's paths carry the language after /api/; it is taken out here.
            Matcher lang = Pattern.compile("/api/([a-z]{2})(/.*)").matcher(exchange.getRequestURI().getRawPath());
            boolean api = lang.matches();
            path = api ? "/api" + lang.group(2) : exchange.getRequestURI().getRawPath();
            locale = api && lang.group(1).equals("de") ? "de" : "en";
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                            .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            body = exchange.getRequestBody().readAllBytes();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + port);
        }

        boolean is(String method, String path) {
            return this.method.equals(method) && this.path.equals(path);
        }

        Matcher match(String method, String pattern) {
            Matcher m = Pattern.compile(pattern).matcher(path);
            return this.method.equals(method) && m.matches() ? m : null;
        }

        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        Double d(String name) {
            String value = q(name);
            return value == null || value.isEmpty() ? null : Double.valueOf(value);
        }

        /** Repeated parameters, each of which may also be a comma-separated list. */
        List<Long> longs(String name) {
            List<Long> list = new ArrayList<>();
            for (String value : query.getOrDefault(name, new ArrayList<>())) {
                for (String part : value.split(",")) {
                    if (!part.trim().isEmpty()) list.add(Long.valueOf(part.trim()));
                }
            }
            return list;
        }

        Date date(String name) {
            return q(name) == null ? null : Backend.date(q(name));
        }

        JsonObject json() {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) {
                throw new ApiError(400, t("A JSON object is expected.", "Ein JSON-Objekt wird erwartet."), null);
            }
            return e.getAsJsonObject();
        }

        /** The named part of a multipart/form-data body, with its content type. */
        Reply part(String name) {
            Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (b == null || !b.find()) {
                return null;
            }
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0 || !part.substring(0, end).contains("name=\"" + name + "\"")) {
                    continue;
                }
                Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(part.substring(0, end));
                String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                return new Reply(200, type.find() ? type.group(1) : "application/octet-stream", content.getBytes(StandardCharsets.ISO_8859_1));
            }
            return null;
        }

        /** The text in the request's language. */
        String t(String en, String de) {
            return locale.equals("de") ? de : en;
        }
    }
}
