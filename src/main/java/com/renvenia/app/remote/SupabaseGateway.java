/*
 * Wraps the backend's HTTP API: account calls that return a session, table reads and writes under
 * /rest/v1, and storage object upload and download. Every request goes through one Transport.
 * Requests carry the apikey and Authorization headers built by headers, and check turns any status
 * of 400 or above into a Failure. session and useTokens store the access token, refresh token and
 * user id, and every later request sends that access token, so sign-in has to come before calls
 * made as the user. Replies are parsed into JSONObject or JSONArray, and parse errors are raised
 * as IOException.
 */
package com.renvenia.app.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app's calls to the backend: auth, REST rows and storage objects, over one Transport. */
public final class SupabaseGateway {
    /**
     * The one point where requests leave the gateway; the path is relative to the backend's base,
     * and the headers are complete when passed in.
     */
    public interface Transport {
        Response execute(String method, String path, Map<String, String> headers, byte[] body) throws IOException;
    }

    public static final class Response {
        public final int status;
        public final byte[] bytes;
        public Response(int status, byte[] bytes) { this.status = status; this.bytes = bytes; }
        /**
         * Decodes the body as UTF-8, for JSON parsing and for error messages.
         */
        public String text() { return new String(bytes, StandardCharsets.UTF_8); }
    }

    /** A refused call: the backend's error code (null when it gave none) and its message. */
    public static final class Failure extends IOException {
        /**
         * status is the HTTP status; code stays null when the body is not JSON or has no
         * error_code.
         */
        public final int status;
        public final String code;
        Failure(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    /** Plain HTTP to the backend's base address. */
    public static final class HttpTransport implements Transport {
        private final String base;
        public HttpTransport(String base) { this.base = base; }
        @Override public Response execute(String method, String path, Map<String, String> headers, byte[] body) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
            // Timeouts of 10 s to connect and 15 s to read make a silent server fail with an
            // exception instead of blocking the caller.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) conn.setRequestProperty(header.getKey(), header.getValue());
            // Output is enabled only when there is a body, so a GET or a body-less DELETE sends
            // none.
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) { out.write(body); }
            }
            int status = conn.getResponseCode();
            // For error statuses the body is on the error stream, which can be null; the body then
            // stays empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KiB chunks until read signals the end.
                    for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                }
            }
            conn.disconnect();
            return new Response(status, bytes.toByteArray());
        }
    }

    private final Transport transport;
    private final String apiKey;
    /**
     * volatile so that token and id writes made on one thread are seen by calls on another; all
     * three stay null until a session or useTokens call.
     */
    private volatile String accessToken;
    private volatile String refreshToken;
    private volatile String userId;

    public SupabaseGateway(Transport transport, String apiKey) {
        this.transport = transport;
        this.apiKey = apiKey;
    }

    public String userId() { return userId; }
    public String refreshToken() { return refreshToken; }

    public JSONObject signUp(String email, String password, JSONObject data) throws IOException, JSONException {
        // Account calls go through call like every other request, so before a session their
        // Authorization header carries the api key.
        return session(call("POST", "/auth/v1/signup", json(new JSONObject().put("email", email).put("password", password).put("data", data)), null));
    }

    public JSONObject signIn(String email, String password) throws IOException, JSONException {
        return session(call("POST", "/auth/v1/token?grant_type=password", json(new JSONObject().put("email", email).put("password", password)), null));
    }

    public JSONObject refresh(String token) throws IOException, JSONException {
        return session(call("POST", "/auth/v1/token?grant_type=refresh_token", json(new JSONObject().put("refresh_token", token)), null));
    }

    /** Takes the tokens of a sign-in link and asks the backend whose they are. */
    public JSONObject useTokens(String access, String refresh) throws IOException, JSONException {
        // The tokens are stored before the request so the user lookup is authorised with the
        // link's access token.
        accessToken = access;
        refreshToken = refresh;
        JSONObject user = object(call("GET", "/auth/v1/user", null, null));
        userId = user.optString("id");
        return user;
    }

    public JSONArray select(String table, String query) throws IOException {
        // select=* asks for every column, and any filter follows it; for example,
        // select("profiles", eq("id", "u1")) requests /rest/v1/profiles?select=*&id=eq.u1, while
        // an empty query fetches the whole table.
        return array(call("GET", "/rest/v1/" + table + "?select=*" + (query.isEmpty() ? "" : "&" + query), null, null));
    }

    public JSONArray insert(String table, JSONObject row) throws IOException {
        // return=representation asks for the written rows in the reply, which array parses as a
        // JSON array.
        return array(call("POST", "/rest/v1/" + table, json(row), "return=representation"));
    }

    /** Writes the row, merging it into the one with the same id where there is one. */
    public JSONArray upsert(String table, JSONObject row) throws IOException {
        // The Prefer value combines conflict merging with returning the rows, so the reply parses
        // the same way as insert's.
        return array(call("POST", "/rest/v1/" + table, json(row), "resolution=merge-duplicates,return=representation"));
    }

    public JSONArray delete(String table, String query) throws IOException {
        // The query is appended after the question mark unchanged; an empty query leaves the path
        // ending in a bare question mark.
        return array(call("DELETE", "/rest/v1/" + table + "?" + query, null, "return=representation"));
    }

    public void upload(String bucket, String path, byte[] data, String type) throws IOException {
        // Storage calls build headers directly instead of using call, so the content type is the
        // one given rather than JSON; x-upsert lets a write replace an existing object at the same
        // path.
        Map<String, String> headers = headers(null);
        headers.put("Content-Type", type);
        headers.put("x-upsert", "true");
        check(transport.execute("POST", "/storage/v1/object/" + bucket + "/" + path, headers, data));
    }

    public byte[] download(String bucket, String path) throws IOException {
        // Returns the raw body; check has already turned a refused call into a Failure.
        return check(transport.execute("GET", "/storage/v1/object/" + bucket + "/" + path, headers(null), null)).bytes;
    }

    /** An equality filter for select and delete, with the value encoded for the query string. */
    public static String eq(String column, String value) {
        try {
            // URLEncoder applies form encoding; for example, "a b@c" becomes "a+b%40c". The
            // checked exception cannot occur because UTF-8 is always supported.
            return column + "=eq." + URLEncoder.encode(value, "UTF-8");
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private Map<String, String> headers(String prefer) {
        Map<String, String> headers = new HashMap<>();
        headers.put("apikey", apiKey);
        // Before any session, the api key doubles as the bearer token.
        headers.put("Authorization", "Bearer " + (accessToken == null ? apiKey : accessToken));
        if (prefer != null) headers.put("Prefer", prefer);
        return headers;
    }

    private Response call(String method, String path, byte[] body, String prefer) throws IOException {
        Map<String, String> headers = headers(prefer);
        // Content-Type is set only when there is a body, and every body sent through call is JSON.
        if (body != null) headers.put("Content-Type", "application/json");
        return check(transport.execute(method, path, headers, body));
    }

    private static Response check(Response response) throws IOException {
        if (response.status < 400) return response;
        String code = null, message = response.text();
        try {
            JSONObject error = new JSONObject(message);
            // The message is taken from msg, then from message, then from the raw body. For
            // example, a 400 body {"message":"bad"} yields Failure(400, null, "bad"), and a
            // plain-text body becomes the message itself.
            code = error.has("error_code") ? error.optString("error_code") : null;
            message = error.optString("msg", error.optString("message", message));
        } catch (JSONException notJson) {
            // The body is kept as the message.
        }
        throw new Failure(response.status, code, message);
    }

    private JSONObject session(Response response) throws IOException, JSONException {
        JSONObject session = object(response);
        // Replaces the stored tokens and id with this session's; optString gives an empty string
        // when a token is missing.
        accessToken = session.optString("access_token");
        refreshToken = session.optString("refresh_token");
        userId = session.optJSONObject("user").optString("id");
        return session;
    }

    private static byte[] json(Object value) {
        return value.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject object(Response response) throws IOException {
        // JSON errors are wrapped so callers deal with a single IOException type.
        try { return new JSONObject(response.text()); } catch (JSONException bad) { throw new IOException(bad); }
    }

    private static JSONArray array(Response response) throws IOException {
        try { return new JSONArray(response.text()); } catch (JSONException bad) { throw new IOException(bad); }
    }
}
