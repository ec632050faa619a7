/*
 * Wraps another transport and keeps successful GET responses in memory, keyed by the Authorization
 * header plus the path, for a lifetime chosen per path. Every other method clears the cache both
 * before and after calling through, and each clear raises a revision counter. A GET stores its
 * response only if the revision is unchanged since the request began, so a result fetched across a
 * mutation is never stored.
 */
package com.renvenia.app.remote;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded in-memory GET cache with short lifetimes.
 * Any non-GET request clears the cache and bumps the revision.
 */
public final class CachedTransport implements SupabaseGateway.Transport {
    private static final int MAX_ENTRIES = 48;
    private static final int MAX_BODY_BYTES = 256 * 1024;

    public interface Clock { long now(); }
    private final SupabaseGateway.Transport delegate;
    private final Clock clock;
    private final LinkedHashMap<String, Entry> entries =
        new LinkedHashMap<String, Entry>(32, 0.75f, true);
    private long revision;

    public CachedTransport(SupabaseGateway.Transport delegate) {
        // Milliseconds from the monotonic nanoTime, matching the millisecond lifetimes.
        this(delegate, new Clock() { @Override public long now() { return System.nanoTime() / 1_000_000L; } });
    }

    public CachedTransport(SupabaseGateway.Transport delegate, Clock clock) {
        this.delegate = delegate;
        this.clock = clock;
    }

    public synchronized long revision() { return revision; }

    public synchronized void clear() {
        entries.clear();
        revision++;
    }

    /**
     * Returns milliseconds to keep a GET response, with 0 meaning not cached. Checks run in order,
     * so /rest/v1/messages gets 0 before the general /rest/v1/ rule could give 20000, and
     * /auth/v1/user is the only auth path cached.
     */
    private long lifetime(String path) {
        if (path.startsWith("/rest/v1/messages") || path.startsWith("/storage/")) return 0;
        if (path.startsWith("/auth/") && !path.equals("/auth/v1/user")) return 0;
        if (path.startsWith("/rest/v1/offers") || path.startsWith("/rest/v1/notifications")
                || path.startsWith("/rest/v1/matches") || path.startsWith("/rest/v1/blocks")) return 5_000;
        if (path.startsWith("/rest/v1/") || path.equals("/auth/v1/user")) return 20_000;
        return 0;
    }

    @Override
    public SupabaseGateway.Response execute(String method, String path, Map<String, String> headers, byte[] body)
            throws IOException {
        boolean read = method.equals("GET");
        long expiresIn = read ? lifetime(path) : 0;
        String auth = headers.get("Authorization");
        // Including the Authorization value keeps one caller's cached response from being served
        // to another; requests without it share the anonymous prefix.
        String key = (auth == null ? "anonymous" : auth) + "|" + path;
        long startRevision;
        synchronized (this) {
            // Clear before and after a mutation so no response fetched before
            // or during it is served afterwards.
            if (!read) clear();
            startRevision = revision;
            if (expiresIn > 0) {
                Entry cached = entries.get(key);
                // A hit keeps its original expiry; an expired entry is removed so it is refetched.
                if (cached != null && cached.expires > clock.now()) return cached.response;
                if (cached != null) entries.remove(key);
            }
        }
        SupabaseGateway.Response response;
        try {
            response = delegate.execute(method, path, headers, body);

            // Only 200 responses of at most 256 KiB are stored.
            if (expiresIn > 0 && response.status == 200 && response.bytes.length <= MAX_BODY_BYTES) {
                synchronized (this) {
                    // A changed revision means a clear happened while this request was in flight,
                    // so its response may predate a mutation.
                    if (revision == startRevision) {
                        entries.put(key, new Entry(clock.now() + expiresIn, response));
                        // Drops least recently used entries until at most 48 remain.
                        while (entries.size() > MAX_ENTRIES) {
                            entries.remove(entries.keySet().iterator().next());
                        }
                    }
                }
            }
        } finally {
            // Runs even if the delegate throws, so a failed mutation still empties the cache.
            if (!read) clear();
        }
        return response;
    }

    private static final class Entry {
        final long expires;
        final SupabaseGateway.Response response;
        Entry(long expires, SupabaseGateway.Response response) { this.expires = expires; this.response = response; }
    }
}
