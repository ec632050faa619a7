/*
 * Derives what the current user can do about one product from a set of offer rows: send a first
 * offer, wait, answer a counteroffer, open a match, or send again after a rejection. of keeps only
 * the user's own rows for that ad, picks the newest rejected row and the strongest active row, and
 * the immutable result supplies the button label, the detail text and a deterministic request id.
 */
package com.renvenia.app;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONObject;

/** Reconstructs offer progress from offer rows. Pure and JVM-testable. */
public final class OfferState {
    public enum Action { NEW, WAIT, COUNTER, MATCH, AGAIN }
    public final Action action;
    public final JSONObject offer;
    /**
     * Id of the newest rejected row, or "first" when there is none; it feeds requestId.
     */
    public final String rejectionId;

    private OfferState(Action action, JSONObject offer, String rejectionId) {
        this.action = action; this.offer = offer; this.rejectionId = rejectionId;
    }

    public static OfferState of(Collection<JSONObject> offers,
                                String me, String productId) {
        JSONObject active = null, rejected = null;
        for (JSONObject o : offers) {
            if (!me.equals(o.optString("offerer_id")) ||
                    !productId.equals(o.optString("ad_id"))) continue;
            String s = o.optString("status");
            if ("rejected".equals(s)) {
                if (newer(o, rejected)) rejected = o;
            } else if ("pending".equals(s) || "countered".equals(s) ||
                    "accepted".equals(s)) {
                // An accepted row beats any non-accepted one and is replaced only by a newer
                // accepted row; otherwise the newer row wins. E.g. countered at t1 then pending at
                // t2 > t1 makes pending active, and an accepted row at t0 < t1 still replaces
                // both.
                boolean better = active == null
                        || "accepted".equals(s) && !"accepted".equals(active.optString("status"))
                        || s.equals(active.optString("status")) && newer(o, active)
                        || !"accepted".equals(active.optString("status")) && newer(o, active);
                if (better) active = o;
            }
        }
        String rejectionId = rejected == null ? "first" : rejected.optString("id");
        // With no active row, a past rejection gives AGAIN carrying the rejected row; with none at
        // all the result is NEW with a null offer.
        if (active == null) return new OfferState(
                rejected == null ? Action.NEW : Action.AGAIN, rejected, rejectionId);
        String status = active.optString("status");
        // A countered row is COUNTER only when it awaits this user; a counter awaiting the other
        // side shows as WAIT, as does pending.
        Action action = "accepted".equals(status) ? Action.MATCH
                : "countered".equals(status) && me.equals(active.optString("awaiting_user_id"))
                ? Action.COUNTER : Action.WAIT;
        return new OfferState(action, active, rejectionId);
    }

    /**
     * Timestamps are compared as strings, so every row must use one sortable format. A missing or
     * null updated_at falls back to created_at, and a tie falls back to id order.
     */
    private static boolean newer(JSONObject candidate, JSONObject current) {
        if (current == null) return true;
        String candidateTime = candidate.optString(candidate.isNull("updated_at") ? "created_at" : "updated_at");
        String currentTime = current.optString(current.isNull("updated_at") ? "created_at" : "updated_at");
        int cmp = candidateTime.compareTo(currentTime);
        if (cmp != 0) return cmp > 0;
        return candidate.optString("id").compareTo(current.optString("id")) > 0;
    }
    /**
     * Sending is allowed only while no pending, countered or accepted row exists.
     */
    public boolean canSend() { return action == Action.NEW || action == Action.AGAIN; }
    public String label() {
        switch (action) {
            case WAIT: return "\u2713\nInteresse\nenviado";
            case COUNTER: return "\u2194\nVer\ncontraproposta";
            case MATCH: return "\u2764\ufe0f\nVer match";
            case AGAIN: return "Enviar nova\nproposta";
            default: return "\u2764\ufe0f\nTenho interesse";
        }
    }
    public String detail() {
        switch (action) {
            case WAIT: return "Interesse enviado \u2014 aguardando resposta.";
            case COUNTER: return "Voc\u00ea recebeu uma contraproposta. Confira antes de responder.";
            case MATCH: return "Proposta aceita. Abra seu match para continuar.";
            case AGAIN: return "Proposta recusada. Voc\u00ea pode enviar outra proposta.";
            default: return "";
        }
    }
    /**
     * A name-based UUID over a fixed prefix, user, product and rejection id, so the same inputs
     * always give the same id, and each newer rejection yields a fresh one.
     */
    public String requestId(String userId, String productId) {
        return UUID.nameUUIDFromBytes((
                "TrocaMatch-interest-v1:" + userId + ":" + productId + ":" + rejectionId
        ).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
