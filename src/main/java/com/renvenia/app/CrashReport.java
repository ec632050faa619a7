/*
 * Renders a throwable and its causes as plain text under a version label. It can also replace an
 * activity's whole content with a scrollable screen that shows that text and a button to copy it.
 */
package com.renvenia.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

final class CrashReport {
    static String trace(Throwable error) {
        return trace(error, null);
    }

    static String trace(Throwable error, String version) {
        StringBuilder builder = new StringBuilder(AppVersion.label(version) + "\n");
        int depth = 0;
        // depth++ < 5 lets depths 0 to 4 through, so at most five throwables are printed. That cap
        // also ends a cause chain that loops.
        while (error != null && depth++ < 5) {
            builder.append(error.getClass().getName()).append("\n");
            // Only LinkageError messages are printed. The messages of other types are left out of
            // the report.
            if (error instanceof LinkageError) builder.append(error.getMessage()).append("\n");
            for (StackTraceElement frame : error.getStackTrace()) builder.append(frame.toString()).append("\n");
            error = error.getCause();
        }
        return builder.toString();
    }

    static void show(Activity activity, Throwable error) {
        showText(activity, trace(error, AppVersion.current(activity)));
    }

    static void showText(final Activity activity, final String text) {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This padding is in raw pixels, not dp.
        layout.setPadding(24, 24, 24, 24);
        scroll.addView(layout);

        TextView title = new TextView(activity);
        title.setText("Não foi possível iniciar o TrocaMatch. Envie uma imagem deste relatório para corrigirmos a falha.");
        title.setTextSize(19);
        layout.addView(title);

        TextView body = new TextView(activity);
        body.setText(text);
        body.setTextSize(12);
        body.setTextIsSelectable(true);
        layout.addView(body);

        Button copy = new Button(activity);
        copy.setText("Copiar relatório");
        copy.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // text is final so this listener can copy the exact report that is shown on
                // screen.
                clipboard.setPrimaryClip(ClipData.newPlainText("Erro TrocaMatch", text));
                FullMessage.makeText(activity, "Relatório copiado", Toast.LENGTH_SHORT).show();
            }
        });
        layout.addView(copy);

        // The scroll view replaces whatever content the activity had, so this screen stands in for
        // the app's UI.
        activity.setContentView(scroll);
    }
}
