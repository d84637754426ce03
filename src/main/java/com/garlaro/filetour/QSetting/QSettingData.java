/*
 * Process-wide holder of the user's setting flags, kept in memory with the defaults below and
 * written through to QDataBase under a fixed key per flag. Each setter writes to the database only
 * when the new value differs from the one held, and then stores it. Repeated calls with the same
 * value therefore cause no database update. The getters return only the in-memory values, which
 * start from these field defaults.
 */
package com.garlaro.filetour.QSetting;

import com.garlaro.filetour.UTIL.QDataBase;

public class QSettingData {

    private boolean m_useDefaultPlayer = false;
    private boolean m_usePushData = true;
    private boolean m_usePushDataPreview = true;
    private boolean m_useSdcard = false;
    private boolean m_useAutoLogin = true;
    private boolean m_useWifiCheck = true;

    public int temp_vod_down = 0;

    /**
     * Holder idiom: the instance is created the first time getInstance touches this nested class.
     * JVM class initialization makes that creation happen once, even when several threads call at
     * the same time.
     */
    private static class Singleton {
        private static final QSettingData instance = new QSettingData();
    }

    public static QSettingData getInstance() {
        return Singleton.instance;
    }

    private QSettingData() {

    }

    public void initUseData(){

    }

    public void setUseDefaultPlayer(boolean useDefaultPlayer) {
        // Example: with the default false, setUseDefaultPlayer(true) writes "defaultplayer" as
        // true. A second call with true finds no change and skips the database, but the field is
        // still assigned.
        if(this.m_useDefaultPlayer != useDefaultPlayer){
            QDataBase.getInstance().updateSetting("defaultplayer", useDefaultPlayer);
        }
        this.m_useDefaultPlayer = useDefaultPlayer;
    }


    public void setUsePushData(boolean usePushData) {
        if(this.m_usePushData != usePushData){
            QDataBase.getInstance().updateSetting("pushdata", usePushData);
        }
        this.m_usePushData = usePushData;
    }

    public void setUsePushDataPreview(boolean usePushDataPreview) {
        if(this.m_usePushDataPreview != usePushDataPreview){
            QDataBase.getInstance().updateSetting("pushdatapreview", usePushDataPreview);
        }
        this.m_usePushDataPreview = usePushDataPreview;
    }

    public void setUseSdcard(boolean useSdcard) {
        if(this.m_useSdcard != useSdcard){
            QDataBase.getInstance().updateSetting("sdcard", useSdcard);
        }
        this.m_useSdcard = useSdcard;
    }

    public void setUseAutoLogin(boolean useAutoLogin) {
        if(this.m_useAutoLogin != useAutoLogin){
            QDataBase.getInstance().updateSetting("autologin", useAutoLogin);
        }
        this.m_useAutoLogin = useAutoLogin;
    }

    public void setUseWifiCheck(boolean useWifiCheck) {
        if(this.m_useWifiCheck != useWifiCheck){
            QDataBase.getInstance().updateSetting("wificheck", useWifiCheck);
        }
        this.m_useWifiCheck = useWifiCheck;
    }

    public boolean getUseDefaultPlayer() {
        return m_useDefaultPlayer;
    }

    public boolean getUsePushData() {
        return m_usePushData;
    }

    public boolean getUsePushDataPreview() {
        return m_usePushDataPreview;
    }

    public boolean getUseSdcard() {
        return m_useSdcard;
    }

    public boolean getUseAutoLogin() {
        return m_useAutoLogin;
    }

    public boolean getUseWifiCheck() {
        return m_useWifiCheck;
    }
}
