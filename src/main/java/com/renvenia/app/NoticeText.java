/*
 * Maps a notification kind string to a Portuguese title and call-to-action text, and flags which
 * kind deserves a celebration; unknown or null kinds get the generic fallback text.
 */
package com.renvenia.app;

/** Notification data -> human Portuguese text. Pure and JVM-testable. */
public final class NoticeText {
    public static String title(String kind) {
        // Putting the constant first keeps a null kind from throwing; such a kind falls through to
        // the final return.
        if ("offer_received".equals(kind)) return "Nova proposta recebida";
        if ("counteroffer".equals(kind)) return "Nova contraproposta";
        if ("offer_accepted".equals(kind)) return "🎉 Deu Match!";
        if ("offer_rejected".equals(kind)) return "Proposta recusada";
        if ("match_message".equals(kind)) return "Nova mensagem";
        return "Atualização da negociação";
    }
    public static String action(String kind) {
        if ("offer_accepted".equals(kind)) return "Toque para comemorar →";
        if ("match_message".equals(kind)) return "Abrir conversa →";
        return "Ver proposta →";
    }
    public static boolean celebrates(String kind) {
        return "offer_accepted".equals(kind);
    }
}
