/*
 * Process-wide helper kept as a single lazily created instance. init must run first, with an
 * Activity context: it records the screen size, a width scale, a preferences handle for the group
 * name and a tablet flag that later calls read. After that it converts dp to pixels, formats byte
 * counts, reports the network type, shows styled toasts, builds storage paths, derives and stores
 * a device UUID, and keeps a list of redirect URLs. It also serves as a registry where layout and
 * dialog objects are stored by setters and fetched by getters, so each getter returns null until
 * its matching setter has run.
 */
package com.garlaro.filetour.UTIL;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlaro.filetour.Constant;
import com.garlaro.filetour.QPlayList.QPlayListAddGroupLayout;
import com.garlaro.filetour.QPlayList.QPlayListLayout;
import com.garlaro.filetour.QPlayer.QNowPlayListLayout;
import com.garlaro.filetour.SaveList.QDownloadLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

public class QUtil {
    protected static final String PREFS_FILE = "device_id.xml";

    private Context  m_context;
    private float SCALE = 1.0f;
    private SharedPreferences m_groupnameSharedPref;
    private QNowPlayListLayout g_nowPlaylistLayout;
    private QPlayListLayout g_playlistLaout;
    private QDownloadLayout g_downloadLayout;
    private QAlertDlg g_alertDlg;
    private QPlayListAddGroupLayout g_playlistAddGroupLayout;
    private int m_notino = 0;
    private int m_deviceWidth = 1080;
    private int m_deviceHeight = 1920;
    private ArrayList m_redirectUrlList = new ArrayList();
    private boolean m_isTable;
    public static final int TOP_BAR_DP = 300;
    public static final int BOTTOM_BAR_DP = 300;
    protected static final String PREFS_DEVICE_ID = "device_id";
    private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
    /**
     * Binary size units used as dividers, each 1024 times the next: K is 2^10, M 2^20, G 2^30 and
     * T 2^40.
     */
    private static final long T = 1099511627776L;
    private static final long G = 1073741824L;
    private static final long M = 1048576L;
    private static final long K = 1024L;

    /**
     * The four state sets line up index by index with the four colors in each array below. The
     * empty last set matches any state.
     */
    public static final int[][] SEEKBAR_STATE = {new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_enabled}, new int[]{}};
    public static final int[] SEEKBAR_COLOR_PROGRESS = {0xFF0275F4, 0xFF0275F4, 0xFF0275F4, 0xFF0275F4};
    public static final int[] SEEKBAR_COLOR_PROGRESS_BACK = {0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};

    private QUtil(){

    }

    /**
     * Holder class: instance is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private static class Singleton{
        private static final QUtil instance = new QUtil();
    }

    public static QUtil getInstance(){
        return Singleton.instance;
    }

    /**
     * context must be an Activity, since it is cast to one to read the window's display metrics;
     * any other context throws ClassCastException. SCALE ends as width over 1080 alone, because
     * the second assignment replaces the density-based one; a width of 720 gives about 0.667.
     */
    public void init(Context context){
        m_context = context;
        DisplayMetrics dm=new DisplayMetrics();
        ((Activity)m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_deviceWidth = dm.widthPixels;
        m_deviceHeight = dm.heightPixels;
        SCALE = m_deviceWidth/(float)1080 * m_context.getResources().getDisplayMetrics().density;
        SCALE = m_deviceWidth/(float)1080 ;

        m_groupnameSharedPref = m_context.getSharedPreferences("groupname",Context.MODE_PRIVATE);
        m_isTable = getIsTabletDevice(context);

    }

    /**
     * Scales by densityDpi/160, then divides by 4 on tablets and 6 otherwise, truncating toward
     * zero. DP 300 on a 480 dpi phone: 300 * 3.0 / 6 = 150 pixels; on a 320 dpi tablet: 300 * 2.0
     * / 4 = 150. Requires init to have set m_context.
     */
    public int PixelFromDP(int DP) {
        int ret = 0;
        float scaledDensity = m_context.getResources().getDisplayMetrics().densityDpi / 160f;

        if(m_isTable == true)
            ret = (int)( DP * scaledDensity / 4.0f);
        else
            ret = (int)(DP * scaledDensity / 6.0f);
        return ret;
    }

    public int getDeviceWidth()
    {
        return m_deviceWidth;
    }

    public int getDeviceHeight()
    {
        return m_deviceHeight;
    }

    /**
     * Shows a short toast 300 pixels above the bottom, with centered text; each view lookup is
     * guarded so a toast without a view is still shown.
     */
    public void showToastMessage(String message){
        Toast toast = Toast.makeText(m_context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 300);
        TextView messageTextView = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        if( messageTextView != null)
            messageTextView.setGravity(Gravity.CENTER);
        LinearLayout view = (LinearLayout) toast.getView();
        if (view != null) {
            Drawable background = view.getBackground();
            // SRC_IN keeps the background's shape but replaces its color with 0xcc000000, black at
            // 204/255, about 80% opacity.
            background.setColorFilter(0xcc000000, PorterDuff.Mode.SRC_IN);
        }
        toast.show();

    }

    /**
     * With isSDCard the path ends in /Android/Data/ plus the package name; otherwise it ends in /
     * plus the save directory, both under the base path QExternalStorage returns for the same
     * flag.
     */
    public String getPath(boolean isSDCard)
    {
        if( isSDCard )
            return QExternalStorage.getInstance().getPath(isSDCard) + "/Android/Data/" + Constant.PACKAGE_NAME;
        else
            return QExternalStorage.getInstance().getPath(isSDCard) + "/" + Constant.SAVE_DIR;
    }

    /**
     * Takes the first divider the value reaches, largest first, and prints one decimal plus the
     * unit: 1536 is below M but reaches K, giving 1536/1024 = "1.5 KB". Values below 1, negatives
     * included, give "0B" with no space, while 1 to 1023 give forms like "512.0 B". String.format
     * uses the default locale, so the decimal mark can vary.
     */
    public static String convertToStringRepresentation(final long value){
        final long[] dividers = new long[] { T, G, M, K, 1 };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        String result = null;
        if(value < 1)
            return "0B";
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = strFormat(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String strFormat(final long value, final long divider, final String unit){
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        return String.format("%.1f %s", result, unit);
    }
    /**
     * Post-increment returns the current value and then advances it, so the first call returns 0
     * and the next returns 1.
     */
    public int getNotino()
    {
        return m_notino ++;
    }

    public void setGlobalNowPlayListLayout( QNowPlayListLayout layout ){
        g_nowPlaylistLayout = layout;
    }
    public void setGlobalPlayListLayout( QPlayListLayout layout ){
        g_playlistLaout = layout;
    }
    public void setGlobalDownloadLayout( QDownloadLayout layout ){
        g_downloadLayout = layout;
    }
    public void setGlobalAlertDlg(QAlertDlg dlg ){
        g_alertDlg = dlg;
    }
    public void setGlobalPlayListAddGroupLayout(QPlayListAddGroupLayout layout )
    {
        g_playlistAddGroupLayout = layout;
    }

    public QNowPlayListLayout getGlobalNowPlayListLayout(){
        return g_nowPlaylistLayout;
    }
    public QPlayListLayout getGlobalPlayListLayout(){
        return g_playlistLaout;
    }
    public QDownloadLayout getGlobalDownloadLayout(){
        return g_downloadLayout;
    }
    public QAlertDlg getGlobalAlertDlg(){
        return g_alertDlg;
    }
    public QPlayListAddGroupLayout getGlobalPlayListAddGroupLayout()
    {
        return g_playlistAddGroupLayout;
    }


    /**
     * Returns a type code rather than a boolean. 0 covers three cases: no active network, a type
     * other than Wi-Fi or mobile such as Ethernet, or any exception while querying.
     */
    public int isWifiConnected() {
        int netConn = 0;
        try {
            // 1 은 와이파이 연결 , 2는 3g 연결
            ConnectivityManager connMgr = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    netConn = 1;
                    return netConn;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netConn = 2;
                    return netConn;
                }
            }
        } catch (Exception e) {
        }
        return netConn;
    }

    /**
     * On API 21 and above this goes through ContextCompat; older versions call Resources directly.
     */
    public Drawable getDrawable(Context context, int resource)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // lollipop api 21
            return ContextCompat.getDrawable(context, resource);
        } else {
            return context.getResources().getDrawable(resource);
        }
    }

    /**
     * commit writes synchronously, so a following getGroupName sees the new value. Before any
     * value is set, the getter falls back to QDataBase.NOWPLAYLIST_GROUP_NAME. Both methods need
     * init to have created the preferences handle.
     */
    public void setGroupName(String str)
    {
        m_groupnameSharedPref.edit().putString("groupname", str).commit();
    }

    public String getGroupName()
    {
        return m_groupnameSharedPref.getString("groupname", QDataBase.NOWPLAYLIST_GROUP_NAME);
    }

    /**
     * True only when the screen size class is XLARGE and the density matches one of the listed
     * constants; an XLARGE screen at any other density, such as 480 dpi, counts as not a tablet.
     * Reaching the density check also requires an Activity context.
     */
    private boolean getIsTabletDevice(Context activityContext) {
        // Verifies if the Generalized Size of the device is XLARGE to be
        // considered a Tablet
        boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        // If XLarge, checks if the Generalized Density is one of the known ones
        if (xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity) activityContext;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160,
            // DENSITY_TV=213, DENSITY_XHIGH=320
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {

                return true;
            }

        }
        return false;
    }


    public boolean isTabletDevice()
    {
        return m_isTable;
    }

    /**
     * Once a UUID is stored in device_id.xml, every later call parses and returns it. Otherwise a
     * name-based version 3 UUID is built from ANDROID_ID. When ANDROID_ID equals the excluded
     * constant, it is built from the telephony device id instead, and a random UUID is used if
     * that id is null. The result is committed so the same value comes back next time.
     */
    public UUID DeviceUuidFactory(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE,Context.MODE_PRIVATE);
        String id = preferences.getString(PREFS_DEVICE_ID, null);

        UUID uuid = null;
        if(id != null)
        {
            uuid = UUID.fromString(id);
        }
        else
        {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try
            {
                if (!"9774d56d682e549c".equals(androidId))
                {
                    uuid = UUID.nameUUIDFromBytes( androidId.getBytes("utf8"));
                }
                else
                {
                    final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    uuid = ( deviceId != null) ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                }
            }
            catch(UnsupportedEncodingException e)
            {
                // UnsupportedEncodingException is a checked exception, so it is rethrown
                // unchecked; it occurs only if the runtime lacks the charset named utf8.
                throw new RuntimeException(e);
            }

            preferences.edit().putString(PREFS_DEVICE_ID,uuid.toString()).commit();
        }

        return uuid;

    }

    /**
     * Appends without checking for duplicates. isRedirectUrl searches the list linearly with
     * equals, so each lookup costs more as URLs are added.
     */
    public void setRedirectUrlLst( String url)
    {
        m_redirectUrlList.add(url);
    }
    public boolean isRedirectUrl( String url )
    {
        return m_redirectUrlList.indexOf(url) >= 0;
    }

    /**
     * Does nothing below API 21; at 21 and above, the context given to init must still be a live
     * Activity.
     */
    public void setStatusBarColor(int color )
    {
        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            ((Activity)m_context).getWindow().setStatusBarColor(color);
        }

    }


}
