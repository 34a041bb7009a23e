/*
 * On each alarm broadcast, holds a wake lock while it signals the app with a "MESSAGE" broadcast,
 * records "0" in the private file timeBoolean.txt, and posts a notification only when the app is
 * not in the foreground. The Context passed to onReceive is kept in cont, which writeWaitTimeAlert
 * and notifyMe read, so onReceive must set it before it calls either of them.
 */
package com.solvevia.high_school_zombi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    Notification noti;
    Context cont;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps the device awake until the release at the end of onReceive.
        WakeLocker.acquire(context);

        // Must come before the calls below, because writeWaitTimeAlert and notifyMe use cont
        // rather than a parameter.
        cont=context;
        context.sendBroadcast(new Intent("MESSAGE"));
        writeWaitTimeAlert("0");

        if(!isAppForground(context)){
            notifyMe();
        }

        // Release the lock
        WakeLocker.release();
    }

    public void writeWaitTimeAlert(String i) {
        FileOutputStream fOut = null;
        try {
            // MODE_PRIVATE replaces any earlier content, so the file holds only the latest value
            // written.
            fOut = cont.openFileOutput("timeBoolean.txt", Context.MODE_PRIVATE);
            fOut.write(i.getBytes());
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.flush();
            osw.close();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isAppForground(Context mContext){

            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the topmost task is requested; if its top activity belongs to another package,
            // the app counts as background.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                    return false;
                }
            }
            // Otherwise the answer comes from this process's own importance, which
            // getMyMemoryState fills in.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(process);
            return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

    }

    public void notifyMe(){

        Intent targetIntent = new Intent(cont, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(cont, 0, targetIntent, 0);

        noti = new Notification.Builder(cont)
                .setTicker("Школа Зомби")
                .setContentTitle("Сообщения от Питера")
                .setContentText("Вы здесь?")
                .setSmallIcon(R.drawable.ic_stat_message)
                .setContentIntent(contentIntent)
                .getNotification();

        // Auto-cancel removes the notification once it is tapped, and the fixed id 0 makes each
        // new alert replace the previous one instead of stacking.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager)cont.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(0, noti);
    }
}
