/*
 * Shows and updates a single status-bar notification under the number m_notiNo, which is taken
 * from QUtil at construction. setNotification builds the notification and keeps its builder.
 * setCurPos then redraws only the progress bar and text. setDownStop cancels the notification and
 * drops the builder, so setCurPos does nothing until setNotification runs again.
 */
package com.garlaro.filetour.UTIL;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garlaro.filetour.MainActivity;
import com.garlaro.filetour.R;

/** One status-bar notification; a tap opens MainActivity with the extra extraKey. */
public class QNotification {
    private Context m_context;
    private NotificationManager m_manager;
    private NotificationCompat.Builder m_builder = null;
    private int m_notiNo;
    private int m_pos = -1;

    public QNotification(Context context) {
        m_context = context;
        m_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        m_notiNo = QUtil.getInstance().getNotino();
    }

    public void setNotiNo(int no) { m_notiNo = no; }

    /** autoCancel: a tap removes it (the plain one). progress: a download's ongoing notification with a bar. */
    public void setNotification(String title, String text, boolean autoCancel, boolean progress, String extraKey) {
        Intent intent = new Intent(m_context, MainActivity.class);
        // The extra's key and its value are both extraKey.
        intent.putExtra(extraKey, extraKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification number is also the request code. Notifications with different numbers
        // therefore keep separate pending intents, and FLAG_UPDATE_CURRENT refreshes the extras of
        // one with the same number.
        PendingIntent pi = PendingIntent.getActivity(m_context, m_notiNo, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        m_builder = new NotificationCompat.Builder(m_context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(autoCancel)
                .setOngoing(progress);
        if (progress) m_builder.setProgress(100, 0, false);
        // Reset so that the first setCurPos, even at 0 percent, is posted.
        m_pos = -1;
        m_manager.notify(m_notiNo, m_builder.build());
    }

    /** Updated once per percent step, as the download loop calls it per buffer. */
    public void setCurPos(int percent, String text) {
        // Read into a local once, so the null check and the update use the same builder.
        NotificationCompat.Builder b = m_builder;
        if (b == null || percent == m_pos) return;
        m_pos = percent;
        b.setProgress(100, percent, false).setContentText(text);
        m_manager.notify(m_notiNo, b.build());
    }

    public void setDownStop() {
        if (m_builder == null) return;
        m_builder = null;
        m_manager.cancel(m_notiNo);
    }
}
