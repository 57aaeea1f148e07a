/*
 * Binds a list of NotificationData items to RecyclerView rows. onCreateViewHolder inflates
 * item_notification, and the holder looks up its three text views once. onBindViewHolder then
 * fills those views for each position, passing the timestamp through AppUtils.formatDate before
 * AppUtils.getTimeAgo turns it into relative text. The list is held by reference, so a caller that
 * changes it must notify the adapter itself.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.matrimony.AppUtils;

import in.welnoren.friendly.R;

import java.util.ArrayList;

import model.NotificationData;

/**
 * Notification list: title, text and how long ago each one was sent.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    Context context;
    ArrayList<NotificationData> notifications;

    public NotificationAdapter(Context context, ArrayList<NotificationData> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // RecyclerView only passes positions below getItemCount, so this get stays within the
        // list's current size.
        NotificationData notification = notifications.get(position);
        holder.titleText.setText(notification.getTitle());
        holder.messageText.setText(notification.getMessage());
        // getTimeAgo reads the time as text in this pattern
        String time = AppUtils.formatDate(String.valueOf(notification.getTimestamp()), "yyyy-MM-dd'T'HH:mm:ss");
        holder.timeText.setText(AppUtils.getTimeAgo(time));
    }

    @Override
    public int getItemCount() {
        // The size is read live from the list the caller passed in, not from a copy.
        return notifications.size();
    }

    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView messageText;
        TextView timeText;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            // These lookups run once per holder, so rebinding a recycled row only sets text.
            titleText = itemView.findViewById(R.id.tvNotificationTitle);
            messageText = itemView.findViewById(R.id.tvNotificationText);
            timeText = itemView.findViewById(R.id.tvNotificationTime);
        }
    }
}
