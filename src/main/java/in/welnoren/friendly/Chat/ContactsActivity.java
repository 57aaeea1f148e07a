/*
 * Shows the signed-in user's contacts and lets them open, clear or delete each one. onCreate
 * attaches an adapter that shares the contacts list by reference, and fetchContacts then fills
 * that list from a POST request. A tap on a row opens the chat screen. A long press opens an
 * options dialog that leads either to clearChatHistory or, through a confirmation dialog, to
 * deleteContact. clearChatHistory hands off to DeleteHistoryListener and then ChatClearedListener
 * in the realtime database, and deleteContact asks the server to remove the contact and then drops
 * the row. A progress overlay is shown before each call and hidden in its callbacks.
 */
package in.welnoren.friendly.Chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.matrimony.AppUtils;
import app.matrimony.ImageCache;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import in.welnoren.friendly.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;

import model.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ContactsAdapter contactsAdapter;
    /**
     * Backing list shared with ContactsAdapter. Rows are addressed by their index in it, so
     * removing an entry shifts the position of every later row.
     */
    ArrayList<Contact> contacts;

    private Context context;

    /**
     * Package-private so DeleteHistoryListener and ChatClearedListener can hide the overlay and
     * show their snackbar on this screen.
     */
    RelativeLayout progressLayout;
    RelativeLayout contactLayout;
    /**
     * Reused by clearChatHistory and by DeleteHistoryListener for its second read.
     */
    FirebaseDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // setDefaultNightMode is a process-wide default, so every AppCompat activity created
        // afterwards also uses the light theme, not just this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Kept so the anonymous listeners below can reach the activity without qualifying this.
        context = this;
        database = FirebaseDatabase.getInstance();

        progressLayout = findViewById(R.id.rlProgressBar);
        contactLayout = findViewById(R.id.rl_contact);

        ImageView backBtn = findViewById(R.id.backBtnChat);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        contacts = new ArrayList<>();

        // Set up RecyclerView
        recyclerView = findViewById(R.id.mainUserRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter calls this on every bind. Click handlers are reattached whenever a row is
        // reused, and each captures the position the row was bound at.
        contactsAdapter = new ContactsAdapter(this, contacts, new ContactsAdapter.ContactActionListener() {
            @Override
            public void onContactAction(int position, View rowView, TextView lastMessageView) {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The contact is looked up at the captured position when the row is
                        // tapped, not when it is bound.
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("fd_name", contacts.get(position).getFd_name());
                        intent.putExtra("fd_user_id", contacts.get(position).getFd_user_id());
                        intent.putExtra("fd_dp1", contacts.get(position).getFd_dp1());
                        intent.putExtra("fd_firebase_uid", contacts.get(position).getFd_firebase_uid());
                        context.startActivity(intent);
                    }
                });
                rowView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showContactOptions(position, lastMessageView);
                        // Returning true consumes the long press, so the tap handler does not also
                        // fire.
                        return true;
                    }
                });
            }
        });
        // The adapter must be attached before fetchContacts, because the response callback appends
        // to the shared list and notifies this adapter.
        recyclerView.setAdapter(contactsAdapter);
        fetchContacts();
        // Fetch the contacts
    }//oncreate...................................


    // Marks the chat messages of both sides as deleted
    private void clearChatHistory(int position, TextView lastMessageView) {
        AppUtils.showProgress(progressLayout, this);
        // Chat keys are the two Firebase uids joined in either order. With own uid "A1" and
        // contact uid "B2", chatId is "A1B2" and reverseChatId is "B2A1".
        String chatId = FirebaseAuth.getInstance().getUid() + contacts.get(position).fd_firebase_uid;
        String reverseChatId = contacts.get(position).fd_firebase_uid + FirebaseAuth.getInstance().getUid();
        // Reads the own-first messages once. DeleteHistoryListener flags them and then reads and
        // flags the reverse path through ChatClearedListener, which hides the progress shown
        // above.
        database.getReference()
                .child("chats")
                .child(chatId)
                .child("messages")
                .addListenerForSingleValueEvent(new DeleteHistoryListener(this, reverseChatId, lastMessageView));

    }


    /**
     * Asks the server to remove contact i from the owner's list, and removes row i locally on
     * success. The overlay is hidden on every outcome. Rows change only when the response carries
     * success 1; any other value, or JSON that fails to parse, leaves the list as it is.
     */
    private void deleteContact(int i) {
        AppUtils.showProgress(progressLayout, this);
        StringRequest req = new StringRequest(Request.Method.POST, "https://app.example/api/v1.0/delete_actions.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.hideProgress(progressLayout, ContactsActivity.this);
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getInt("success") == 1) {
                        AppUtils.showSnackbar(contactLayout, res.getString("message"));
                        // Uses the index captured when the options dialog opened.
                        // notifyDataSetChanged rebinds all rows, so the reattached click handlers
                        // pick up the shifted positions.
                        contacts.remove(i);
                        contactsAdapter.notifyDataSetChanged();
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, ContactsActivity.this);
                AppUtils.showErrorSnackbar(ContactsActivity.this, error);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("fd_auth", "YOUR_FD_AUTH");
                param.put("action", "delete_this_contact");
                // The owner id is stored as an int preference and sent as a string. "0" is sent
                // when none is stored.
                param.put("fd_owner_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                // Reads the contact at index i from the list as it stands when Volley asks for the
                // request body.
                param.put("fd_contact_user_id", contacts.get(i).getFd_user_id());
                return param;
            }
        };

        // Sent through the request queue that ImageCache exposes.
        ImageCache.getInstance(this).addToRequestQueue(req);
    }

    /**
     * Opens a dialog titled with the contact's name, whose items come from the contact_delete
     * string array. A tap on an item routes by its text to clearing the chat or to the delete
     * confirmation.
     */
    private void showContactOptions(int i, TextView lastMessageView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_alertdialog_list,
                null);
        // The title is built in code: bold 20sp text, centred on the dark primary colour, with a
        // 20px top margin and 30px top and 10px bottom padding.
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources()
                .getColor(R.color.mainBg));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        textView.setPadding(0, 30, 0, 10);

        textView.setLayoutParams(layoutParams);
        textView.setText(contacts.get(i)
                .getFd_name());

        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(context.getResources()
                .getColor(R.color.dark_primary_color));


        builder.setCustomTitle(textView);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final ListView listView = dialogView.findViewById(R.id.lv);

        //creating ArrayAdapter to add elements to the listview
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.item_single, getResources().getStringArray(R.array.contact_delete));
        //setting adapter to listview
        listView.setAdapter(arrayAdapter);

        //implementing setOnItemClickListener on listview
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, final int position, long id) {
                final List<String> list = Arrays.asList(getResources().getStringArray(R.array.contact_delete));
                // Dispatch compares the displayed text with the literal labels. The array's
                // entries must read exactly "Delete Chat History" and "Delete Contact" for either
                // action to run, and any other item only closes the dialog.
                if (list.contains(listView.getItemAtPosition(position).toString())) {

                    if (listView.getItemAtPosition(position).toString().equals("Delete Chat History")) {
                        clearChatHistory(i, lastMessageView);
                    } else if (listView.getItemAtPosition(position).toString().equals("Delete Contact")) {
                        confirmDeleteContact(i);
                    }

                }
                // Dismissed after every tap, so when "Delete Contact" is chosen the confirmation
                // dialog takes this one's place.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Asks for confirmation before calling deleteContact. setCancelable(false) blocks the back key
     * and outside taps, so the dialog closes only through its two buttons.
     */
    private void confirmDeleteContact(int i) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        TextView alertMessage = dialogView.findViewById(R.id.tvAlertMessage);
        TextView tvAlertHead = dialogView.findViewById(R.id.tvAlertHead);
        tvAlertHead.setText("Delete");
        alertMessage.setText("Are you sure you want to delete this contact ? This will also delete you from " + contacts.get(i)
                .getFd_name() + "'s contact list.");

        dialogView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is only queued here. Its progress overlay and result appear after
                // this dialog is gone.
                deleteContact(i);
                dialog.dismiss();

            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Loads the user's contacts with a POST, appends one Contact per element of the response's
     * data array, then refreshes the adapter once. The data field holds the array as a JSON
     * string, hence getString followed by new JSONArray.
     */
    private void fetchContacts() {
        AppUtils.showProgress(progressLayout, this);
        StringRequest req = new StringRequest(Request.Method.POST, "https://app.example/api/v1.0/get_contacts.php", new Response.Listener<String>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the overlay goes away even when parsing fails.
                AppUtils.hideProgress(progressLayout, ContactsActivity.this);
                try {
                    JSONObject res = new JSONObject(response);

                    if (res.getInt("success") == 1) {
                        JSONArray contactsArray = new JSONArray(res.getString("data"));
                        for (int index = 0; index < contactsArray.length(); index++) {


                            // Each element is parsed again from its string form to get a
                            // JSONObject.
                            JSONObject contactJson = new JSONObject(contactsArray.get(index).toString());      //converting it to  json object
                            // profilePicUrl starts empty, so a contact whose four pictures are all
                            // five characters or shorter gets an empty picture.
                            String userId, firebaseUid, name, email, dp1, dp4, dp2, dp3, joinDate, profilePicUrl = "";
                            // getString throws JSONException for a missing key. The catch sits
                            // outside the loop, so one bad contact stops parsing of the remaining
                            // contacts, and the adapter refresh below is skipped.
                            userId = contactJson.getString("fd_user_id");
                            firebaseUid = contactJson.getString("fd_firebase_uid");
                            name = contactJson.getString("fd_name");

                            email = contactJson.getString("fd_email");
                            dp1 = contactJson.getString("fd_dp1");
                            dp2 = contactJson.getString("fd_dp2");
                            dp3 = contactJson.getString("fd_dp3");
                            // The test is strictly greater than 5. With a 5-character dp1 and dp2
                            // "pics/a.jpg", dp2 is chosen.
                            dp4 = contactJson.getString("fd_dp4");
                            // the first picture long enough to be a path becomes the profile picture
                            if (dp1.length() > 5) {
                                profilePicUrl = dp1;
                            } else if (dp2.length() > 5) {
                                profilePicUrl = dp2;
                            } else if (dp3.length() > 5) {
                                profilePicUrl = dp3;
                            } else if (dp4.length() > 5) {
                                profilePicUrl = dp4;
                            }


                            joinDate = contactJson.getString("fd_acct_created_at");

                            Contact contact = new Contact(userId, firebaseUid, name, email, profilePicUrl, joinDate);
                            contacts.add(contact);
                        }
                        // One refresh for the whole batch rather than one per row.
                        contactsAdapter.notifyDataSetChanged();

                    } else {
                        // Any success value other than 1 shows the server's message and leaves the
                        // list unchanged.
                        AppUtils.showSnackbar(recyclerView, res.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.hideProgress(progressLayout, ContactsActivity.this);
                AppUtils.showErrorSnackbar(ContactsActivity.this, error);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("fd_auth", "YOUR_FD_AUTH");
                // Identifies the user by the stored int preference, or 0 when it is unset.
                param.put("fd_user_id", String.valueOf(AppUtils.getIntPref(context, "fd_user_id", 0)));
                return param;
            }
        };

        ImageCache.getInstance(this).addToRequestQueue(req);

    }
}//main.....
