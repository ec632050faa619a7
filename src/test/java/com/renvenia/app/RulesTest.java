/*
 * Unit tests, without Android, for the rules the screen tests rest on. They check which step
 * OfferState offers for the user's newest offer on an ad and how TradeGroups files trade and offer
 * rows. They also check when CachedTransport serves a stored response, and how CrashReport and
 * FailureReport shorten cause chains and frames. Each test builds its input in memory; the cache
 * test counts calls on a fake transport and drives a fake clock.
 */
package com.renvenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvenia.app.remote.CachedTransport;
import com.renvenia.app.remote.SupabaseGateway;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules that the jobs rest on: offer progress, trade groups, the backend cache and the reports. */
public class RulesTest {
    /**
     * Every offer is from "me" to "bob" on ad "ad"; only the id, the status, the user awaited and
     * updated_at vary.
     */
    private static JSONObject offer(String id, String status, String awaiting, String updated) throws Exception {
        return new JSONObject().put("id", id).put("ad_id", "ad").put("owner_id", "bob").put("offerer_id", "me")
                .put("status", status).put("awaiting_user_id", awaiting).put("updated_at", updated);
    }

    @Test
    public void offerStateFollowsMyNewestOfferOnTheAd() throws Exception {
        OfferState none = OfferState.of(Collections.<JSONObject>emptyList(), "me", "ad");
        assertEquals(OfferState.Action.NEW, none.action);
        assertTrue(none.canSend());
        JSONObject pending = offer("o1", "pending", "bob", "2026-01-01T10:00:00.000Z");
        // Pending and awaiting the owner means the user must wait and cannot send. When the owner
        // has countered and awaits the user, the state is COUNTER.
        assertEquals(OfferState.Action.WAIT, OfferState.of(Arrays.asList(pending), "me", "ad").action);
        assertFalse(OfferState.of(Arrays.asList(pending), "me", "ad").canSend());
        assertEquals(OfferState.Action.COUNTER, OfferState.of(Arrays.asList(offer("o2", "countered", "me", "2026-01-02T00:00:00.000Z")), "me", "ad").action);
        JSONObject accepted = offer("o3", "accepted", "bob", "2026-01-01T09:00:00.000Z");
        JSONObject newer = offer("o4", "pending", "bob", "2026-01-03T00:00:00.000Z");
        // An accepted offer gives MATCH even though a newer pending offer exists, so acceptance
        // outranks recency.
        assertEquals(OfferState.Action.MATCH, OfferState.of(Arrays.asList(accepted, newer), "me", "ad").action);
        // Offers only count for their offerer: for "other", the same pending offer leaves the
        // state NEW.
        assertEquals(OfferState.Action.NEW, OfferState.of(Arrays.asList(pending), "other", "ad").action);
        OfferState again = OfferState.of(Arrays.asList(offer("o5", "rejected", "me", "2026-01-04T00:00:00.000Z")), "me", "ad");
        assertEquals(OfferState.Action.AGAIN, again.action);
        assertTrue(again.canSend());
        // requestId is the same for equal states and changes after a rejection. A retry after
        // AGAIN is therefore a new row, while a repeat from NEW is not.
        assertEquals(none.requestId("me", "ad"), OfferState.of(Collections.<JSONObject>emptyList(), "me", "ad").requestId("me", "ad"));
        assertNotEquals(none.requestId("me", "ad"), again.requestId("me", "ad"));
        // A rejection whose updated_at is JSON null must not win over the dated one, so o5 is
        // picked.
        JSONObject oldRejection = offer("o0", "rejected", "me", null).put("updated_at", JSONObject.NULL).put("created_at", "2026-01-01T00:00:00.000Z");
        assertEquals("o5", OfferState.of(Arrays.asList(oldRejection, offer("o5", "rejected", "me", "2026-01-04T00:00:00.000Z")), "me", "ad").rejectionId);
    }

    @Test
    public void tradeGroupsSortRowsOnceEach() throws Exception {
        JSONArray trades = new JSONArray()
                .put(new JSONObject().put("id", "t1").put("offer_id", "o1").put("owner_id", "me").put("offerer_id", "bob").put("trade_state", "completed"))
                .put(new JSONObject().put("id", "t1").put("offer_id", "o1").put("owner_id", "me").put("offerer_id", "bob"))
                .put(new JSONObject().put("id", "t2").put("offer_id", "o9").put("owner_id", "x").put("offerer_id", "y"));
        JSONArray offers = new JSONArray().put(offer("o1", "accepted", "bob", "a")).put(offer("o2", "pending", "me", "a"))
                .put(offer("o3", "countered", "bob", "a")).put(offer("o4", "cancelled", "bob", "a")).put(offer("o5", "unknown", "me", "a"));
        // Five offer rows and three trade rows come out as four items in all. Group 3 holds t1
        // just once, although t1 appears twice, and group 2 stays empty.
        TradeGroups groups = new TradeGroups("me", trades, offers);
        assertEquals(Arrays.asList(1, 1, 0, 1, 1), Arrays.asList(groups.count(0), groups.count(1), groups.count(2), groups.count(3), groups.count(4)));
        assertEquals("t1", groups.groups.get(3).get(0).row.getString("id"));
    }

    @Test
    public void cacheServesRepeatedReadsUntilAWriteOrExpiry() throws Exception {
        final int[] calls = {0};
        final long[] clock = {0};
        SupabaseGateway.Transport counting = (method, path, headers, body) -> {
            calls[0]++;
            return new SupabaseGateway.Response(path.contains("missing") ? 404 : 200, new byte[]{1});
        };
        CachedTransport cache = new CachedTransport(counting, () -> clock[0]);
        Map<String, String> ana = new HashMap<>();
        ana.put("Authorization", "Bearer ana");
        // Calls traced so far. The first read goes out (1), and the same read with the same
        // Authorization is answered with the very same object. Without that header it is a
        // different entry (2). The POST goes out (3) and drops the cached ads read, which goes out
        // again (4).
        SupabaseGateway.Response first = cache.execute("GET", "/rest/v1/ads?select=*", ana, null);
        assertSame(first, cache.execute("GET", "/rest/v1/ads?select=*", ana, null));
        assertEquals(1, calls[0]);
        cache.execute("GET", "/rest/v1/ads?select=*", new HashMap<String, String>(), null);
        assertEquals(2, calls[0]);
        cache.execute("POST", "/rest/v1/ads", ana, new byte[0]);
        cache.execute("GET", "/rest/v1/ads?select=*", ana, null);
        assertEquals(4, calls[0]);
        clock[0] = 20_001;
        // At 20,001 ms all five calls reach the transport, taking the count from 5 to 9. The ads
        // entry stored after the write has expired, the repeated messages read is not served from
        // the cache, and neither 404 is kept.
        cache.execute("GET", "/rest/v1/ads?select=*", ana, null);
        cache.execute("GET", "/rest/v1/messages?select=*", ana, null);
        cache.execute("GET", "/rest/v1/messages?select=*", ana, null);
        cache.execute("GET", "/rest/v1/missing", ana, null);
        cache.execute("GET", "/rest/v1/missing", ana, null);
        assertEquals(9, calls[0]);
    }

    @Test
    public void reportsStopAtFiveCausesAndCutFrames() {
        RuntimeException loop = new RuntimeException("a");
        Exception inner = new IllegalStateException("b", loop);
        loop.initCause(inner);
        // NoClassDefFoundError is an Error, so causes() never counts it. The trace starts with the
        // version label, then the class name, then the message on its own line.
        String crash = CrashReport.trace(new NoClassDefFoundError("com/x/Missing"), "2.1");
        assertTrue(crash.startsWith(AppVersion.label("2.1") + "\njava.lang.NoClassDefFoundError\ncom/x/Missing\n"));
        // loop and inner are each other's cause, so the chain never ends. The trace stops after
        // five exception lines and never prints the message a on a line by itself.
        String looped = CrashReport.trace(loop, null);
        assertEquals(5, causes(looped));
        assertFalse(looped.contains("\na\n"));
        StackTraceElement[] frames = new StackTraceElement[12];
        for (int i = 0; i < frames.length; i++) frames[i] = new StackTraceElement("C", "m" + i, "C.java", i);
        inner.setStackTrace(frames);
        // The failure report keeps the step name and lists the two exceptions once each. It ends
        // with the inner one, showing only its first eight frames, m0 to m7, as Class.method:line.
        String failure = FailureReport.format("Entrar", loop, "2.1");
        assertTrue(failure.startsWith(AppVersion.label("2.1") + "\nEtapa: Entrar\njava.lang.RuntimeException\n"));
        assertTrue(failure.endsWith("java.lang.IllegalStateException\nC.m0:0\nC.m1:1\nC.m2:2\nC.m3:3\nC.m4:4\nC.m5:5\nC.m6:6\nC.m7:7\n"));
        assertFalse(failure.contains("C.m8"));
        assertEquals(2, causes(failure));
    }

    /**
     * Counts lines that are exactly a java.lang class name ending in Exception, so messages,
     * frames and Errors are left out.
     */
    private static int causes(String report) {
        int count = 0;
        for (String line : report.split("\n")) if (line.matches("java\\.lang\\.\\w+Exception")) count++;
        return count;
    }
}
