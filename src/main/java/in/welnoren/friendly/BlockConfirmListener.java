/*
 * Handles the confirm button of the block dialog that MenuItemHandler builds. It asks MainActivity
 * to block the profile at the position the menu was opened for, then closes the dialog without
 * waiting for the server reply.
 */
package in.welnoren.friendly;

import android.app.AlertDialog;
import android.view.View;

class BlockConfirmListener implements View.OnClickListener {
    final AlertDialog dialog;
    final MenuItemHandler menuItemHandler;

    BlockConfirmListener(MenuItemHandler menuItemHandler, AlertDialog dialog) {
        this.menuItemHandler = menuItemHandler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        menuItemHandler.mainActivity.blockUser(menuItemHandler.position);
        dialog.dismiss();
    }
}
