// Stands in for the WordPress site (REST listings, articles, galleries) and its Gravity Forms API, on 127.0.0.1.
package stubs.web;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's web calls on the loopback address from files under dir, with each request
 * passed to handle and any exception answered as 500. A POST to a form submissions route goes to
 * submit, other non-GET methods get 405, the listing, reservation and article routes return that
 * file from data/ with {base} replaced by this server's URL, the gallery route returns the entry
 * for the resortId query value, a single-level /images/ name returns that file as PNG, and the
 * rest get 404. submit gives 401 unless the api_key, the HMAC-SHA1 signature and an unexpired
 * expires all match, then 404 for a form absent from REQUIRED, else a 200 reply listing blank
 * required fields. Accepted submissions are kept for submissions() and reset().
 */
public class WebStub {
    static final String API_KEY = "YOUR_API_KEY", PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    // Required inputs of each form, as WebService names them.
    static final Map<String, String[]> REQUIRED = new HashMap<>();
    static {
        REQUIRED.put("61", new String[]{"input_4_3", "input_10", "input_4_6", "input_5", "input_7", "input_9"});
        REQUIRED.put("22", new String[]{"input_17", "input_18", "input_2_6", "input_3", "input_20", "input_5", "input_1"});
        REQUIRED.put("8", new String[]{"input_4_3", "input_19", "input_4_6", "input_7", "input_21"});
    }
    static final Pattern FORM = Pattern.compile("/gravityformsapi/forms/(\\d+)/submissions");

    private final HttpServer server;
    private final Path dir;
    private final Gson gson = new Gson();
    private final List<Map<String, String>> submissions = Collections.synchronizedList(new ArrayList<>());
    /** Base URL, e.g. http://127.0.0.1:PORT */
    public final String base;

    /** Serves data/ and images/ of dir on 127.0.0.1:port (0 takes a free port). */
    public WebStub(Path dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** Accepted submissions in order; each map holds "form" and the submitted inputs. */
    public List<Map<String, String>> submissions() {
        synchronized (submissions) {
            return new ArrayList<>(submissions);
        }
    }

    public void reset() {
        submissions.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        Matcher form = FORM.matcher(path);
        System.out.println("[web] " + ex.getRequestMethod() + " " + path);
        if (ex.getRequestMethod().equals("POST") && form.matches()) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            json(ex, submit(form.group(1), query, body));
        } else if (!ex.getRequestMethod().equals("GET")) {
            send(ex, 405, "text/plain", new byte[0]);
        } else if (path.equals("/wp-json/wp/v2/resalelistings")) {
            json(ex, data("resalelistings.json"));
        } else if (path.equals("/wp-json/wp/v2/rentalreservations")) {
            json(ex, data("rentalreservations.json"));
        } else if (path.equals("/wp-json/wp/v2/articles")) {
            json(ex, data("articles.json"));
        } else if (path.equals("/wp-json/wp/v2/image_gallery")) {
            JsonElement items = gson.fromJson(data("image_gallery.json"), JsonObject.class).get(String.valueOf(query.get("resortId")));
            json(ex, items == null ? "[]" : items.toString());
        } else if (path.startsWith("/images/") && path.indexOf('/', 8) < 0 && Files.isRegularFile(dir.resolve("images").resolve(path.substring(8)))) {
            send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("images").resolve(path.substring(8))));
        } else {
            send(ex, 404, "application/json", "{\"code\":\"rest_no_route\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String submit(String formId, Map<String, String> query, String body) throws Exception {
        Map<String, Object> reply = new LinkedHashMap<>();
        String expires = query.getOrDefault("expires", "");
        String expected = sign(API_KEY + ":POST:forms/" + formId + "/submissions:" + expires);
        if (!API_KEY.equals(query.get("api_key")) || !expected.equals(query.get("signature"))
                || !expires.matches("\\d+") || Long.parseLong(expires) <= System.currentTimeMillis() / 1000) {
            System.out.println("[web] form " + formId + " rejected: not authorized");
            reply.put("status", 401);
            return gson.toJson(reply);
        }
        if (!REQUIRED.containsKey(formId)) {
            reply.put("status", 404);
            return gson.toJson(reply);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("form", formId);
        JsonObject values = gson.fromJson(body, JsonObject.class).getAsJsonObject("input_values");
        for (String key : values.keySet()) {
            fields.put(key, values.get(key).isJsonNull() ? null : values.get(key).getAsString());
        }
        // Like Gravity Forms, a value of blanks only counts as empty; messages are keyed by field id.
        Map<String, String> messages = new LinkedHashMap<>();
        for (String input : REQUIRED.get(formId)) {
            if (fields.get(input) == null || fields.get(input).trim().isEmpty()) {
                messages.put(input.replaceAll("input_(\\d+).*", "$1"), "This field is required.");
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("is_valid", messages.isEmpty());
        response.put("validation_messages", messages);
        response.put("page_number", 0);
        response.put("source_page_number", 1);
        if (messages.isEmpty()) {
            response.put("confirmation_message", "Thanks for contacting us! We will get in touch with you shortly.");
            submissions.add(fields);
            System.out.println("[web] form " + formId + " accepted: " + fields);
        } else {
            System.out.println("[web] form " + formId + " invalid: " + messages + " " + fields);
        }
        reply.put("status", 200);
        reply.put("response", response);
        return gson.toJson(reply);
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(PRIVATE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private String data(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve("data").resolve(name)), StandardCharsets.UTF_8).replace("{base}", base);
    }

    private static void json(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Args: [port [dir]]; the port defaults to a free one, dir to stubs/server. */
    public static void main(String[] args) throws IOException {
        WebStub stub = new WebStub(Paths.get(args.length > 1 ? args[1] : "stubs/server"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.base);
    }
}
