/*
 * Holds one contact's six values as strings, all set through the single constructor. Getters
 * expose the user id, the Firebase uid, the name and the picture.
 */
package model;

/**
 * One saved contact from get_contacts.php. fd_dp1 holds the first usable picture.
 */
public class Contact {
    /**
     * Kept as a string here, while the signup screens store fd_user_id as an int preference.
     */
    private String fd_user_id;
    public String fd_firebase_uid;
    private String fd_name;
    private String fd_email;
    private String fd_dp1;
    private String fd_acct_created_at;

    public Contact(String fd_user_id, String fd_firebase_uid, String fd_name, String fd_email, String fd_dp1, String fd_acct_created_at) {
        this.fd_user_id = fd_user_id;
        this.fd_firebase_uid = fd_firebase_uid;
        this.fd_name = fd_name;
        this.fd_email = fd_email;
        this.fd_dp1 = fd_dp1;
        this.fd_acct_created_at = fd_acct_created_at;
    }

    public String getFd_user_id() {
        return fd_user_id;
    }

    public String getFd_firebase_uid() {
        return fd_firebase_uid;
    }

    public String getFd_name() {
        return fd_name;
    }

    public String getFd_dp1() {
        return fd_dp1;
    }
}
