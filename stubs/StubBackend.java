// Stand-in for the Supabase-style backend (auth, REST rows, storage), for tests and the local start; keeps everything in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubBackend {
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter TS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Set<String> NOT_FILTERS = Set.of("select", "order", "limit", "on_conflict", "columns");
    private static final Object LOCK = new Object();
    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();
    private static final Set<String> usedRefreshTokens = new HashSet<>();
    private static final Map<String, List<JSONObject>> tables = new HashMap<>();
    private static final Map<String, byte[]> objects = new HashMap<>();
    private static final Map<String, String> objectTypes = new HashMap<>();
    private static HttpServer server;
    private static volatile String key;

    private StubBackend() {}

    // Calling again while running on that port keeps the server and only updates the key.
    public static synchronized void start(int port, String apiKey) {
        key = apiKey;
        if (server != null && port == server.getAddress().getPort()) return;
        stop();
        server = StubServer.start(port, "stub-backend", StubBackend::handle);
    }

    public static synchronized void reset() {
        synchronized (LOCK) {
            users.clear();
            passwords.clear();
            accessTokens.clear();
            refreshTokens.clear();
            usedRefreshTokens.clear();
            tables.clear();
            objects.clear();
            objectTypes.clear();
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        StubServer.stop(server);
        server = null;
    }

    private record Reply(int status, String type, byte[] body) {}

    private static final class Fail extends RuntimeException {
        final int status;
        final JSONObject body;

        Fail(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                Reply r;
                synchronized (LOCK) {
                    r = route(ex, body);
                }
                send(ex, r.status, r.type, r.body);
            } catch (Fail f) {
                send(ex, f.status, JSON, f.body.toString().getBytes(UTF_8));
            } catch (Throwable t) {
                send(ex, 500, JSON, obj("message", String.valueOf(t)).toString().getBytes(UTF_8));
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Reply route(HttpExchange ex, byte[] body) throws Exception {
        if (key == null || !key.equals(ex.getRequestHeaders().getFirst("apikey"))) {
            throw new Fail(401, obj("message", "Invalid API key"));
        }
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        List<String[]> q = query(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "/auth/v1/signup":
                need(method, "POST");
                return signup(parse(body));
            case "/auth/v1/token":
                need(method, "POST");
                return token(param(q, "grant_type"), parse(body));
            case "/auth/v1/user": {
                need(method, "GET");
                String userId = accessTokens.get(bearer(ex));
                if (userId == null) throw authFail(403, "bad_jwt", "invalid JWT");
                return json(200, users.get(userId));
            }
            default:
                break;
        }
        if (path.startsWith("/rest/v1/") && path.length() > 9 && path.indexOf('/', 9) < 0) {
            requireJwt(ex);
            String table = path.substring(9);
            switch (method) {
                case "GET":
                    return select(table, q);
                case "POST": {
                    String prefer = ex.getRequestHeaders().getFirst("Prefer");
                    // Merging on duplicates always matches on the id column; on_conflict is
                    // ignored here, whereas PostgREST would match on the named columns.
                    return insert(table, body, prefer != null && prefer.contains("resolution=merge-duplicates"));
                }
                case "DELETE":
                    return delete(table, q);
                default:
                    throw notAllowed();
            }
        }
        if (path.startsWith("/storage/v1/object/")) {
            String k = path.substring(19);
            int slash = k.indexOf('/');
            if (slash > 0 && slash < k.length() - 1) {
                requireJwt(ex);
                return storage(method, k, body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
        }
        throw new Fail(404, obj("message", "Not found"));
    }

    private static Reply signup(JSONObject b) throws Exception {
        String email = b.optString("email").trim().toLowerCase(Locale.ROOT);
        String password = b.optString("password");
        if (email.isEmpty()) throw authFail(422, "validation_failed", "Signup requires a valid email");
        if (userByEmail(email) != null) throw authFail(422, "user_already_exists", "User already registered");
        if (password.length() < 6) throw authFail(422, "weak_password", "Password should be at least 6 characters.");
        JSONObject data = b.optJSONObject("data");
        String id = UUID.randomUUID().toString();
        users.put(id, obj("id", id, "email", email, "user_metadata", data == null ? new JSONObject() : data,
                "created_at", now()));
        passwords.put(id, password);
        return session(id);
    }

    private static Reply token(String grant, JSONObject b) throws Exception {
        switch (grant == null ? "" : grant) {
            case "password": {
                JSONObject user = userByEmail(b.optString("email").trim().toLowerCase(Locale.ROOT));
                if (user == null || !passwords.get(user.getString("id")).equals(b.optString("password"))) {
                    throw authFail(400, "invalid_credentials", "Invalid login credentials");
                }
                return session(user.getString("id"));
            }
            case "refresh_token": {
                String t = b.optString("refresh_token");
                if (usedRefreshTokens.contains(t)) {
                    throw authFail(400, "refresh_token_already_used", "Invalid Refresh Token: Already Used");
                }
                String userId = refreshTokens.remove(t);
                if (userId == null) {
                    throw authFail(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found");
                }
                usedRefreshTokens.add(t);
                return session(userId);
            }
            default:
                throw authFail(400, "validation_failed", "Unsupported grant_type");
        }
    }

    private static JSONObject userByEmail(String email) throws Exception {
        for (JSONObject u : users.values()) {
            if (u.getString("email").equals(email)) return u;
        }
        return null;
    }

    private static Reply session(String userId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        // Access tokens never expire in this stub even though the session states expires_in 3600;
        // Supabase rejects them once that time has passed.
        return json(200, obj("access_token", access, "token_type", "bearer", "expires_in", 3600,
                "refresh_token", refresh,
                "user", users.get(userId)));
    }

    /**
     * Whole rows are returned: the select parameter is only skipped as a filter and never narrows
     * the columns, unlike PostgREST.
     */
    private static Reply select(String name, List<String[]> q) {
        List<JSONObject> rows = matching(tables.getOrDefault(name, List.of()), filters(q));
        String order = param(q, "order");
        if (order != null && !order.isEmpty()) {
            String[] parts = order.split("\\.");
            // Sorts on the first order column as text, with missing and null values as empty
            // strings. PostgREST sorts by the column's type, so numbers here compare character by
            // character ("10" before "9").
            Comparator<JSONObject> c = Comparator.comparing(r -> str(r, parts[0]));
            rows.sort(order.endsWith(".desc") ? c.reversed() : c);
        }
        String limit = param(q, "limit");
        if (limit != null && rows.size() > Integer.parseInt(limit)) rows = rows.subList(0, Integer.parseInt(limit));
        return json(200, new JSONArray(rows));
    }

    private static Reply insert(String name, byte[] body, boolean merge) throws Exception {
        JSONArray in;
        try {
            String s = new String(body, UTF_8).trim();
            in = s.startsWith("[") ? new JSONArray(s) : new JSONArray().put(new JSONObject(s));
        } catch (Exception e) {
            throw new Fail(400, obj("code", "PGRST102", "message", "Invalid JSON body"));
        }
        List<JSONObject> table = tables.computeIfAbsent(name, k -> new ArrayList<>());
        for (int i = 0; i < in.length(); i++) {
            JSONObject r = in.getJSONObject(i);
            if (r.isNull("id")) r.put("id", UUID.randomUUID().toString());
            String id = String.valueOf(r.get("id"));
            if (!merge && byId(table, id) != null) {
                throw new Fail(409, obj("code", "23505", "message", "duplicate key value violates unique constraint"));
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject r = in.getJSONObject(i);
            JSONObject existing = merge ? byId(table, String.valueOf(r.get("id"))) : null;
            if (existing != null) {
                for (Iterator<String> it = r.keys(); it.hasNext(); ) {
                    String k = it.next();
                    existing.put(k, r.get(k));
                }
                out.put(existing);
            } else {
                if (r.isNull("created_at")) r.put("created_at", now());
                table.add(r);
                out.put(r);
            }
        }
        return json(201, out);
    }

    private static Reply delete(String name, List<String[]> q) {
        List<String[]> f = filters(q);
        if (f.isEmpty()) throw new Fail(400, obj("code", "21000", "message", "DELETE requires a WHERE clause"));
        List<JSONObject> removed = matching(tables.getOrDefault(name, new ArrayList<>()), f);
        if (!removed.isEmpty()) tables.get(name).removeAll(removed);
        return json(200, new JSONArray(removed));
    }

    private static Reply storage(String method, String k, byte[] body, String type) {
        if (method.equals("GET")) {
            byte[] b = objects.get(k);
            if (b == null) throw new Fail(404, obj("statusCode", "404", "error", "not_found", "message", "Object not found"));
            return new Reply(200, objectTypes.get(k), b);
        }
        if (!method.equals("POST") && !method.equals("PUT")) throw notAllowed();
        // Writing the same key again overwrites it, whether by POST or PUT, whereas Supabase
        // Storage refuses a POST over an existing object unless upsert is requested.
        objects.put(k, body);
        objectTypes.put(k, type == null ? "application/octet-stream" : type);
        return json(200, obj("Key", k));
    }

    private static List<String[]> filters(List<String[]> q) {
        List<String[]> f = new ArrayList<>();
        for (String[] p : q) {
            if (NOT_FILTERS.contains(p[0])) continue;
            // Only eq. filters are accepted; any other PostgREST operator, such as gt. or in.,
            // fails here with 400.
            if (!p[1].startsWith("eq.")) {
                throw new Fail(400, obj("code", "PGRST100", "message", "stub supports only eq filters: " + p[0] + "=" + p[1]));
            }
            f.add(new String[] {p[0], p[1].substring(3)});
        }
        return f;
    }

    private static List<JSONObject> matching(List<JSONObject> table, List<String[]> f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table) {
            boolean ok = true;
            for (String[] c : f) ok &= str(r, c[0]).equals(c[1]);
            if (ok) out.add(r);
        }
        return out;
    }

    private static JSONObject byId(List<JSONObject> table, String id) {
        for (JSONObject r : table) {
            if (str(r, "id").equals(id)) return r;
        }
        return null;
    }

    private static String str(JSONObject r, String col) {
        Object v = r.opt(col);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    private static void requireJwt(HttpExchange ex) {
        if (!accessTokens.containsKey(bearer(ex))) throw new Fail(401, obj("code", "PGRST301", "message", "JWT invalid"));
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
    }

    private static void need(String method, String wanted) {
        if (!method.equals(wanted)) throw notAllowed();
    }

    private static Fail notAllowed() {
        return new Fail(405, obj("message", "Method not allowed"));
    }

    private static Fail authFail(int status, String code, String msg) {
        return new Fail(status, obj("code", status, "error_code", code, "msg", msg));
    }

    private static JSONObject parse(byte[] body) {
        try {
            return new JSONObject(new String(body, UTF_8));
        } catch (Exception e) {
            throw new Fail(400, obj("code", 400, "error_code", "bad_json", "msg", "Could not parse request body as JSON"));
        }
    }

    private static List<String[]> query(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            out.add(new String[] {URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8)});
        }
        return out;
    }

    private static String param(List<String[]> q, String name) {
        for (String[] p : q) {
            if (p[0].equals(name)) return p[1];
        }
        return null;
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, JSON, value.toString().getBytes(UTF_8));
    }

    private static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return TS.format(Instant.now());
    }
}
