/*
 * Asks for confirmation before a conversation is deleted: a tap opens a dialog whose positive
 * button runs ConfirmDeleteConversationClick with the same user.
 */
package com.renvenia.app;

import android.app.AlertDialog;
import android.view.View;

final class MainActivity$DeleteConversationClick implements View.OnClickListener {
    private final MainActivity activity;
    private final String user;

    MainActivity$DeleteConversationClick(MainActivity activity, String user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // The dialog uses BrandedDialogBuilder, held as an AlertDialog.Builder, so the calls below
        // are the standard builder methods.
        AlertDialog.Builder dialog = new BrandedDialogBuilder(activity);
        dialog.setTitle("Apagar conversa?");
        dialog.setMessage("Tem certeza de que deseja apagar esta conversa e todo o histórico?");
        dialog.setPositiveButton("Apagar", new MainActivity$ConfirmDeleteConversationClick(activity, user));
        // With a null listener, Cancel only dismisses the dialog and nothing is deleted.
        dialog.setNegativeButton("Cancelar", null);
        dialog.show();
    }
}
