/*
 * Splits a user's trade rows and offer rows into five lists, indexed like TITLES, keeping only
 * rows where the user is owner or offerer. Trades are read first so their offer_id values can
 * exclude the offers they came from, and each pass keeps only the first row for a given id. Each
 * Entry records whether it came from the trades array (match true) or the offers array.
 */
package com.renvenia.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sorts a user's matches and offers into the disjoint groups named by TITLES. */
public final class TradeGroups {
    public static final String[] TITLES = {
        "Aguardando sua resposta",
        "Aguardando a outra pessoa",
        "Matches em negociação",
        "Trocas concluídas",
        "Propostas recusadas"
    };

    public static final class Entry {
        public final JSONObject row;
        public final boolean match;
        Entry(JSONObject row, boolean match) { this.row = row; this.match = match; }
    }

    public final List<List<Entry>> groups = new ArrayList<>();

    public TradeGroups(String userId, JSONArray trades, JSONArray offers) {
        // One list per title, so group indices 0 to 4 line up with TITLES.
        for (int i = 0; i < TITLES.length; i++) groups.add(new ArrayList<Entry>());
        Set<String> matchedOffers = new HashSet<>();
        Set<String> seenIds = new HashSet<>();
        for (int i = 0; i < trades.length(); i++) {
            JSONObject trade = trades.optJSONObject(i);
            // seenIds.add returns false for an id already taken, so a repeated trade id is
            // skipped.
            if (trade == null || !participant(userId, trade) || !seenIds.add(trade.optString("id"))) continue;
            // Recorded before grouping so the offer behind this trade is left out of the offers
            // pass.
            matchedOffers.add(trade.optString("offer_id"));
            int group = "completed".equals(trade.optString("trade_state")) ? 3 : 2;
            groups.get(group).add(new Entry(trade, true));
        }
        // Reset so offer ids are checked for repeats only against other offers.
        seenIds.clear();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.optJSONObject(i);
            if (offer == null || !participant(userId, offer) || matchedOffers.contains(offer.optString("id")) || !seenIds.add(offer.optString("id"))) continue;
            String status = offer.optString("status");
            int group;
            if ("pending".equals(status) || "countered".equals(status)) {
                // For example, a pending offer whose awaiting_user_id equals userId lands in group
                // 0, and any other pending or countered offer lands in group 1.
                group = userId.equals(offer.optString("awaiting_user_id")) ? 0 : 1;
            } else if ("accepted".equals(status)) {
                group = 2;
            } else if ("rejected".equals(status) || "cancelled".equals(status)) {
                group = 4;
            } else {
                continue; // other statuses are not listed
            }
            groups.get(group).add(new Entry(offer, false));
        }
    }

    private static boolean participant(String userId, JSONObject row) {
        return userId.equals(row.optString("owner_id")) || userId.equals(row.optString("offerer_id"));
    }

    /**
     * Throws IndexOutOfBoundsException for a group outside 0 to 4.
     */
    public int count(int group) { return groups.get(group).size(); }
}
