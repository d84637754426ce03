package com.garlaro.filetour.UTIL;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/** Roots of the primary external storage and of a mounted removable SD card (null when none). */
public class QExternalStorage {
    private static QExternalStorage s_instance = null;
    private String m_path = null;
    private String m_sdPath = null;

    public static synchronized QExternalStorage getInstance() {
        if (s_instance == null) s_instance = new QExternalStorage();
        return s_instance;
    }

    public void init() {
        m_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        m_sdPath = null;
        // Removable volumes are mounted under /storage beside "emulated" (the primary) and "self".
        File[] vols = new File("/storage").listFiles();
        if (vols == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        for (File f : vols) {
            if (f.getName().equals("emulated") || f.getName().equals("self")) continue;
            if (Environment.isExternalStorageRemovable(f)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(f))) {
                m_sdPath = f.getAbsolutePath();
                return;
            }
        }
    }

    public String getPath(boolean sdcard) { return sdcard ? m_sdPath : m_path; }

    public long getAbleMemorySize(boolean sdcard) {
        String path = getPath(sdcard);
        return path == null ? 0 : new File(path).getUsableSpace();
    }
}
