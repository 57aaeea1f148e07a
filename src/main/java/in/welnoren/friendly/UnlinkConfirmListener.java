/*
 * Handles the confirm button of the unlink-photos dialog. It calls MainActivity.unlinkPhotos for
 * the position the menu was opened on, then dismisses the dialog without waiting for the reply.
 */
package in.welnoren.friendly;

import android.app.AlertDialog;
import android.view.View;

class UnlinkConfirmListener implements View.OnClickListener {
    final AlertDialog dialog;
    final MenuItemHandler menuItemHandler;

    UnlinkConfirmListener(MenuItemHandler menuItemHandler, AlertDialog dialog) {
        this.menuItemHandler = menuItemHandler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        menuItemHandler.mainActivity.unlinkPhotos(menuItemHandler.position);
        dialog.dismiss();
    }
}
