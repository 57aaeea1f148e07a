/*
 * Handles the per-profile overflow menu that MainActivity.showTopMenu opens, keeping the activity
 * and the profile position the menu was opened for. Report, block and unlink each show a dialog.
 * Their listeners (ReportItemListener, BlockConfirmListener and BlockCancelListener,
 * UnlinkConfirmListener and UnlinkCancelListener) read mainActivity and position back from this
 * handler to call the activity's methods. Contact developer calls AppUtils.sendEmail. The admin
 * item points admin notifications at this device through FcmTokenUpdateListener.
 */
package in.welnoren.friendly;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.firebase.database.DatabaseReference;

import app.matrimony.AppUtils;

class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {
    /**
     * The dialog listeners reach the activity's package-private methods and fields through this
     * reference.
     */
    final MainActivity mainActivity;
    /**
     * Index into mainActivity.profiles captured when the menu opened. Listeners use it only after
     * a dialog choice, so it must still point at the same profile then.
     */
    final int position;

    MenuItemHandler(MainActivity mainActivity, int position) {
        this.mainActivity = mainActivity;
        this.position = position;
    }

    /**
     * Returns false for every item, whichever branch runs. An item id with no branch does nothing.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.report_user) {
            // Hide Keyboard
            AppUtils.hideKeyboard(mainActivity);
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.context);
            View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.custom_alertdialog_list, null);
            // Title
            TextView customTitle = new TextView(mainActivity.context);
            // The title is a TextView built in code: centred, bold 20sp text on DarkRed with extra
            // top padding, used as a custom title instead of a plain string.
            customTitle.setTextColor(mainActivity.context.getResources().getColor(R.color.mainBg));
            customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            customTitle.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 20, 0, 0);
            customTitle.setPadding(0, 30, 0, 10);
            customTitle.setLayoutParams(layoutParams);
            customTitle.setText(mainActivity.context.getResources().getString(R.string.report_user_title));
            customTitle.setGravity(Gravity.CENTER);
            customTitle.setBackgroundColor(mainActivity.context.getResources().getColor(R.color.DarkRed));
            builder.setCustomTitle(customTitle);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            // The list shows the report_user string array. ReportItemListener checks the tapped
            // text against the same array before reporting.
            ListView listView = dialogView.findViewById(R.id.lv);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity.context, R.layout.item_single, mainActivity.getResources().getStringArray(R.array.report_user));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ReportItemListener(MenuItemHandler.this, listView, dialog));
            dialog.show();
        } else if (item.getItemId() == R.id.block_user) {
            // Initialize dialog
            View dialogView = LayoutInflater.from(mainActivity.context).inflate(R.layout.custom_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.context);
            final AlertDialog dialog = builder.create();
            dialog.setView(dialogView);
            // Not cancelable, so Back cannot close the block dialog; only its two buttons can.
            dialog.setCancelable(false);

            // Intialize view
            TextView txtMessage = dialogView.findViewById(R.id.tvAlertMessage);
            TextView txtHead = dialogView.findViewById(R.id.tvAlertHead);
            Button btnOkay = dialogView.findViewById(R.id.btn_okay);
            // Set texts
            btnOkay.setText("Block");
            txtHead.setText(mainActivity.context.getResources().getString(R.string.block_user));
            txtHead.setBackgroundColor(mainActivity.context.getResources().getColor(R.color.DarkRed));
            txtMessage.setText(mainActivity.context.getResources().getString(R.string.block_user_msg));
            // Confirm calls mainActivity.blockUser(position) and closes; cancel only closes.
            dialogView.findViewById(R.id.btn_okay).setOnClickListener(new BlockConfirmListener(MenuItemHandler.this, dialog));
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new BlockCancelListener(MenuItemHandler.this, dialog));
            dialog.show();
        } else if (item.getItemId() == R.id.contact_developer) {
            // The address comes from the devlp_mail resource, and the app name plus its version
            // string are passed as the second text argument.
            AppUtils.sendEmail(mainActivity, mainActivity.getResources().getString(R.string.devlp_mail), mainActivity.getResources().getString(R.string.app_name) + " v" + AppUtils.getAppVersion(mainActivity.context), "");
        } else if (item.getItemId() == R.id.unlink_photos) {
            // Initialize dialog
            View dialogView = LayoutInflater.from(mainActivity.context).inflate(R.layout.custom_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.context);
            final AlertDialog dialog = builder.create();
            dialog.setView(dialogView);
            dialog.setCancelable(false);

            // Intialize view
            TextView txtMessage = dialogView.findViewById(R.id.tvAlertMessage);
            TextView txtHead = dialogView.findViewById(R.id.tvAlertHead);
            Button btnOkay = dialogView.findViewById(R.id.btn_okay);
            // Set texts
            btnOkay.setText("Unlink Photos");
            txtHead.setText(mainActivity.context.getResources().getString(R.string.unlink_photos));
            txtHead.setBackgroundColor(mainActivity.context.getResources().getColor(R.color.DarkRed));
            txtMessage.setText(mainActivity.context.getResources().getString(R.string.unlink_photos_msg));
            // Same pattern as block: confirm calls unlinkPhotos(position), cancel only dismisses.
            dialogView.findViewById(R.id.btn_okay).setOnClickListener(new UnlinkConfirmListener(MenuItemHandler.this, dialog));
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new UnlinkCancelListener(MenuItemHandler.this, dialog));
            dialog.show();
        } else if (item.getItemId() == R.id.update_devp_fcm) {
            // The overlay stays up until FcmTokenUpdateListener hides it in either of its
            // callbacks.
            AppUtils.showProgress(mainActivity.progressLayout, mainActivity);
            // Reads only the o_devp_fcm_token child, which the listener then overwrites with this
            // device's saved token.
            DatabaseReference dataRef = mainActivity.firebaseDatabase.getReference().child("app_alert_msgs").child("o_devp_fcm_token");
            dataRef.addListenerForSingleValueEvent(new FcmTokenUpdateListener(MenuItemHandler.this));
        }
        return false;
    }
}
