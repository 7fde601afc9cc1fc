package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the leave AddNewLeave and UpdateStatus posts, mapped by Gson: Status 1 means success,
 * vcMsg is the server's message.
 */
public class StatusResponse {

    @SerializedName("Status")
    private int status;
    @SerializedName("vcMsg")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
