package cn.jpush.android.api;

/**
 * Stand-in for the JPush client's custom (in-app) message; absent values are empty strings.
 */
public class CustomMessage {
    public String messageId = "";
    public String message = "";
    public String extra = "";

    @Override
    public String toString() {
        return "CustomMessage{messageId=" + messageId + ", message=" + message + ", extra=" + extra + "}";
    }
}
