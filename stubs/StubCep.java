// Stand-in for the CEP (Brazilian postal code) lookup service, answering from stubs/ceps.tsv, for tests and the local start.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers CEP lookups on the loopback port only from the rows of stubs/ceps.tsv, read once at
 * start, so any CEP missing from that file gives 404 here even where the public service would know
 * it, and the CEP in the path must match a stored key exactly, without a hyphen.
 */
public final class StubCep {
    private static final String PREFIX = "/api/cep/v2/";
    private static HttpServer server;
    private static Map<String, String> answers = Map.of();

    private StubCep() {}

    // Reads stubs/ceps.tsv relative to the working directory (the project root).
    public static synchronized void start(int port) {
        if (server != null && port == server.getAddress().getPort()) return;
        stop();
        try {
            answers = load(Path.of("stubs", "ceps.tsv"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server = StubServer.start(port, "stub-cep", StubCep::handle);
    }

    public static synchronized void stop() {
        if (server == null) return;
        StubServer.stop(server);
        server = null;
    }

    private static Map<String, String> load(Path file) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (String line : Files.readAllLines(file, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            String cep = f[0].replace("-", "").trim();
            JSONObject coords = new JSONObject().put("latitude", f[3].trim()).put("longitude", f[4].trim());
            JSONObject location = new JSONObject().put("type", "Point").put("coordinates", coords);
            out.put(cep, new JSONObject().put("cep", cep).put("city", f[1].trim()).put("state", f[2].trim())
                    .put("location", location).toString());
        }
        return out;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String body = null;
            int status = 404;
            if (!ex.getRequestMethod().equals("GET")) {
                status = 405;
                body = "{\"message\":\"Method not allowed\"}";
            } else if (path.startsWith(PREFIX)) {
                body = answers.get(path.substring(PREFIX.length()));
                status = body == null ? 404 : 200;
            }
            if (body == null) body = "{\"message\":\"CEP não encontrado\"}";
            byte[] bytes = body.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
