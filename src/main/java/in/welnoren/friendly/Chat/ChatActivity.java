/*
 * A one-to-one chat screen backed by the Firebase Realtime Database, opened with the other
 * person's details in intent extras. Each conversation is stored twice, under a chat id made of
 * both uids in each order, and a live listener on the current user's copy rebuilds the visible
 * list whenever it changes. Sending numbers the message from the current child count, writes it to
 * the current user's copy, then to the other person's copy, then saves a contact on the first
 * message and sends a push notification. A long press offers copying the text or marking the
 * message deleted in both copies by its msg_id. The stored listener must be detached in onDestroy.
 */
package in.welnoren.friendly.Chat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import in.welnoren.friendly.MainActivity;
import in.welnoren.friendly.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import model.ChatMessage;
import model.NotificationData;

import com.google.firebase.database.ValueEventListener;

import push.PushNotification;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {

    EditText messageInput;
    TextView sendButton;
    RecyclerView recyclerView;
    MessageAdapter adapter;
    ArrayList<ChatMessage> messages;
    FirebaseAuth auth;
    FirebaseDatabase database;
    /**
     * chatId points at the current user's copy of the conversation and reverseChatId at the other
     * participant's copy; both are set once in onCreate and reused by every read and write.
     */
    String chatId, reverseChatId, myUid, participantUid, profilePicUrl, userName, fcmToken;
    ConstraintLayout rootLayout;
    Context context;
    private RelativeLayout progressLayout;
    /**
     * The "0" default is replaced in onCreate by the fd_user_id extra, which is then sent to the
     * backend and put in notifications.
     */
    private String participantUserId = "0";
    // The live listener on this chat's messages, removed when the screen is destroyed
    private ValueEventListener messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Forces the light theme regardless of the device's night-mode setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        context = this;
        rootLayout = findViewById(R.id.chatRootLayout);
        progressLayout = findViewById(R.id.rlProgressBar);
        ImageView userProfilePic = findViewById(R.id.userProfilePic);
        TextView userNameTextView = findViewById(R.id.tvTitle);
        ImageView backBtnChat = findViewById(R.id.backBtnChat);

        backBtnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();

        userName = getIntent().getStringExtra("fd_name");
        userNameTextView.setText(userName);
        participantUid = getIntent().getStringExtra("fd_firebase_uid");
        profilePicUrl = getIntent().getStringExtra("fd_dp1");
        participantUserId = getIntent().getStringExtra("fd_user_id");
        fcmToken = getIntent().getStringExtra("fd_fcm_token");

        // The avatar is loaded, and made clickable, only when the URL is longer than four
        // characters; anything shorter is treated as having no picture.
        if (profilePicUrl.length() > 4) {
            Glide.with(context)
                    .load(profilePicUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(userProfilePic);
            userProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MainActivity with the participant's user id, the same target the name
                    // title uses below.
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("fd_participant_user_id", participantUserId);
                    startActivity(i);
                }
            });
        }
        userNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("fd_participant_user_id", participantUserId);
                startActivity(i);
            }
        });
        messages = new ArrayList<>();
        // The adapter calls back for each bound message, and bindLongClick attaches the long-press
        // menu to that message's text view.
        adapter = new MessageAdapter(this, messages, new MessageAdapter.MessageActionListener() {
            @Override
            public void onMessageAction(int position, String actionType, ImageView iconView, TextView messageText, LinearLayout messageLayout) {
                bindLongClick(position, actionType, iconView, messageText, messageLayout);
            }
        });
        sendButton = findViewById(R.id.btnSend);
        messageInput = findViewById(R.id.edtMessage);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, pinned above the input.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Each participant keeps a copy of the conversation under their own chat id.
        myUid = auth.getUid();
        // Concatenating uids in both orders gives the two keys, e.g. my uid "A" and theirs "B"
        // give chatId "AB" and reverseChatId "BA".
        chatId = myUid + participantUid;
        reverseChatId = participantUid + myUid;
        // The spinner stays up until the first onDataChange or onCancelled of the listener below
        // hides it.
        AppUtils.showProgress(progressLayout, this);

        // The listener is kept in a field so onDestroy can remove this exact instance from the
        // same path.
        messagesListener = database.getReference()
                .child("chats")
                .child(chatId)
                .child("messages")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        AppUtils.showSnackbar(sendButton, error.getMessage());
                        AppUtils.hideProgress(progressLayout, ChatActivity.this);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        AppUtils.hideProgress(progressLayout, ChatActivity.this);
                        // The list is rebuilt from scratch on every change, keeping only messages
                        // with is_deleted 0, so adapter positions are indices into messages and
                        // copyMessage and deleteMessageForBoth rely on that.
                        messages.clear();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            ChatMessage message = dataSnapshot.getValue(ChatMessage.class);
                            if (message.getIs_deleted() == 0) {
                                messages.add(message);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Input is locked while the only visible message was sent by the current
                        // user: after a first message the list has one entry from me, so the field
                        // shows a wait notice; once a reply arrives the size becomes two and the
                        // else branch unlocks it.
                        if (!messages.isEmpty() && messages.size() == 1 && messages.get(0).getSenderId().equalsIgnoreCase(FirebaseAuth.getInstance().getUid())) {
                            messageInput.setText("Please wait for their response.");
                            messageInput.setTextColor(getResources().getColor(R.color.DimGray));
                            messageInput.setEnabled(false);
                            sendButton.setEnabled(false);
                        } else {
                            // Only the lock text is cleared; a draft being typed stays
                            if (!messageInput.isEnabled()) {
                                messageInput.setText("");
                            }
                            messageInput.setEnabled(true);
                            sendButton.setEnabled(true);
                        }

                    }
                });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a message of only spaces is rejected like an empty one.
                String messageText = messageInput.getText().toString().trim();
                if (messageText.isEmpty()) {
                    Toast.makeText(ChatActivity.this, "Please enter a message", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The field is cleared before the write; if the read is cancelled, onCancelled
                // puts the text back.
                messageInput.setText("");
                // The timestamp is taken at click time, before the count read and the writes
                // complete.
                Date date = new Date();
                database.getReference()
                        .child("chats")
                        .child(chatId)
                        .child("messages")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError error) {
                                messageInput.setText(messageText);
                                AppUtils.showSnackbar(sendButton, error.getMessage());
                            }
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // The id is one more than the number of stored children, deleted
                                // ones included since they stay in the database: three existing
                                // children give msg_id 4, and an empty chat gives 1.
                                int msgId = 1;
                                if (snapshot.exists()) {
                                    msgId += (int) snapshot.getChildrenCount();
                                }

                                ChatMessage message = new ChatMessage(msgId, messageText, myUid, date.getTime(), 0);
                                // push() creates a new unique key, and the other participant's
                                // copy is written only after this write succeeds; on failure a
                                // generic error snackbar is shown and nothing else happens.
                                database.getReference()
                                        .child("chats")
                                        .child(chatId)
                                        .child("messages")
                                        .push()
                                        .setValue(message)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                if (!task.isSuccessful()) {
                                                    AppUtils.showSnackbar(sendButton, getResources().getString(R.string.somethingWentWrong));
                                                    return;
                                                }
                                                // The same message object, with the same msg_id,
                                                // goes into the reverse copy, which is what lets
                                                // deleteMessageForBoth find it in both places.
                                                database.getReference()
                                                        .child("chats")
                                                        .child(reverseChatId)
                                                        .child("messages")
                                                        .push()
                                                        .setValue(message)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(Task<Void> task) {
                                                                // The inner callback runs whether or not the second
                                                                // write succeeded; by then the live listener may
                                                                // already have added the new message to the list.
                                                                recyclerView.scrollToPosition(messages.size() - 1);
                                                                // A list of exactly one entry means this was the
                                                                // first visible message in the chat, so the contact
                                                                // is saved with the backend only then.
                                                                if (messages.size() == 1) {
                                                                    saveContact();
                                                                }
                                                                sendNotification(message);
                                                            }
                                                        });
                                            }
                                        });

                            }
                        });
            }
        });
    }

    /**
     * The position is captured when the row is bound, so the menu acts on whatever message sits at
     * that index of messages when it is chosen.
     */
    private void bindLongClick(int position, String actionType, ImageView iconView, TextView messageText, LinearLayout messageLayout) {

        messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                // The menu items are matched by their title strings in the click handler, so these
                // labels and the comparisons must stay identical.
                popupMenu.getMenu().add("Copy");
                popupMenu.getMenu().add("Delete for both");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals("Copy")) {
                            copyMessage(position);
                        } else if (item.getTitle().equals("Delete for both")) {
                            deleteMessageForBoth(position);
                        }else{
                            popupMenu.dismiss();
                        }
                        return true;
                    }
                });
                popupMenu.show();
                // Returning false leaves the long click unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Copies the text of the message at the given index as plain text, then confirms with a
     * snackbar and a short vibration.
     */
    void copyMessage(int position) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Message", messages.get(position).getMessage());
        clipboard.setPrimaryClip(clip);
        Snackbar.make(rootLayout, "Copied to clipboard", Snackbar.LENGTH_SHORT).show();
        AppUtils.vibrate(context, 50);
    }

    /**
     * Marks every child whose msg_id equals the selected message's id as deleted, first in the
     * current user's copy, then in the other copy; the live listener then drops them from the
     * list.
     */
    void deleteMessageForBoth(int position) {
        database.getReference().child("chats").child(chatId).child("messages").orderByChild("msg_id").equalTo(messages.get(position).getMsg_id()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                AppUtils.showSnackbar(sendButton, error.getMessage());
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    dataSnapshot.getRef().child("is_deleted").setValue(1);
                }
                // The reverse copy is queried only after the first query returns, and
                // messages.get(position) is read again here, against the list as it stands at that
                // moment.
                database.getReference().child("chats").child(reverseChatId).child("messages").orderByChild("msg_id").equalTo(messages.get(position).getMsg_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                        AppUtils.showSnackbar(sendButton, error.getMessage());
                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            dataSnapshot.getRef().child("is_deleted").setValue(1);
                            // When the deletion leaves no visible messages, input is unlocked so a
                            // new first message can be sent.
                            if (messages.isEmpty()) {
                                messageInput.setEnabled(true);
                                sendButton.setEnabled(true);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Posts the pair of users to the backend's save_contact endpoint and, once it answers, records
     * a notification for the participant in the notifications node; the spinner is hidden on both
     * the success and error paths.
     */
    void saveContact() {
        AppUtils.showProgress(progressLayout, this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/api/v1.0/save_contact.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The notification record is written only when the participant's uid is longer
                // than four characters.
                if (participantUid.length() > 4) {
                    // The title and body use the saved fd_name preference, falling back to
                    // "Someone" when it is absent.
                    NotificationData notification = new NotificationData("Looks like " + AppUtils.getStringPref(context, "fd_name", "Someone") + " is interested in you",
                            AppUtils.getStringPref(context, "fd_name", "Someone") + " added you to their contact list and sent you a message.",
                            "MainActivity",
                            participantUserId,
                            String.valueOf(AppUtils.getIntPref(getApplicationContext(), "fd_user_id", 0)),
                            "",
                            new Date().getTime(),
                            0,
                            FirebaseAuth.getInstance().getUid(),
                            participantUid
                    );
                    FirebaseDatabase.getInstance().getReference().child("notifications").push().setValue(notification).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
                }
                AppUtils.hideProgress(progressLayout, ChatActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, ChatActivity.this);
                // The error snackbar is shown only when the Volley error carries a message; the
                // spinner is hidden either way.
                if (error.getMessage() != null)
                    AppUtils.showErrorSnackbar(ChatActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fd_auth", "YOUR_AUTH_KEY");
                params.put("fd_owner_user_id", String.valueOf(participantUserId));
                params.put("fd_owner_fuid", participantUid);
                params.put("fd_contact_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                params.put("fd_contact_fuid", FirebaseAuth.getInstance().getUid());
                return params;
            }
        };
        // The request goes through the shared queue held by the ImageCache singleton.
        ImageCache.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Builds a push message addressed to the participant's FCM token, titled with the current
     * user's saved name and carrying the message text, plus the sender's ids, picture and token
     * from preferences, and sends it.
     */
    void sendNotification(ChatMessage message) {
        PushNotification notification = new PushNotification(fcmToken, AppUtils.getStringPref(context, "fd_name", "Someone"), message.getMessage(), context, this, String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)), myUid, "ChatActivity", null, AppUtils.getStringPref(context, "fd_name", "Someone"), AppUtils.getStringPref(context, "img1", ""), AppUtils.getStringPref(context, "fd_fcm_token", ""));
        notification.send();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.getReference().child("chats").child(chatId).child("messages").removeEventListener(messagesListener);
    }
}
