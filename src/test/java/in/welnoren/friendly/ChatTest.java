/*
 * Drives the chat, contacts and notifications screens end to end. Each test registers users
 * through registration.php, makes one of them the current user with as(), then starts activities
 * with Robolectric and checks both the screen, through texts(), which joins every visible
 * non-editable TextView's text with '|', and the database, through read(). A chat is stored twice,
 * under chats/ plus the two uids joined in each order, and deleting marks entries is_deleted=1
 * instead of removing them. Pushes are checked through backend.pushes(); the last test calls
 * PushNotificationService directly.
 */
package in.welnoren.friendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.matrimony.AppUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import in.welnoren.friendly.Chat.ChatActivity;
import in.welnoren.friendly.Chat.ContactsActivity;
import in.welnoren.friendly.Chat.ContactsAdapter;
import in.welnoren.friendly.firebase.PushNotificationService;
import in.welnoren.friendly.notifications.NotificationsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.NotificationData;
import model.ChatMessage;
import model.Contact;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Contacts, chat, notifications and the push service. */
public class ChatTest extends AppTest {

    @Test
    public void chatSendsCopiesAndDeletesForBoth() throws Exception {
        // user() returns the id from the registration reply, so the tests pass ids around instead
        // of assuming their values.
        int a = user("900", "uidAsha", "Asha", "tokAsha"), b = user("901", "uidBala", "Bala", "tokBala");
        as(a, "uidAsha", "Asha");
        ChatActivity chatA = chat("uidBala", "Bala", b, "tokBala").get();
        EditText input = chatA.findViewById(R.id.edtMessage);
        input.setText("  ");
        chatA.findViewById(R.id.btnSend).performClick();
        // A message of only spaces is refused with a toast, and no push follows it.
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        input.setText("Hello");
        chatA.findViewById(R.id.btnSend).performClick();
        // Sending is asynchronous: the test waits until the push has reached the backend and a
        // notification entry exists before checking either.
        waitFor(() -> backend.pushes().size() == 1 && read("notifications") != null);
        assertTrue(texts(chatA).contains("Hello"));
        // Both copies get the message: the key is the sender's uid followed by the receiver's, and
        // also the reverse.
        for (String copy : new String[]{"uidAshauidBala", "uidBalauidAsha"}) {
            assertTrue(String.valueOf(read("chats/" + copy + "/messages")).contains("message=Hello"));
        }
        // the first message locks the input until the other side answers
        assertFalse(input.isEnabled());
        assertEquals("Please wait for their response.", input.getText().toString());
        JSONObject push = backend.pushes().get(0);
        // The push goes to the receiver's token and carries the sender's uid and token in its
        // data, the same extras a chat screen is opened with.
        assertEquals("tokBala", push.getString("to"));
        assertEquals("Asha", push.getString("title"));
        assertEquals("Hello", push.getString("body"));
        assertEquals("ChatActivity", push.getJSONObject("data").getString("target_activity"));
        assertEquals("uidAsha", push.getJSONObject("data").getString("fd_firebase_uid"));
        assertEquals("tokAsha", push.getJSONObject("data").getString("fd_fcm_token"));
        // the receiver got the sender as a contact, and a notification
        assertEquals("Asha", post("get_contacts.php", "fd_user_id", "" + b).getJSONArray("data")
                .getJSONObject(0).getString("fd_name"));
        assertTrue(String.valueOf(read("notifications")).contains("receiver_fuid=uidBala"));

        // A long press opens a PopupMenu; pick() finds the item by its title and calls the menu's
        // click listener directly.
        find(chatA, "Hello").performLongClick();
        pick("Copy");
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also vibrates for 50 ms, read back from the shadow Vibrator.
        assertEquals(50, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Switching the signed-in user doesn't close the first chat screen; it keeps listening,
        // which is how the later deletion from the other side reaches it.
        as(b, "uidBala", "Bala");
        ActivityController<ChatActivity> closing = chat("uidAsha", "Asha", a, "tokAsha");
        ChatActivity chatB = closing.get();
        waitFor(() -> texts(chatB).contains("Hello"));
        // The lock applies only to the side that wrote first, so the receiver can still answer.
        assertTrue(((EditText) chatB.findViewById(R.id.edtMessage)).isEnabled());
        find(chatB, "Hello").performLongClick();
        pick("Delete for both");
        waitFor(() -> !texts(chatA).contains("Hello") && !texts(chatB).contains("Hello"));
        // Deleting the only message lifts the sender's lock again.
        assertTrue(input.isEnabled());
        // Deletion flags the entry instead of removing it, so the copy still holds the text with
        // is_deleted=1.
        assertTrue(String.valueOf(read("chats/uidAshauidBala/messages")).contains("is_deleted=1"));

        // Bala's draft stays when Asha writes; once the chat is closed it no longer updates
        EditText draft = chatB.findViewById(R.id.edtMessage);
        draft.setText("See you");
        // Writes straight into the uidBalauidAsha copy, as the other side would, without touching
        // the input field.
        say("uidBalauidAsha", "Free today?");
        waitFor(() -> texts(chatB).contains("Free today?"));
        assertEquals("See you", draft.getText().toString());
        closing.destroy();
        say("uidBalauidAsha", "Bye");
        // A condition that is already true just idles the main looper once, letting any pending
        // callbacks run before the check.
        waitFor(() -> true);
        assertFalse(texts(chatB).contains("Bye"));
    }

    /**
     * Adds a message to one copy only, bypassing the send button, so no push or notification is
     * made and the sender is always uidAsha.
     */
    private static void say(String copy, String text) {
        FirebaseDatabase.getInstance().getReference().child("chats").child(copy).child("messages").push()
                .setValue(new ChatMessage(9, text, "uidAsha", 9L, 0));
    }

    @Test
    public void contactsOpenChatDeleteHistoryAndContact() throws Exception {
        int a = user("900", "uidAsha", "Asha", "tokAsha"), b = user("901", "uidBala", "Bala", "tokBala");
        int c = user("902", "uidChitra", "Chitra", "tokChitra");
        // Contacts are one-way rows: the first user lists the second and third, while the second
        // lists only the first.
        post("save_contact.php", "fd_owner_user_id", "" + a, "fd_contact_user_id", "" + b);
        post("save_contact.php", "fd_owner_user_id", "" + a, "fd_contact_user_id", "" + c);
        post("save_contact.php", "fd_owner_user_id", "" + b, "fd_contact_user_id", "" + a);
        // The same message is seeded into both copies so either side's chat screen and contact
        // preview can show it.
        for (String copy : new String[]{"uidAshauidBala", "uidBalauidAsha"}) {
            FirebaseDatabase.getInstance().getReference().child("chats").child(copy).child("messages").push()
                    .setValue(new ChatMessage(1, "Hi Asha", "uidBala", 1L, 0));
        }
        as(a, "uidAsha", "Asha");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // The joined text proves placement: the last message follows directly after the contact's
        // name, and the next contact's row follows after that.
        waitFor(() -> texts(contacts).contains("Bala|Hi Asha|Chitra"));

        // A row rebound to another contact shows that contact's chat only
        ArrayList<Contact> two = new ArrayList<>(List.of(new Contact("" + b, "uidBala", "Bala", "", "", ""),
                new Contact("" + c, "uidChitra", "Chitra", "", "", "")));
        RecyclerView.Adapter rows = new ContactsAdapter(contacts, two, (i, v, t) -> { });
        RecyclerView.ViewHolder h = rows.onCreateViewHolder(contacts.findViewById(R.id.mainUserRecyclerView), 0);
        TextView last = h.itemView.findViewById(R.id.tv_last_msg);
        rows.onBindViewHolder(h, 0);
        waitFor(() -> last.getText().toString().equals("Hi Asha"));
        // The same holder is rebound to the third contact, then a message is written to the second
        // contact's chat: if the first binding's listener were still attached, the preview would
        // change to the new text.
        rows.onBindViewHolder(h, 1);
        say("uidBalauidAsha", "Still there?");
        waitFor(() -> true);
        // This text is what a row shows for a contact without messages.
        assertEquals("Touch here to start messaging", last.getText().toString());

        row(contacts, 0).performClick();
        // The chat is opened with every id as a String extra, the numeric user id included.
        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals("uidBala", open.getStringExtra("fd_firebase_uid"));
        assertEquals("" + b, open.getStringExtra("fd_user_id"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitFor(() -> texts(chat).contains("Hi Asha"));

        row(contacts, 0).performLongClick();
        choose("Delete Chat History");
        // Clearing history updates both the contact preview and the chat screen already open,
        // through the flag set on both copies.
        waitFor(() -> texts(contacts).contains("Touch here to start messaging") && !texts(chat).contains("Hi Asha"));
        assertTrue(texts(contacts).contains("Chat history deleted for both"));
        for (String copy : new String[]{"uidAshauidBala", "uidBalauidAsha"}) {
            assertTrue(String.valueOf(read("chats/" + copy + "/messages")).contains("is_deleted=1"));
        }

        row(contacts, 0).performLongClick();
        choose("Delete Contact");
        // Deleting a contact needs the confirmation dialog's okay button.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_okay).performClick();
        waitFor(() -> !texts(contacts).contains("Bala"));
        assertTrue(texts(contacts).contains("Chitra") && texts(contacts).contains("Contact deleted"));
        // After the deletion the backend keeps only one contact for the first user.
        assertEquals(1, post("get_contacts.php", "fd_user_id", "" + a).getJSONArray("data").length());
        // the contact is gone from both lists
        as(b, "uidBala", "Bala");
        ContactsActivity other = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        waitFor(() -> texts(other).contains("No contacts yet"));
    }

    @Test
    public void notificationsListRefreshAndDeleteAll() throws Exception {
        // the entries MainActivity writes when A sends a request to B and B accepts it
        note(new NotificationData("New request", "Asha sent you a request.", "MainActivity", "2", "1", "", 1L, 0, "uidAsha", "uidBala"));
        note(new NotificationData("Request accepted", "Bala accepted your request", "MainActivity", "1", "2", "",
                System.currentTimeMillis(), 0, "uidBala", "uidAsha"));
        // Signed in with uidAsha, so only the entry whose receiver_fuid is uidAsha is listed.
        as(1, "uidAsha", "Asha");
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsActivity activity = screen.get();
        waitFor(() -> texts(activity).contains("Request accepted|Bala accepted your request"));
        assertFalse(texts(activity).contains("New request"));
        // The accepted entry's timestamp is the current time, so its age reads in seconds.
        assertTrue(texts(activity).contains("Seconds Ago"));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeNotification);
        swipe.pull();
        waitFor(() -> !swipe.isRefreshing());
        // After a pull-to-refresh the entry appears once: the reload replaces the list instead of
        // adding to it.
        assertEquals(1, texts(activity).split("Request accepted", -1).length - 1);

        // userProfilePic acts as delete-all on this screen and asks for confirmation first.
        activity.findViewById(R.id.userProfilePic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_okay).performClick();
        waitFor(() -> !texts(activity).contains("Request accepted"));
        String all = String.valueOf(read("notifications"));
        // Only the current user's entries get is_deleted=1; the entry for the other user stays at
        // 0, so both values remain.
        assertTrue(all.contains("is_deleted=0") && all.contains("is_deleted=1"));
        activity.findViewById(R.id.userProfilePic).performClick();
        // With nothing left to show, pressing again only shows a message.
        assertTrue(texts(activity).contains("Nothing found to delete !"));

        // Closed after a refresh, the screen no longer follows the notifications
        screen.destroy();
        note(new NotificationData("Late", "Late", "MainActivity", "1", "2", "", 2L, 0, "uidBala", "uidAsha"));
        waitFor(() -> true);
        // An entry written after destroy() never reaches the screen, so the screen stopped
        // listening when it closed.
        assertFalse(texts(activity).contains("Late"));
    }

    @Test
    public void pushServicePostsTheMessage() {
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        // Two messages give one notification holding the second one's title and text, so each new
        // message replaces the one shown; tapping it opens NotificationsActivity.
        service.onMessageReceived(new RemoteMessage("Asha", "Hi", Map.of()));
        service.onMessageReceived(new RemoteMessage("Bala", "Hello", Map.of()));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bala", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private int user(String phone, String uid, String name, String token) throws Exception {
        // Registers a user with phone, uid, name and token in one request and returns the id the
        // backend assigned.
        return post("registration.php", "fd_reg_part", "phone_data", "fd_mobile_no", phone,
                "fd_firebase_uid", uid, "fd_name", name, "fd_fcm_token", token).getInt("fd_user_id");
    }

    private void as(int id, String uid, String name) {
        // Sets the signed-in uid and the id, name and token prefs the screens read; the token
        // follows the "tok" plus name pattern that user() is given in these tests.
        FirebaseAuth.signInAs(uid);
        AppUtils.setIntPref(context, "fd_user_id", id);
        AppUtils.setStringPref(context, "fd_name", name);
        AppUtils.setStringPref(context, "fd_fcm_token", "tok" + name);
    }

    // Started as MainActivity's chat button starts it
    private ActivityController<ChatActivity> chat(String uid, String name, int id, String token) {
        // Every extra is a String, the user id included, and the picture URL is empty.
        Intent i = new Intent(context, ChatActivity.class).putExtra("fd_user_id", "" + id).putExtra("fd_name", name)
                .putExtra("fd_dp1", "").putExtra("fd_firebase_uid", uid).putExtra("fd_fcm_token", token);
        return Robolectric.buildActivity(ChatActivity.class, i).setup();
    }

    private static void note(NotificationData m) {
        // push() makes a fresh key each time, so every call adds an entry instead of overwriting
        // one.
        FirebaseDatabase.getInstance().getReference().child("notifications").push().setValue(m);
    }

    private static Object read(String path) {
        // A one-element array lets the anonymous listener hand its value out.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                out[0] = s.getValue();
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        // Idling the main looper makes the single-value callback run before returning; if it
        // doesn't run, the result stays null.
        shadowOf(Looper.getMainLooper()).idle();
        // Tests match on String.valueOf of this value, so a map prints as key=value pairs, for
        // example is_deleted=1.
        return out[0];
    }

    private static void pick(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Every item with a matching title is clicked; a missing title clicks nothing and shows up
        // only in later assertions.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    private static void choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.lv);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(item)) {
                // The click passes no view and uses the position as the id.
                list.performItemClick(null, i, i);
            }
        }
    }

    private static View row(android.app.Activity activity, int i) {
        // Rows are the children of the first child inside the view with that id.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mainUserRecyclerView)).getChildAt(0);
        return list.getChildAt(i);
    }

    private static String texts(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        // Only the TextView's own visibility is checked, so text inside a hidden parent is still
        // collected; EditTexts are skipped so drafts don't count.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && !(v instanceof EditText)) {
            sb.append(((TextView) v).getText()).append('|');
        }
        // Depth-first, with each parent before its children, which fixes the order of the
        // '|'-joined text.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }

    private static TextView find(android.app.Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Unlike texts(), this matches EditTexts and hidden views too, and it returns the first
        // hit in depth-first order or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
