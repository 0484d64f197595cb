/*
 * Posts and cancels one reminder notification whose tap opens the activity class last given to
 * bind; until bind has run, showNotice does nothing. The class is held in a static field, so
 * binding another screen replaces the target for every caller, and the singleton instance has no
 * state of its own. showNotice and clearNotice share one fixed id, so a new notice replaces the
 * one showing and clearNotice removes it.
 */
package com.melletro.muter.abi;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melletro.muter.NotificationConstants;
import com.melletro.muter.R;

/** The "tickets waiting" notification: it opens the bound purchase screen; a pay clears it. */
public class TicketNotifier {
    private static final TicketNotifier INSTANCE = new TicketNotifier();
    /**
     * Serves as both the notification id and the PendingIntent request code; clearNotice cancels
     * by it.
     */
    private static final int ID = 1000;
    /**
     * Only the activity's class is kept, not the activity itself.
     */
    private static Class<? extends Activity> target;

    public static TicketNotifier getInstance() {
        return INSTANCE;
    }

    /** The screen the notification opens. */
    public static void bind(Activity activity) {
        target = activity.getClass();
    }

    /** Shows the notification; index counts the reminders (the screen gets it back as "index"). */
    public void showNotice(Context context, int index) {
        if (target == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26 and later need a channel; the builder below posts to the same "pay" id.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("pay", context.getString(R.string.ticket),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The screen receives index + 1, so a call with index 0 hands it 1.
        Intent intent = new Intent(context, target).putExtra("notification", NotificationConstants.PAY_NOTIFICATION)
                .putExtra("index", index + 1);
        android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new android.app.Notification.Builder(context, "pay") : new android.app.Notification.Builder(context);
        // Auto-cancel removes the notice once it is tapped.
        manager.notify(ID, builder.setSmallIcon(R.drawable.jg4).setContentTitle(context.getString(R.string.ticket_notice))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, ID, intent, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public void clearNotice(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);
    }
}
