/*
 * Builds a four-item popup menu anchored to the tapped view and hands selections to
 * ChatOptionSelect.
 */
package com.renvenia.app;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

final class MainActivity$ChatOptionsClick implements View.OnClickListener {
    private final MainActivity activity;

    MainActivity$ChatOptionsClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(activity, v);
        // Item ids 1 to 4 also set the display order and are the values ChatOptionSelect switches
        // on.
        menu.getMenu().add(0, 1, 1, "Compartilhar meu contato");
        menu.getMenu().add(0, 2, 2, "Informar resultado da troca");
        menu.getMenu().add(0, 3, 3, "Encerrar conversa");
        // The label depends on whether activeConversation is in blockedUsers, but both labels use
        // id 4 and so both reach blockActiveUser.
        String blockText = activity.blockedUsers.contains(activity.activeConversation)
                ? "Desbloquear usuário" : "Bloquear usuário";
        menu.getMenu().add(0, 4, 4, blockText);
        menu.setOnMenuItemClickListener(new MainActivity$ChatOptionSelect(activity));
        menu.show();
    }
}
