/*
 * Long-running started service that makes an HTTP request on a worker thread and repeats it every
 * hour through a Handler. onCreate starts the first check. Each check thread posts MSG_CHECK_NOTI
 * back with a delay, and the handler then calls checkNoti again, which keeps the cycle going.
 * MSG_SHOW_NOTI builds a fixed notification through QNotification.
 */
package com.garlaro.filetour.QService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.garlaro.filetour.UTIL.QHttp;
import com.garlaro.filetour.UTIL.QNotification;

public class QService extends Service {

    private QNotification m_notification;
    Context m_context;

    final static int MSG_CHECK_NOTI = 0;
    final static int MSG_SHOW_NOTI = 1;

    @Nullable
    @Override
    public void onCreate() {
        super.onCreate();

        m_context = this;
        checkNoti();

    }

    @Nullable
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 서비스 죽었을때 바로 reset
        return START_STICKY;
    }

    @Nullable
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    private void checkNoti(){

        new Thread(){
            @Override
            public void run() {

                String jsonstr = new QHttp().ConnectGet("");

                if(!jsonstr.isEmpty()){
                }

                Message msg = m_notificationHandle.obtainMessage(MSG_CHECK_NOTI);
                // 3,600,000 ms is 60 × 60 × 1000, so the next check comes one hour after this
                // request returns, not at a fixed clock time.
                m_notificationHandle.sendMessageDelayed(msg, 3600000);

            }
        }.start();

    }

    /**
     * This field is initialized while the service is constructed on the main thread, so the
     * no-argument Handler binds to the main looper. handleMessage therefore runs there even though
     * the messages come from check threads.
     */
    private Handler m_notificationHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_CHECK_NOTI:

                    checkNoti();
                    break;

                case MSG_SHOW_NOTI:

                    m_notification = new QNotification(m_context);
                    m_notification.setNotiNo(100001);
                    m_notification.setNotification("title", "msg", true, false, "Noti");

                    break;
            }
        }
    };
}
