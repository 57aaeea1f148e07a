/*
 * Binds chat messages to two row layouts, one for messages the signed-in user sent and one for
 * messages received. getItemViewType picks the type by comparing the current Firebase user's uid
 * with the sender id, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills
 * in the text and formatted time, then calls MessageActionListener once for each action name.
 */
package in.welnoren.friendly.Chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.matrimony.AppUtils;

import com.google.firebase.auth.FirebaseAuth;

import in.welnoren.friendly.R;

import java.util.ArrayList;

import model.ChatMessage;

public class MessageAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<ChatMessage> messages;
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder treats any code other than
     * senderViewType as received.
     */
    int senderViewType = 1;
    int receiverViewType = 2;
    private MessageActionListener actionListener;

    public MessageAdapter(Context context, ArrayList<ChatMessage> messages, MessageActionListener actionListener) {
        this.context = context;
        this.messages = messages;
        this.actionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view;
        if (senderViewType == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.sender_layout_item, parent, false);
            return new SenderViewHolder(view);



        } else {
            view = LayoutInflater.from(context).inflate(R.layout.receiver_layout_item, parent, false);
            return new ReceiverViewHolder(view);
        }


    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // if user is the sender of the chat message
        if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(message.getSenderId())) {
            return senderViewType;
        } else {
            return receiverViewType;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // Branches on the holder's exact class, which follows from the layout chosen for the view
        // type.
        if (holder.getClass() == SenderViewHolder.class) {
            SenderViewHolder viewHolder = (SenderViewHolder) holder;
            viewHolder.messageText.setText(message.getMessage());
            // The timestamp is turned into its decimal string before it is formatted.
            viewHolder.timeText.setText(AppUtils.formatDate(String.valueOf(message.getTimestamp()), "dd MMM yyyy hh:mm:ss AA"));
            // The listener gets the position, the action name and the message text view, while the
            // icon and layout arguments are null in both branches.
            actionListener.onMessageAction(position, "CopyText", null, viewHolder.messageText, null);
            actionListener.onMessageAction(position, "DeleteMessage", null, viewHolder.messageText, null);
        } else {
            ReceiverViewHolder viewHolder = (ReceiverViewHolder) holder;
            viewHolder.messageText.setText(message.getMessage());
            viewHolder.timeText.setText(AppUtils.formatDate(String.valueOf(message.getTimestamp()), "dd MMM yyyy hh:mm:ss AA"));
            actionListener.onMessageAction(position, "CopyText", null, viewHolder.messageText, null);
            actionListener.onMessageAction(position, "DeleteMessage", null, viewHolder.messageText, null);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * A single callback serves every action, told apart by the actionType string.
     */
    public interface MessageActionListener {
        void onMessageAction(int position, String actionType, ImageView iconView, TextView messageText, LinearLayout messageLayout);
    }

    /**
     * Both holders look up the same ids, so both layouts must define tvMessage and myMsgTime.
     */
    class SenderViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText;

        public SenderViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.tvMessage);
            timeText = itemView.findViewById(R.id.myMsgTime);
        }
    }

    class ReceiverViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText;

        public ReceiverViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.tvMessage);
            timeText = itemView.findViewById(R.id.myMsgTime);
        }
    }
}
