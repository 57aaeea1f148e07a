/*
 * Shows the signed-in user's notifications from the Realtime Database node "notifications" and
 * lets the user hide all of them at once. loadNotifications attaches a live query on receiver_fuid
 * that refills the shared notifications list, which the adapter reads, whenever the data changes;
 * swipe-to-refresh reattaches it. The trash button writes is_deleted = 1 on every matching record
 * rather than removing it, and the live listener then leaves those records out, because it skips
 * any record whose flag is 1. onDestroy detaches the live listener.
 */
package in.welnoren.friendly.notifications;

import adapters.NotificationAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import in.welnoren.friendly.R;

import java.util.ArrayList;

import model.NotificationData;

import app.matrimony.AppUtils;

public class NotificationsActivity extends AppCompatActivity {

    FirebaseDatabase database;
    RecyclerView recyclerView;
    FirebaseAuth auth;
    NotificationAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate; it is cleared and refilled in
     * place and never reassigned, so the adapter always reads the current data.
     */
    ArrayList<NotificationData> notifications;
    private ImageView deleteButton;
    private DatabaseReference notificationsRef;
    // The query and live listener of the latest load; a refresh or leaving the screen removes them
    private Query notificationsQuery;
    private ValueEventListener notificationsListener;
    private RelativeLayout progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Reloads the signed-in user's notifications into the list shared with the adapter. It runs on
     * create and on every swipe refresh. It also assigns notificationsRef, which the delete button
     * depends on. The listener of the previous load is removed first.
     */
    private void loadNotifications() {
        AppUtils.showProgress(progressBar, this);
        notificationsRef = database.getReference().child("notifications");
        if (notificationsListener != null) {
            // Without this, each refresh would stack another live listener, and every data change
            // would rebuild the list once per attached listener. The query is never null here,
            // because the query and the listener are assigned together.
            notificationsQuery.removeEventListener(notificationsListener);
        }
        // The database only filters with equalTo on the child it is ordered by, so orderByChild
        // must come first; the result is every record whose receiver_fuid equals the current uid.
        notificationsQuery = notificationsRef.orderByChild("receiver_fuid").equalTo(FirebaseAuth.getInstance().getUid());
        // addValueEventListener returns the listener it was given; keeping it lets the next load
        // and onDestroy remove it.
        notificationsListener = notificationsQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        // On a refused or failed read both spinners stop, and the list keeps
                        // whatever it showed before.
                        AppUtils.hideProgress(progressBar, NotificationsActivity.this);
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // onDataChange also fires for later database changes when no refresh is
                        // running; the isRefreshing check makes this a no-op then.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        AppUtils.hideProgress(progressBar, NotificationsActivity.this);
                        // The snapshot holds every matching record, so the list is rebuilt rather
                        // than merged. For example, three records of which one has is_deleted 1
                        // leave two entries.
                        notifications.clear();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            NotificationData notification = dataSnapshot.getValue(NotificationData.class);
                            // Children whose value maps to null are skipped.
                            if (notification != null) {
                                if (notification.getIs_deleted() != 1)
                                    notifications.add(notification);
                            }
                        }
                        // A full refresh is used because the whole list was replaced; item-level
                        // change calls would need a diff.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // setDefaultNightMode applies to the whole app, not just this screen, forcing the light
        // theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        progressBar = findViewById(R.id.rlProgressBar);
        swipeRefreshLayout = findViewById(R.id.swipeNotification);

        // The header's profile-picture view is reused as the delete button, shown with a trash
        // icon and padding.
        deleteButton = findViewById(R.id.userProfilePic);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setImageResource(R.drawable.ic_trash);
        deleteButton.setPadding(10, 10, 10, 10);

        TextView title = findViewById(R.id.tvTitle);
        title.setText(R.string.notifications);

        ImageView backBtn = findViewById(R.id.backBtnChat);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        notifications = new ArrayList<>();

        recyclerView = findViewById(R.id.mainUserRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts the last list element at the top and anchors the
        // list there, so entries appear in reverse of the query order.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new NotificationAdapter(this, notifications);
        recyclerView.setAdapter(adapter);

        // This must run before any delete, because it assigns notificationsRef, which the confirm
        // handler queries.
        loadNotifications();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list holds only records not yet flagged, so a user whose records are all
                // flagged gets the "nothing found" message.
                if (notifications.size() == 0)
                    AppUtils.showSnackbar(deleteButton, "Nothing found to delete !");
                else {
                    View customDialog = LayoutInflater.from(NotificationsActivity.this).inflate(R.layout.custom_dialog, null);
                    AlertDialog alertDialog = new AlertDialog.Builder(NotificationsActivity.this).create();
                    alertDialog.setView(customDialog);
                    // Non-cancelable, so the dialog closes only through its two buttons.
                    alertDialog.setCancelable(false);
                    TextView dialogMessage = customDialog.findViewById(R.id.tvAlertMessage);
                    TextView dialogTitle = customDialog.findViewById(R.id.tvAlertHead);
                    Button okButton = customDialog.findViewById(R.id.btn_okay);
                    Button cancelButton = customDialog.findViewById(R.id.btn_cancel);
                    okButton.setText("Delete");
                    dialogTitle.setText("Delete Notifications");
                    dialogMessage.setText("Are you sure you want to delete all notifications ?");

                    customDialog.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A separate one-time read of the same filter, independent of the live
                            // listener, so it reaches every record for the user, including ones
                            // already flagged.
                            notificationsRef.orderByChild("receiver_fuid").equalTo(FirebaseAuth.getInstance().getUid())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onCancelled(DatabaseError error) {
                                            AppUtils.showSnackbar(deleteButton, error.getMessage());
                                        }

                                        @Override
                                        public void onDataChange(DataSnapshot snapshot) {
                                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                                // Only is_deleted is written; the data change then
                                                // fires the live listener, which drops these entries
                                                // from the screen.
                                                dataSnapshot.getRef().child("is_deleted").setValue(1);
                                                AppUtils.showSnackbar(deleteButton, "Deleted");
                                            }
                                        }
                                    });

                            // The dialog closes right away, before the read and writes finish;
                            // their outcome arrives later as snackbars.
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();//dialog shown
                    customDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live listener so database changes stop reaching the adapter of a destroyed
        // activity.
        notificationsQuery.removeEventListener(notificationsListener);
    }
}
