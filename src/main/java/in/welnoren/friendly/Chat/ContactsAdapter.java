/*
 * Binds each contact to a row showing its name, its dp1 picture and the latest undeleted message
 * of its chat. A realtime database listener stored on the row's holder keeps that message live.
 * Each bind also passes the row view to ContactActionListener so the activity can attach its click
 * handlers. The adapter holds the same list object the activity fills and changes.
 */
package in.welnoren.friendly.Chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.welnoren.friendly.R;

import java.util.ArrayList;
import java.util.Objects;

import com.google.firebase.database.DataSnapshot;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import model.ChatMessage;
import model.Contact;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.UserViewHolder> {
    Context context;
    ArrayList<Contact> contacts;
    /**
     * Invoked on every bind, so click wiring lives in the activity rather than in this adapter.
     */
    private final ContactActionListener listener;

    public ContactsAdapter(ContactsActivity activity, ArrayList<Contact> contacts, ContactActionListener contactActionListener) {
        this.context = activity;
        this.contacts = contacts;
        this.listener = contactActionListener;

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view;
        view = LayoutInflater.from(this.context).inflate(R.layout.user_item_layout, parent, false);
        return new UserViewHolder(view);
    }


    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        holder.nameText.setText(contact.getFd_name());


        com.bumptech.glide.Glide.with(context).load(contact.getFd_dp1()).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(holder.profileImage);
        // Watches the contact-first chat key. With contact uid "B2" and own uid "A1", the path is
        // chats/B2A1/messages.
        String reverseChatId = contact.getFd_firebase_uid() + FirebaseAuth.getInstance().getUid();
        // A recycled row stops following the chat of the contact it showed before
        if (holder.messagesListener != null) {
            holder.messagesRef.removeEventListener(holder.messagesListener);
        }
        // The placeholder is set before listening, so a chat with no undeleted message in its
        // first snapshot keeps it.
        holder.lastMessageText.setText(R.string.touch_here_to_start_messaging);
        holder.messagesRef = FirebaseDatabase.getInstance().getReference().child("chats").child(reverseChatId).child("messages");
        // addValueEventListener returns the listener it was given. It is stored so the next bind
        // of this holder can remove it.
        holder.messagesListener = holder.messagesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Each undeleted message overwrites the text, so the last one in snapshot order is
                // what remains. Own messages show in black and the contact's messages in royal
                // blue.
                for (DataSnapshot messageSnapshot : snapshot.getChildren()) {

                    if (messageSnapshot.getValue(ChatMessage.class).getIs_deleted() == 0) {
                        holder.lastMessageText.setText(messageSnapshot.child("message").getValue(String.class));

                        if (Objects.equals(FirebaseAuth.getInstance().getUid(), messageSnapshot.child("senderId").getValue(String.class))) {
                            holder.lastMessageText.setTextColor(context.getResources().getColor(R.color.black));
                        } else {
                            holder.lastMessageText.setTextColor(context.getResources().getColor(R.color.RoyalBlue));
                        }
                    }
                }

            }
        });


        listener.onContactAction(position,holder.itemView, holder.lastMessageText);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView lastMessageText; // last message of the chat
        ImageView profileImage;
        // The chat whose last message this row shows, and its live listener
        DatabaseReference messagesRef;
        ValueEventListener messagesListener;


        public UserViewHolder(View itemView) {

            super(itemView);
            nameText = itemView.findViewById(R.id.tv_sender_name);
            lastMessageText = itemView.findViewById(R.id.tv_last_msg);

            profileImage = itemView.findViewById(R.id.profilePic);
        }
    }

    public interface ContactActionListener {
        void onContactAction(int position, View rowView, TextView lastMessageView);
    }

}
