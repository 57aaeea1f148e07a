package app.matrimony;

import b8.c_2;

/**
 * Reply from the upload call: a success flag and a message.
 */
public class ApiResponse {

    @c_2("success")
    boolean success;
    @c_2("message")
    String message;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
