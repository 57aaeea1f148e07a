/*
 * Checks how the welcome screen routes a tapped notification: launch builds its intent from a
 * target_activity and extra pairs, and the test checks which activity is started, which extras and
 * list mode carry over, and that an unknown target opens notifications.
 */
package in.welnoren.friendly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.matrimony.AppUtils;
import in.welnoren.friendly.Chat.ChatActivity;
import in.welnoren.friendly.Chat.ContactsActivity;
import in.welnoren.friendly.notifications.NotificationsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationLaunchTest extends AppTest {

    /** Launches the welcome screen as a tapped notification does; returns the screen it starts. */
    private Intent launch(String target, String... extras) {
        Intent i = new Intent(context, WelcomeActivity.class).putExtra("target_activity", target);
        // Extras come as key, value pairs; an odd count would read past the end of the array.
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return shadowOf(Robolectric.buildActivity(WelcomeActivity.class, i).setup().get()).getNextStartedActivity();
    }

    @Test
    public void notificationLaunchOpensItsTargetWithItsExtras() {
        String[] chatExtras = {"fd_name", "Asha", "fd_firebase_uid", "uid-2", "fd_dp1", "http://pic/2.jpg",
                "fd_user_id", "2", "fd_fcm_token", "tok-2"};
        Intent chat = launch("ChatActivity", chatExtras);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        for (int k = 0; k < chatExtras.length; k += 2) {
            assertEquals(chatExtras[k + 1], chat.getStringExtra(chatExtras[k]));
        }

        Intent main = launch("MainActivity", "fd_participant_user_id", "2");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2", main.getStringExtra("fd_participant_user_id"));
        // A main-screen launch also sets list mode 3, which shows only the named participant.
        assertEquals(3, AppUtils.profileListMode);

        assertEquals(ContactsActivity.class.getName(), launch("ContactsActivity").getComponent().getClassName());
        assertEquals(NotificationsActivity.class.getName(), launch("Other").getComponent().getClassName());
    }
}
