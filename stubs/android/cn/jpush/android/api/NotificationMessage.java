// Small stand-in for the outside JPush SDK (cn.jpush.android, not served by any registry),
// written from the app's callers.
package cn.jpush.android.api;

/** One notification as the push service reports it. */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    /** The notification's extra fields as JSON text, e.g. {"url":"..."}. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationTitle=" + notificationTitle
                + ", notificationContent=" + notificationContent
                + ", notificationExtras=" + notificationExtras + "}";
    }
}
