/*
 * Turns an auth error code, plus the raw error text, into a Portuguese message for the user. It
 * returns null when nothing matches, so the caller has to supply its own fallback.
 */
package com.renvenia.app;

import java.util.Locale;

final class AuthMessages {
    static String translate(String code, String raw) {
        // A null code or raw text becomes empty, so neither the equals checks nor contains can
        // throw.
        String value = code == null ? "" : code;
        // Locale.ROOT keeps the lowercasing the same on every device locale.
        String lower = raw == null ? "" : raw.toLowerCase(Locale.ROOT);
        // Only this case also checks the raw text. With a null code, the raw text "New password
        // should be different from the old password." lowercases to a match and gets the
        // same-password message.
        if (value.equals("same_password") || lower.contains("different from the old password") || lower.contains("different from your old password")) {
            return "A nova senha deve ser diferente da senha anterior.";
        }
        if (value.equals("weak_password")) {
            return "Escolha uma senha mais forte, com pelo menos 6 caracteres. Evite senhas comuns.";
        }
        if (value.equals("invalid_credentials")) {
            return "E-mail ou senha incorretos.";
        }
        if (value.equals("email_not_confirmed")) {
            return "Confirme seu e-mail antes de entrar.";
        }
        if (value.equals("email_address_invalid") || value.equals("validation_failed")) {
            return "Confira os dados informados e tente novamente.";
        }
        if (value.equals("user_already_exists") || value.equals("email_exists")) {
            return "Já existe uma conta com esse e-mail. Entre ou use a recuperação de senha.";
        }
        if (value.equals("otp_expired")) {
            return "O link expirou ou já foi utilizado. Solicite um novo e-mail e abra o link mais recente.";
        }
        if (value.equals("over_email_send_rate_limit") || value.equals("over_request_rate_limit")) {
            return "Muitas tentativas. Aguarde alguns minutos e tente novamente.";
        }
        if (value.equals("session_expired") || value.equals("refresh_token_not_found") || value.equals("refresh_token_already_used")) {
            return "Sua sessão expirou. Entre novamente.";
        }
        if (value.equals("signup_disabled")) {
            return "O cadastro está temporariamente indisponível. Tente novamente mais tarde.";
        }
        // A code with no branch above, including an empty one, falls through to null.
        return null;
    }
}
