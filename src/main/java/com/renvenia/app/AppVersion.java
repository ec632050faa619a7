package com.renvenia.app;

import android.content.Context;

/** The version line that opens the crash and failure reports. */
final class AppVersion {
    static String label(String version) {
        return "TrocaMatch " + (version == null || version.isEmpty() ? "(versão desconhecida)" : "versão " + version);
    }

    /** The installed versionName, or null when the package manager cannot tell it. */
    static String current(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception unknown) {
            return null;
        }
    }
}
