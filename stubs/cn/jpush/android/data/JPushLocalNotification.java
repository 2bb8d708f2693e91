package cn.jpush.android.data;

import java.util.Calendar;

/**
 * Stand-in for the JPush client's local notification: shown under its notificationId at its
 * broadcast time (month 1 to 12).
 */
public class JPushLocalNotification {
    /**
     * Never read here, so it does not pick the notification style, as the real client's builder id
     * does.
     */
    long builderId;
    long notificationId;
    String title;
    String content;
    String extras;
    long broadcastTime = System.currentTimeMillis();

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setBroadcastTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar time = Calendar.getInstance();
        time.set(year, month - 1, day, hour, minute, second);
        broadcastTime = time.getTimeInMillis();
    }

    public long getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtras() {
        return extras;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }
}
