package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the provider API and the news blog API, answering from a data folder (see
 * data/README.md) and from what was submitted to it. Usage: {@code java backend.BackendServer <port> <dataDir>}
 * or, uncompiled, {@code java -cp <gson jar> stubs/backend/BackendServer.java <port> <dataDir>} (port 0 = any free one); it
 * listens on the loopback address and prints its port.
 */
public class BackendServer {

    /** One request received: path, and its decoded parameters (query, form or multipart). */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;

        Request(String path, Map<String, String> params, Map<String, byte[]> files) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.files = Collections.unmodifiableMap(files);
        }
    }

    /** A forms submission: reference, user, action and params. */
    private static final class Submission {
        String reference;
        String user;
        String action;
        Map<String, String> params;
    }

    /** Objects read as LinkedTreeMap, arrays as ArrayList, numbers as BigDecimal; nulls are written. */
    private static final Gson JSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL)
            .serializeNulls().disableHtmlEscaping().create();
    private static final List<String> CONTROL_PARAMS = List.of("token", "idquery", "idaction");
    private static final List<String> PASSWORD_FORMS = List.of("SelterixCambiarContrasena", "SelterixCambiarContrasenaTrabajadores");

    private final HttpServer http;
    private final Path data;
    private final Map<String, String> tokens = new HashMap<>(); // token -> usuario
    private final Map<String, String> passwords = new HashMap<>(); // usuario -> password set by a change
    private final List<Request> requests = new ArrayList<>();
    private final List<Submission> submissions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    private BackendServer(int port, Path dataDir) throws IOException {
        this.data = dataDir;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.createContext("/", this::handle);
    }

    public static BackendServer start(int port, Path dataDir) throws IOException {
        BackendServer server = new BackendServer(port, dataDir);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request received so far, in order. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println(server.port());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                decodeMultipart(body, contentType, params, files);
            } else if (body.length > 0) {
                decodeForm(new String(body, StandardCharsets.UTF_8), params);
            }
            requests.add(new Request(path, params, files));

            if (path.endsWith("/wp-json/posts")) {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJson(posts(params)).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/wp-json/taxonomies/category/terms")) {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJson(read("news/categories.json")).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/provider/queries") && ex.getRequestMethod().equals("GET")) {
                document(ex, params);
            } else if (path.contains("/provider/")) {
                Object answer = provider(path.substring(path.lastIndexOf('/') + 1), params);
                if (answer == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", JSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (ex.getRequestMethod().equals("GET") && Files.isRegularFile(data.resolve("files" + path))
                    && data.resolve("files" + path).normalize().startsWith(data.normalize().resolve("files"))) {
                // Another site's document (a web portal's PDF link): files/PATH.
                String type = java.net.URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(data.resolve("files" + path)));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> provider(String operation, Map<String, String> params) throws IOException {
        if (operation.equals("access")) {
            return access(params);
        }
        Map<String, Object> user = caller(params.get("token"), operation.equals("queries"));
        if (user == null) {
            return envelope("EXCEPTION", 901, message("access_denied", "Acceso denegado"), new LinkedHashMap<>());
        }
        switch (operation) {
            case "unsecure":
                tokens.remove(params.get("token"));
                return envelope("OK", 0, "", new LinkedHashMap<>());
            case "profile":
                return profile(user);
            case "queries":
                return query(user, params);
            case "forms":
                return form(user, params);
            case "notifications":
                return notifications(user, params);
            default:
                return null;
        }
    }

    private Map<String, Object> access(Map<String, String> params) throws IOException {
        for (Map<String, Object> user : users()) {
            if (String.valueOf(user.get("usuario")).equals(params.get("usuario"))
                    && passwords.getOrDefault(String.valueOf(user.get("usuario")), String.valueOf(user.get("contrasena")))
                        .equals(params.get("contrasena"))
                    && String.valueOf(user.get("idempresa")).equals(params.get("idempresa"))) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) token.append(String.format("%02x", b));
                tokens.put(token.toString(), String.valueOf(user.get("usuario")));
                Map<String, Object> results = new LinkedHashMap<>(user);
                results.remove("contrasena");
                results.remove("menu");
                results.remove("exception");
                results.put("token", token.toString());
                return envelope("OK", 0, "", results);
            }
        }
        return envelope("ERROR", 0, message("login_failed", "Usuario o contraseña incorrectos"), new LinkedHashMap<>());
    }

    private Map<String, Object> profile(Map<String, Object> user) throws IOException {
        Map<String, Object> exception = map(user.get("exception"));
        if (exception != null) {
            Map<String, Object> results = new LinkedHashMap<>();
            results.put("version", exception.get("version"));
            Object message = exception.get("message");
            return envelope("EXCEPTION", ((Number) exception.get("code")).intValue(), message == null ? "" : String.valueOf(message), results);
        }
        Map<String, Object> references = map(server().get("references"));
        List<Object> menu = new ArrayList<>();
        for (Object reference : list(user.get("menu"))) {
            if (references.containsKey(reference)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("query_reference", reference);
                item.put("id_query", references.get(reference));
                menu.add(item);
            }
        }
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("menu", menu);
        return envelope("OK", 0, "", results);
    }

    private Map<String, Object> query(Map<String, Object> user, Map<String, String> params) throws IOException {
        String reference = reference(user, params.get("idquery"));
        if (reference == null) {
            return envelope("ERROR", 0, message("unknown_query", "Consulta no disponible"), new LinkedHashMap<>());
        }
        Object stored = user.get("usuario") == null ? null : read("results/" + user.get("usuario") + "/" + reference + ".json");
        if (stored == null) {
            stored = read("results/" + reference + ".json");
        }
        Map<String, Object> result = map(stored);
        while (result != null && result.containsKey("by") && result.containsKey("variants")) {
            Map<String, Object> variants = map(result.get("variants"));
            String key = params.get(String.valueOf(result.get("by")));
            result = map(variants.containsKey(key) ? variants.get(key) : variants.get("*"));
        }
        if (result == null) {
            return envelope("ERROR", 0, message("no_data", "No hay datos"), new LinkedHashMap<>());
        }
        applyWrites(reference, String.valueOf(user.get("usuario")), params, result);
        result.putIfAbsent("reference", reference);
        return envelope("OK", 0, "", result);
    }

    /**
     * Replays the user's submissions whose rule in server.json "writes" goes into this query: rows whose key
     * columns (and the query's key parameters) equal the form's values get the set columns; a DELETE removes
     * them or empties those columns; an INSERT that finds none adds a row when the rule says "add".
     */
    private void applyWrites(String reference, String user, Map<String, String> query, Map<String, Object> result) throws IOException {
        Map<String, Object> writes = map(server().get("writes"));
        List<Object> rows = list(result.get("data"));
        for (Submission s : submissions) {
            Map<String, Object> rule = writes == null ? null : map(writes.get(s.reference));
            if (rule == null || !reference.equals(rule.get("into")) || !s.user.equals(user)
                    || !matches(map(rule.get("query_key")), query, s.params)) continue;
            Map<String, Object> key = map(rule.get("key"));
            Map<String, Object> set = map(rule.get("set"));
            boolean found = false;
            for (Iterator<Object> it = rows.iterator(); it.hasNext(); ) {
                Map<String, Object> row = map(map(it.next()).get("row"));
                if (!matches(key, row, s.params)) continue;
                found = true;
                if (s.action.equals("DELETE") && "remove".equals(rule.get("delete"))) {
                    it.remove();
                } else {
                    for (String column : set.keySet()) {
                        row.put(column, s.action.equals("DELETE") ? "" : s.params.get(String.valueOf(set.get(column))));
                    }
                }
            }
            if (!found && s.action.equals("INSERT") && Boolean.TRUE.equals(rule.get("add"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map<String, Object> columns : List.of(key, set)) {
                    for (String column : columns.keySet()) row.put(column, s.params.get(String.valueOf(columns.get(column))));
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("row", row);
                rows.add(item);
            }
        }
        if (!rows.isEmpty()) result.putIfAbsent("data", rows);
    }

    /** Whether every name of the key has, in the values, the value of the form parameter it names. */
    private static boolean matches(Map<String, Object> key, Map<String, ?> values, Map<String, String> form) {
        for (Map.Entry<String, Object> k : key == null ? Map.<String, Object>of().entrySet() : key.entrySet()) {
            if (!String.valueOf(values.get(k.getKey())).equals(form.get(String.valueOf(k.getValue())))) return false;
        }
        return true;
    }

    private Map<String, Object> form(Map<String, Object> user, Map<String, String> params) throws IOException {
        String reference = reference(user, params.get("idquery"));
        if (reference == null) {
            return envelope("ERROR", 0, message("unknown_query", "Consulta no disponible"), new LinkedHashMap<>());
        }
        Submission s = new Submission();
        s.reference = reference;
        s.user = String.valueOf(user.get("usuario"));
        s.action = String.valueOf(params.get("idaction"));
        s.params = new LinkedHashMap<>(params);
        submissions.add(s);
        if (PASSWORD_FORMS.contains(reference) && s.action.equals("EDIT")) {
            passwords.put(s.user, params.get("contrasena"));
        }
        Map<String, Object> stored = map(read("results/" + reference + ".json")); // the form's own answer, if any
        Map<String, Object> results = stored == null ? new LinkedHashMap<>() : stored;
        if (s.action.equals("INSERT")) {
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("Id", ++lastId);
            results.put("extra", extra);
        }
        return envelope("OK", 0, message("form_ok", ""), results);
    }

    private Map<String, Object> notifications(Map<String, Object> user, Map<String, String> params) throws IOException {
        Object stored = read("notifications/" + user.get("usuario") + ".json");
        List<Object> all = stored == null ? new ArrayList<>() : list(stored);
        int unread = 0;
        for (Object n : all) {
            Object review = map(n).get("review");
            if (review == null || review.equals("")) unread++;
        }
        int size = integer(params.get("pagesize"), Math.max(all.size(), 1));
        int from = Math.min(integer(params.get("page"), 0) * size, all.size());
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("notifications", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
        results.put("unread", unread);
        return envelope("OK", 0, "", results);
    }

    /** GET on the queries path: the stored PDF documents/REF/param=value.pdf (first param that has one) or documents/REF.pdf. */
    private void document(HttpExchange ex, Map<String, String> params) throws IOException {
        Map<String, Object> user = caller(params.get("token"), false);
        if (user == null) {
            send(ex, 200, "application/json; charset=utf-8", JSON.toJson(envelope("EXCEPTION", 901, message("access_denied", "Acceso denegado"), new LinkedHashMap<>())).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String reference = reference(user, params.get("idquery"));
        if (reference != null) {
            List<Path> candidates = new ArrayList<>();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (!CONTROL_PARAMS.contains(p.getKey())) {
                    candidates.add(data.resolve("documents").resolve(reference).resolve(p.getKey() + "=" + p.getValue() + ".pdf"));
                }
            }
            candidates.add(data.resolve("documents").resolve(reference + ".pdf"));
            for (Path candidate : candidates) {
                if (candidate.normalize().startsWith(data.normalize()) && Files.isRegularFile(candidate)) {
                    send(ex, 200, "application/pdf", Files.readAllBytes(candidate));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private List<Object> posts(Map<String, String> params) throws IOException {
        List<Map<String, Object>> selected = new ArrayList<>();
        for (Object post : list(read("news/posts.json"))) {
            String slug = params.get("filter[category_name]");
            if (slug == null || slug.equals(map(post).get("category"))) selected.add(map(post));
        }
        selected.sort((a, b) -> String.valueOf(b.get("date")).compareTo(String.valueOf(a.get("date"))));
        int perPage = integer(params.get("filter[posts_per_page]"), 10);
        int from = Math.min((integer(params.get("page"), 1) - 1) * perPage, selected.size());
        return new ArrayList<>(selected.subList(Math.max(from, 0), Math.min(Math.max(from, 0) + perPage, selected.size())));
    }

    /** The user record of a token; the public token (allowed only where publicAllowed) gives a record whose menu is its references. */
    private Map<String, Object> caller(String token, boolean publicAllowed) throws IOException {
        if (token == null) return null;
        Map<String, Object> publicAccess = map(server().get("public"));
        if (publicAllowed && publicAccess != null && token.equals(publicAccess.get("token"))) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("menu", publicAccess.get("references"));
            return user;
        }
        String usuario = tokens.get(token);
        for (Map<String, Object> user : users()) {
            if (usuario != null && usuario.equals(String.valueOf(user.get("usuario")))) return user;
        }
        return null;
    }

    /** The reference that idquery stands for, if the caller's menu holds it. */
    private String reference(Map<String, Object> user, String idquery) throws IOException {
        for (Map.Entry<String, Object> entry : map(server().get("references")).entrySet()) {
            if (String.valueOf(entry.getValue()).equals(idquery) && list(user.get("menu")).contains(entry.getKey())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private Map<String, Object> envelope(String status, int code, String message, Map<String, Object> results) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("status", status);
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("results", results);
        return envelope;
    }

    private String message(String key, String plain) throws IOException {
        Map<String, Object> messages = map(server().get("messages"));
        return messages != null && messages.get(key) != null ? String.valueOf(messages.get(key)) : plain;
    }

    private Map<String, Object> server() throws IOException {
        return map(read("server.json"));
    }

    private List<Map<String, Object>> users() throws IOException {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Object user : list(read("users.json"))) users.add(map(user));
        return users;
    }

    /** The parsed JSON file at a path inside the data folder, or null when there is none. */
    private Object read(String relative) throws IOException {
        Path file = data.resolve(relative);
        if (!file.normalize().startsWith(data.normalize()) || !Files.isRegularFile(file)) return null;
        return JSON.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Object.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }

    private static int integer(String value, int otherwise) {
        try {
            return value == null ? otherwise : new BigDecimal(value.trim()).intValue();
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a=b&c=d; decodes %XX and + where they are valid and keeps anything else as it came (the app's GETs are not encoded). */
    private static void decodeForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int end = i + Character.charCount(s.codePointAt(i));
                out.writeBytes(s.substring(i, end).getBytes(StandardCharsets.UTF_8));
                i = end - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("[;:\\s]name=\"([^\"]*)\"");

    /** Text parts become params (UTF-8), parts with a filename become files. */
    private static void decodeMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) return;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
