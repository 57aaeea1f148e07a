/*
 * Holds one chat message's five values. They are set once through the full constructor, or left at
 * their defaults by the empty one, and each has a getter but no setter.
 */
package model;

/**
 * One chat message as stored under chats/<chat id>/messages. Field names are the database keys.
 */
public class ChatMessage {
    private int msg_id;
    private String message;
    private String senderId;
    private long timestamp;
    private int is_deleted;

    /**
     * Leaves the numbers at 0 and the strings null until something fills the fields.
     */
    public ChatMessage() {
    }

    public ChatMessage(int msg_id, String message, String senderId, long timestamp, int is_deleted) {
        this.msg_id = msg_id;
        this.message = message;
        this.senderId = senderId;
        this.timestamp = timestamp;
        this.is_deleted = is_deleted;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public String getMessage() {
        return message;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIs_deleted() {
        return is_deleted;
    }
}
