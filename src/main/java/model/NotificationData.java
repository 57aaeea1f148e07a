/*
 * Holds one notification as plain values: the full constructor sets every field from its
 * parameters, six getters read back title, message, timestamp, deletion flag and both fuids, and
 * the empty constructor leaves strings null and numbers 0.
 */
package model;

/**
 * One in-app notification as stored under "notifications". Field names are the database keys;
 * the list is queried by receiver_fuid or sender_fuid, and is_deleted = 1 hides an entry.
 */
public class NotificationData {
    private String title;
    private String message;
    private String target_activity;
    private String receiver_id;
    private String sender_id;
    private String image;
    /**
     * Milliseconds in the shown callers: ChatTest passes System.currentTimeMillis() and expects
     * its list to show a "Seconds Ago" label for that entry.
     */
    private long timestamp;
    private int is_deleted;
    private String sender_fuid;
    public String receiver_fuid;

    public NotificationData() {
    }

    /**
     * Parameter order differs between the pairs: receiver_id comes before sender_id, but
     * sender_fuid comes before receiver_fuid, as in ChatTest's entries sent from uidAsha to
     * uidBala.
     */
    public NotificationData(String title, String message, String target_activity, String receiver_id, String sender_id,
                        String image, long timestamp, int is_deleted, String sender_fuid, String receiver_fuid) {
        this.title = title;
        this.message = message;
        this.target_activity = target_activity;
        this.receiver_id = receiver_id;
        this.sender_id = sender_id;
        this.image = image;
        this.timestamp = timestamp;
        this.is_deleted = is_deleted;
        this.sender_fuid = sender_fuid;
        this.receiver_fuid = receiver_fuid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public String getSender_fuid() {
        return sender_fuid;
    }

    public String getReceiver_fuid() {
        return receiver_fuid;
    }
}
