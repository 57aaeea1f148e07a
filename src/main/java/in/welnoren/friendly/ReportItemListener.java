/*
 * Handles a tap in the report-reason list that MenuItemHandler shows. When the tapped text is one
 * of the report_user resource strings, it reports the menu's profile with that text as the reason.
 * It then closes the dialog in every case.
 */
package in.welnoren.friendly;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

class ReportItemListener implements AdapterView.OnItemClickListener {
    final AlertDialog dialog;
    final ListView listView;
    final MenuItemHandler menuItemHandler;

    ReportItemListener(MenuItemHandler menuItemHandler, ListView listView, AlertDialog dialog) {
        this.menuItemHandler = menuItemHandler;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> reportReasons = new ArrayList<String>(Arrays.asList(menuItemHandler.mainActivity.getResources().getStringArray(R.array.report_user)));
        // A tapped item that is not in the array sends nothing, but the dialog is still dismissed
        // below.
        if (reportReasons.contains(listView.getItemAtPosition(position).toString())) {
            menuItemHandler.mainActivity.reportUser(listView.getItemAtPosition(position).toString(), menuItemHandler.position);
            reportReasons.clear();
        }
        dialog.dismiss();
    }
}
