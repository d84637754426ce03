/*
 * Wraps one database content record with its list state (checked, currently playing, and the list
 * it came through) and owns a QDownload and a QNotification for it. startDownload compares free
 * storage with the bytes still to fetch and shows the global alert when space is short. Otherwise
 * it resolves the file URL over HTTP on a background thread and passes it to the downloader. Stop,
 * status and callback calls go to the same QDownload.
 */
package com.garlaro.filetour;

import android.content.Context;

import com.garlaro.filetour.QSetting.QSettingData;
import com.garlaro.filetour.SaveList.QDownload;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QExternalStorage;
import com.garlaro.filetour.UTIL.QHttp;
import com.garlaro.filetour.UTIL.QNotification;
import com.garlaro.filetour.UTIL.QUtil;

public class QListItem {
    private QDataBase.content m_content;

    private boolean m_isChecked = false;
    private boolean m_isPlayItem = false;
    /**
     * Stays the now-playing input type until setInputType is called.
     */
    private int m_inputType = QMainLayout.INPUT_TYPE_NOW_LIST;

    private QDownload m_download;
    private QNotification m_noti;

    public QListItem(Context context, QDataBase.content content)
    {
        m_download = new QDownload();
        m_noti = new QNotification(context);

        // QDownload keeps a reference back to this item.
        m_download.setContent(this);

        m_content = content;
    }

    public void setIsChecked(boolean isChecked) { m_isChecked = isChecked;}
    public void setIsPlayItem(boolean isPlayItem) { m_isPlayItem = isPlayItem; }
    public void setInputType(int type) { m_inputType = type; }

    public QDataBase.content getContent() { return m_content; }
    public boolean isChecked() { return m_isChecked; }
    public boolean isPlayItem() { return m_isPlayItem; }
    public int getInputType() { return m_inputType; }

    public void startDownload() {
        QExternalStorage extStore = QExternalStorage.getInstance();
        // Free space is read from the storage picked by the use-SD-card setting.
        long size = extStore.getAbleMemorySize(QSettingData.getInstance().getUseSdcard());
        // Only the bytes still missing are compared: with fsize 500 and cursize 200, at least 300
        // must be free.
        if(m_content.m_fsize - m_content.m_cursize > size) {
            QAlertDlg dlg = QUtil.getInstance().getGlobalAlertDlg();
            dlg.setDialog(new QAlertDlg.OnBtnClickListener() {
                @Override
                public void clickOk() {
                }
                @Override
                public void clickCancel() {

                }
            }, "저장 공간이 부족합니다.\n저장공간 확보 후 이용해 주세요.", true);
        } else {
            // The HTTP request runs off the main thread, and the string ConnectGet returns is
            // passed on as the download URL.
            Thread thread = new Thread() {
                public void run() {
                    String url;
                    QHttp http = new QHttp();
                    url = http.ConnectGet(m_content.getUri(true).toString());
                    m_download.setDownload(url);
                }
            };

            thread.start();
        }
    }

    public void stopDownload() { m_download.stopDown(); }
    public boolean isDownloading() { return m_download.isDownloading(); }
    public void setOnDownloadCallback(QDownload.OnDownloadCallback callback) {
        m_download.setOnDownloadCallback(callback);
    }

    public QNotification getNoti() { return m_noti; }
}
