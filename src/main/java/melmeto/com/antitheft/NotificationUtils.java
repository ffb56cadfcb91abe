package melmeto.com.antitheft;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * Creates the app's single notification channel and a tap intent that opens MainActivity in a
 * fresh task.
 */
public class NotificationUtils extends ContextWrapper
{
    PendingIntent pendingIntent;

    public static final String ANDROID_CHANNEL_ID = "melmeto.com.antitheft.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "Anti Theft Pro";

    private NotificationManager mManager;

    public NotificationUtils(Context context){
        super(context);
        createChannels();
    }

    public void createChannels()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with the same ID is harmless, so every construction can
            // call this.
            NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                    ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.enableLights(false);
            // The channel is silent with no lights or vibration, since it only backs the
            // foreground service notice.
            androidChannel.setSound(null, null);
            androidChannel.setLightColor(Color.BLUE);
            androidChannel.enableVibration(false);
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager().createNotificationChannel(androidChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK replaces any existing task stack with a new
        // MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        this.pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
    }

    /**
     * Channel-based Builder requires API 26, so callers check the SDK version first.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification getAndroidChannelNotification(String title, String body) {
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    private NotificationManager getManager()
    {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }
}
