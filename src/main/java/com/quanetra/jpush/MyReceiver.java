/*
 * Handles JPush broadcasts: each intent's extras JSON is first parsed into ext, then the action
 * picks the work. A registration id is saved to preferences. A received notification is re-posted
 * as a local high-importance notification with a rounded large icon that opens OpenPushActivity
 * with ext's url, and then wakeScreen runs. An opened notification starts that activity directly,
 * and the other known actions are only logged. The context field stored by onReceive is what
 * wakeScreen later reads.
 */
package com.quanetra.jpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.base.model.PushExtra;
import app.util.JsonParser;
import app.util.PreferenceHelper;

import com.quanetra.main.OpenPushActivity;
import com.quanetra.main.R;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Starts as an empty PushExtra, so ext.getUrl() has an object to call even when no extras JSON
     * was parsed.
     */
    public PushExtra ext = new PushExtra();

    public Context context;
    public String alertText;

    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    /**
     * Copies bitmap into a new ARGB_8888 bitmap masked by a rounded rectangle, leaving the input
     * unchanged. Corner radii are half of each side times roundPx, so roundPx 1 on a 100 by 80
     * bitmap gives radii 50 and 40, an ellipse filling the bounds, while 0 keeps square corners.
     */
    public final Bitmap roundBitmap(Bitmap bitmap, float roundPx) {
        Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, bm.getWidth() / 2f * roundPx, bm.getHeight() / 2f * roundPx, paint);
        // SRC_IN keeps the image only where the rounded shape already drew opaque pixels, so the
        // mask must be drawn before the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return bm;
    }

    @SuppressLint("InvalidWakeLockTag")
    public final void wakeScreen() {
        // context is set only by onReceive, so a call before any broadcast does nothing.
        if (context == null) return;
        if (powerManager == null)
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isScreenOn()) return;
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on, not just keep it
        // on.
        wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP |   //点亮屏幕|
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "tag");
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        wakeLock.release();          //释放
    }

    public void showNotification(Context context, String alert, String title, String url) {
        //通知栏消息
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; once a channel exists, re-creating the same id on later
        // calls does not reset its importance or vibration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 实例化NotificationChannel时需要传入频道ID、频道名字、优先级
            NotificationChannel channel = new NotificationChannel("notification_channel_id_01", "TRTC Foreground Service Notification", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel description");
            channel.setVibrationPattern(new long[]{0L, 1000L, 500L, 1000L});
            channel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_channel_id_01");
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.df);
        Bitmap roundBitmap = roundBitmap(bitmap, 1f);
        builder.setLargeIcon(roundBitmap);
        //设置小图标
        builder.setSmallIcon(R.drawable.df);
        //设置标题
        builder.setContentTitle(title);
        //设置内容
        builder.setContentText(alert);
        //设置时间
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        Intent webIntent = new Intent(context, OpenPushActivity.class);
        webIntent.putExtra("url", url);
        // The notification id is the request code, so each notification keeps its own tap action.
        int notificationId = (int) (System.currentTimeMillis());
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before this one is built;
        // an explicit mutability flag is required when targeting API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, webIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        // Set as a high-priority full-screen intent too, so the system may launch OpenPushActivity
        // directly instead of only showing a heads-up.
        builder.setFullScreenIntent(pendingIntent, true);
        notificationManager.notify(notificationId, builder.build());
        wakeScreen();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[first MyReceiver]" + intent.getAction());
        if (null != bundle) {
            String json = bundle.getString("cn.jpush.android.EXTRA");
            // If parsing throws, the exception is only printed and ext keeps its previous value.
            try {
                ext = JsonParser.parse(json, PushExtra.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String registrationId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            PreferenceHelper.putString(context, "regId", registrationId);
            Log.e("reg id", registrationId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            Log.d("JPush", "[MyReceiver] : " + message);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] \u05aa");
            alertText = bundle.getString("cn.jpush.android.ALERT");
            // A push with no alert text stops here, so no local notification is posted and the
            // screen is not woken.
            if (alertText == null) return;
            String title = bundle.getString("cn.jpush.android.TITLE");
            if (title == null)
                title = context.getString(R.string.app_name);
            //创建通知栏
            showNotification(context, alertText, title, ext.getUrl());
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Intent pushOpen = new Intent();
            Bundle b = new Bundle();
            b.putString("url", ext.getUrl());
            pushOpen.putExtras(b);
            pushOpen.setClass(context, OpenPushActivity.class);
            // 从广播接收器启动界面需要新任务栈
            pushOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pushOpen);
            Log.d("JPush", "[MyReceiver] ACTION_NOTIFICATION_OPENED");
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}
