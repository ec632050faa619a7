/*
 * Routes popup menu picks by item id to activity methods: 1 to shareContact, 2 to
 * showTradeResultDialog, 3 to endActiveConversation and 4 to blockActiveUser.
 */
package com.renvenia.app;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MainActivity$ChatOptionSelect implements PopupMenu.OnMenuItemClickListener {
    private final MainActivity activity;

    MainActivity$ChatOptionSelect(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // These ids must match the ones ChatOptionsClick assigns when it builds the menu.
        if (item.getItemId() == 1) {
            activity.shareContact();
            return true;
        }
        if (item.getItemId() == 2) {
            activity.showTradeResultDialog();
            return true;
        }
        if (item.getItemId() == 3) {
            activity.endActiveConversation();
            return true;
        }
        if (item.getItemId() == 4) {
            activity.blockActiveUser();
            return true;
        }
        // Any other id returns false, so the popup treats the item as not handled.
        return false;
    }
}
