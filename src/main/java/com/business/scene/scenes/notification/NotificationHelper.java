/*
 * Parses a scene config string and takes the first entry of its "configs" array. If that entry is
 * switched on, it posts one notification with the app's icon, the entry's title and content, and,
 * when a url is given, a tap that opens it. Every post uses the same id, so a new one replaces the
 * last. Malformed JSON, or a missing or empty "configs", is logged and nothing is posted.
 */
package com.business.scene.scenes.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.business.scene.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the notification that the first entry of a notification scene's config describes.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 0x5CE;

    /**
     * The entry's keys: switch (1 on), title, content, and url, the page a tap opens.
     */
    public static void handleConfig(Context context, String config) {
        try {
            // getJSONArray and getJSONObject throw on a missing key or an empty array, which sends
            // control to the catch.
            JSONObject entry = new JSONObject(config).getJSONArray("configs").getJSONObject(0);
            // Anything but 1, including a missing switch, posts nothing.
            if (entry.optInt("switch", 0) != 1) {
                return;
            }
            // setAutoCancel removes the notification when it is tapped; a missing title or content
            // becomes empty text.
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(entry.optString("title"))
                    .setContentText(entry.optString("content"))
                    .setAutoCancel(true);
            String url = entry.optString("url");
            if (!TextUtils.isEmpty(url)) {
                // Opens the url in whichever app handles ACTION_VIEW for it, in a new task.
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT makes a later post reuse the same
                // PendingIntent with the new url; FLAG_IMMUTABLE stops others from filling in the
                // intent.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        } catch (JSONException e) {
            Logger.warn("notification config: " + e);
        }
    }
}
