/*
 * Downloads one list item's file over HTTP into its target directory, resuming from the bytes
 * already on disk, and reports progress through the item's notification, its content fields and an
 * optional callback. The caller binds an item with setContent, may register a callback, then calls
 * setDownload, which creates the directory and runs downloadStart on the calling thread until the
 * transfer ends. The volatile m_bForceExit flag is shared with stopDown and isDownloading. It is
 * true while idle or stopped and false while a transfer should keep running. downloadStart retries
 * failed attempts and resumes each one from the current file length.
 */
package com.garlaro.filetour.SaveList;

import com.garlaro.filetour.QListItem;
import com.garlaro.filetour.UTIL.QUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class QDownload {

    public static final int DOWN_STOP = 1;
    public static final int DOWN_START = 2;
    public static final int DOWN_DOWNLOADING = 3;
    public static final int DOWN_COMPLETE = 4;
    public static final int DOWN_ERROR = 5;

    /**
     * Starts true so a fresh instance reports not downloading; setDownload clears it and stopDown,
     * usually from another thread, sets it to end the read loop.
     */
    private volatile boolean m_bForceExit = true;
    private URL m_url;
    private String m_dir;
    private String m_filename; // 파일이름
    private QListItem m_item;
    private OnDownloadCallback m_OnDownloadCallback = null;

    /**
     * Each attempt opens a ranged request, fixes the total size, streams into the file at the
     * resume offset and lets the finally block choose between retry, stop, completion or error.
     * Only falling out of the loop after every attempt reports DOWN_ERROR.
     */
    private void downloadStart()
    {
        final int MAX_BUF_LEN = 80*1024;

        for(int j = 0; j < 6; j++) // retry 5
        {
            boolean err = false;
            RandomAccessFile output = null;
            HttpURLConnection conn = null;
            try {
                long start = 0;
                long end = 0;
                int nRead = 0;
                long cursize = 0;

                // The existing file length is the resume offset, so bytes from an earlier run or
                // attempt are kept.
                File file = new File(m_dir, m_filename);
                if(file.exists())
                    start = file.length();
                else
                    file.createNewFile();

                conn = (HttpURLConnection) m_url.openConnection();
                // Asks for everything from the offset to the end; with start 0 this is the whole
                // file.
                conn.setRequestProperty("Range", "bytes=" + String.valueOf(start) + "-");
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);
                // A server that ignores the Range header answers 200 with the whole file, which is
                // then written again from the start.
                if(start > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    start = 0;

                String slen = conn.getHeaderField("content-length");
                long len = -1;
                try{
                    // A missing header makes parseLong throw on null, leaving len at -1.
                    len = Long.parseLong(slen);
                }catch (Exception e){}
                if(len < 0)
                {
                    // Without a length, the remaining size comes from the stored total, e.g. 300
                    // bytes on disk and a stored size of 1000 give len 700. Any other negative
                    // value fails the attempt.
                    if(len == -1)
                    {
                        len = m_item.getContent().m_fsize - start;
                    }
                    else
                        throw new Exception();
                }
                m_item.getContent().m_cursize = start;
                m_item.getContent().m_fsize = len + start;

                // Already complete. The finally block still runs, sees cursize >= fsize and
                // reports DOWN_COMPLETE through OnDownloadEnd.
                if(start >= m_item.getContent().m_fsize)
                    return;

                if(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                {
                    end = len + start;
                }

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL )
                {
                    output = new RandomAccessFile(file, "rw");
                    InputStream input = conn.getInputStream();
                    byte[] buffer = new byte[MAX_BUF_LEN];

                    cursize = start;
                    output.seek(cursize);

                    if(m_OnDownloadCallback!=null) m_OnDownloadCallback.OnDownloadStart(m_item);
                    m_item.getContent().m_downstate = DOWN_DOWNLOADING;
                    m_item.getNoti().setNotification(m_item.getContent().m_filename, "다운로드", false, true, "downNoti");

                    // Once data flows the retry counter resets, so later failures get a fresh set
                    // of attempts.
                    j=0;

                    while ((nRead = input.read(buffer)) > 0)
                    {
                        output.write(buffer, 0, nRead);
                        cursize += nRead;
                        m_item.getContent().m_cursize = cursize;
                        String prestr = QUtil.getInstance().convertToStringRepresentation(m_item.getContent().m_cursize);
                        String last = QUtil.getInstance().convertToStringRepresentation(m_item.getContent().m_fsize);
                        // Percentage for the notification, e.g. 512000 of 2048000 bytes gives 25.
                        int pos = (int)(m_item.getContent().m_cursize*100 /m_item.getContent().m_fsize);
                        m_item.getNoti().setCurPos(pos, prestr +" / " + last);

                        if(m_OnDownloadCallback!=null) m_OnDownloadCallback.OnDownloadInfo(m_item);

                        // Keeps reading only while the written size has not passed the total and
                        // no stop was requested.
                        if (!(m_item.getContent().m_fsize >= cursize && !m_bForceExit))
                            break;
                    }
                }
                else
                {
                    err = true;
                }


            } catch (Exception e) {
                err = true;
            }
            finally {
                if (conn != null)
                    conn.disconnect();
                if (output != null)
                {
                    try {
                        output.close();
                    } catch (IOException e) {}
                    output = null;
                }

                // The transfer ended early without a stop request, so after a pause the next
                // attempt resumes from the new file length.
                if(m_bForceExit==false && m_item.getContent().m_cursize < m_item.getContent().m_fsize){
                    try {    Thread.sleep(1000);    continue;    } catch (InterruptedException e) {}
                }
                // From here on the transfer counts as finished or stopped, so isDownloading
                // returns false.
                m_bForceExit = true;
                if(err){
                    try {    Thread.sleep(1000);    } catch (InterruptedException e) { e.printStackTrace(); }
                    continue;
                }
                m_item.getNoti().setDownStop();

                if(m_OnDownloadCallback!=null)
                {
                    // The outcome is reported and the method left only when a callback is set.
                    // Without one the loop goes on to the next attempt.
                    if(m_item.getContent().m_cursize >= m_item.getContent().m_fsize)
                    {
                        m_item.getContent().m_downstate = DOWN_COMPLETE;
                        m_OnDownloadCallback.OnDownloadEnd(m_item);
                        return;
                    }
                    else
                    {
                        m_item.getContent().m_downstate = DOWN_STOP;
                        m_OnDownloadCallback.OnDownloadStop(m_item);
                        return;
                    }
                }
            }
        }

        m_item.getNoti().setDownStop();
        m_item.getContent().m_downstate = DOWN_ERROR;
        if(m_OnDownloadCallback!=null)
            m_OnDownloadCallback.OnDownloadError(m_item);
    }

    /**
     * Splits the path at its last "/", e.g. "/a/b/down" becomes dir "/a/b" and name "/down", and
     * creates all missing folders. It returns false only when mkdirs fails. A path without "/"
     * makes substring throw.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        int pos = path.lastIndexOf("/");
        String name = path.substring(pos, path.length());
        String dir = path.substring(0, pos);
        File file = new File(dir, name + "/");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Must follow setContent, since m_item is read at once. The literal "ERROR" is treated as a
     * failed URL lookup and reported without any network access. The call blocks until
     * downloadStart returns.
     */
    public void setDownload(String strurl)
    {
        try
        {
            if(strurl.equals("ERROR")){
                m_item.getNoti().setDownStop();
                m_item.getContent().m_downstate = DOWN_ERROR;
                if(m_OnDownloadCallback!=null)
                    m_OnDownloadCallback.OnDownloadError(m_item);
                return;
            }

            m_bForceExit = false;
            m_item.getContent().m_downstate = DOWN_START;

            m_url = new URL(strurl);
            m_filename = m_item.getContent().getFilename();
            m_dir = m_item.getContent().m_dir;
            createDirIfNotExists(m_dir);

            downloadStart();
        }
        catch (MalformedURLException e)
        {
            m_item.getNoti().setDownStop();
            m_item.getContent().m_downstate = DOWN_ERROR;
            if(m_OnDownloadCallback!=null)
                m_OnDownloadCallback.OnDownloadError(m_item);
            return;
        }
    }
    public void setOnDownloadCallback(OnDownloadCallback callback)
    {
        m_OnDownloadCallback = callback;
    }

    public interface OnDownloadCallback
    {
        void OnDownloadStart(QListItem item);
        void OnDownloadInfo(QListItem item);
        void OnDownloadStop(QListItem item);
        void OnDownloadError(QListItem item);
        void OnDownloadEnd(QListItem item);
    }

    public void stopDown()
    {
        m_bForceExit = true;
    }

    /**
     * True only between setDownload and the point where the transfer ends or stopDown is called.
     */
    public boolean isDownloading(){	return !(m_bForceExit == true); }

    public void setContent(QListItem item) { m_item = item;	}
    public int getStatus()
    {
        // A missing content counts as an error state, not as a crash.
        if(m_item.getContent() == null) return DOWN_ERROR;
        else return m_item.getContent().m_downstate;
    }

    public QListItem getContent() { return m_item; }
}
