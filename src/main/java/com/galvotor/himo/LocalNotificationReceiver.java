/*
 * Turns an alarm broadcast carrying "notification_id" and "message" extras into a notification
 * titled with the app name. Tapping it opens Himo and dismisses the notification.
 */
package com.galvotor.himo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 로컬 알림 알람이 울리면 알림을 표시한다. 알림을 누르면 게임이 열린다.
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The id defaults to 0 and serves as both the PendingIntent request code and the
        // notification id. So each id gets its own tap intent, posting the same id replaces the
        // earlier notification, and FLAG_UPDATE_CURRENT gives that intent the new extras.
        int id = intent.getIntExtra("notification_id", 0);
        Intent game = new Intent(context, Himo.class);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP returns to
        // an existing Himo rather than stacking another.
        game.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(PendingIntent.getActivity(context, id, game, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
