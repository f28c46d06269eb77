/*
 * Keeps the process alive as a foreground service that loops a silent clip. onCreate posts the
 * ongoing notification and prepares the player, onStartCommand starts playback, and onDestroy
 * stops and releases the player.
 */
package com.melvalia.ess.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.melvalia.ess.R;

/**
 * 保活服务：前台运行，循环播放一段无声音频
 */
public class PlayerMusicService extends Service {
    private static final String CHANNEL_ID = "keepalive";
    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a notification needs an existing channel, so the channel is created
        // before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "后台运行", NotificationManager.IMPORTANCE_MIN));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在后台运行")
                .build();
        // The notification id must be nonzero for startForeground.
        startForeground(1, notification);
        // create returns null when the clip cannot be prepared, so every later use checks for
        // null.
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start request leaves a playing clip alone instead of restarting it.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
