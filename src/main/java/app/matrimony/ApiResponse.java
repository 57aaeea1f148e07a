/*
 * Gson-mapped server reply holding the "success" flag and "message" text, read through two
 * getters.
 */
package app.matrimony;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("success")
    boolean success;
    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
