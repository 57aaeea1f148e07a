// Stands in for Firebase Cloud Messaging's FirebaseMessaging: this install's token (one random
// token per process) and the topics it subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = (UUID.randomUUID() + ":" + UUID.randomUUID()).replace("-", "");
    private static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    /** Subscribes to a topic. */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** For tests: the topics subscribed to so far. */
    public static Set<String> topics() {
        return topics;
    }
}
