/*
 * Handles the cancel button of the unlink-photos dialog built by MenuItemHandler. It only
 * dismisses the dialog, so no unlink request is sent.
 */
package in.welnoren.friendly;

import android.app.AlertDialog;
import android.view.View;

class UnlinkCancelListener implements View.OnClickListener {
    final AlertDialog dialog;
    final MenuItemHandler menuItemHandler;

    UnlinkCancelListener(MenuItemHandler menuItemHandler, AlertDialog dialog) {
        this.menuItemHandler = menuItemHandler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
