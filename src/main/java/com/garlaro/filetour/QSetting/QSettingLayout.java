/*
 * Builds the settings screen in code: a blue title bar with a close button sits above a scrolling
 * column of QSettingViewItem rows for login, notifications, storage, player, mobile-network
 * warning and version. When the toggle and radio rows are built, they are set from the
 * QSettingData singleton. Each row's onButtonClick override writes the user's choice back through
 * the matching setter, which persists the change. Close and logout taps go to the
 * OnSettingClickListener registered with setOnSettimgClickListener; with none registered, they do
 * nothing.
 */
package com.garlaro.filetour.QSetting;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QExternalStorage;
import com.garlaro.filetour.UTIL.QHttp;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

import java.io.IOException;

public class QSettingLayout extends LinearLayoutCompat {

    /**
     * Callbacks to the host: OnCloseClick comes from the title bar's close button, and OnLogout
     * from a tap on the logout row's text.
     */
    public interface OnSettingClickListener {

        void OnCloseClick();
        void OnLogout();
    }

    QSettingData m_setting;

    Context m_context;

    QSettingViewItem m_login;

    /**
     * Held as a field because its own click handler and the dialog callbacks call setRadio on it
     * to move the selection back to internal storage.
     */
    QSettingViewItem m_strage;

    OnSettingClickListener m_onSettimgClickListener;

    public QSettingLayout(Context context) {
        this(context, null, 0);
    }

    public QSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The settings singleton is fetched before the views are built because the row handlers and
     * initial states in initBottomView read it. initTopView runs before initBottomView so the
     * title bar is the first child of this vertical layout and sits above the list.
     */
    public QSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.m_context = context;
        m_setting = QSettingData.getInstance();
        initTopView(context);
        initBottomView(context);

        setOrientation(LinearLayoutCompat.VERTICAL);
        this.setBackgroundColor(0xffe1e1e1);
    }

    public void initTopView(Context context){

        FrameLayout frameLayout = new FrameLayout(context);
        // addView comes before getLayoutParams because the parent assigns default layout
        // parameters when the child is added; before that there are none to change. The height is
        // the top bar's dp size converted to pixels.
        this.addView(frameLayout);
        frameLayout.getLayoutParams().height = QUtil.getInstance().PixelFromDP(QUtil.TOP_BAR_DP);
        frameLayout.getLayoutParams().width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        frameLayout.setBackgroundColor(0xff0275f4);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.setting_title);
        // The casts to FrameLayout.LayoutParams on the image and the close button hold because the
        // FrameLayout generated their parameters in addView.
        frameLayout.addView(imageView);
        ((FrameLayout.LayoutParams)imageView.getLayoutParams()).gravity = Gravity.CENTER;

        QImageButton closeBtn = new QImageButton(context);
        closeBtn.setImageResource(R.drawable.savelist_btn_close);
        frameLayout.addView(closeBtn);
        ((FrameLayout.LayoutParams)closeBtn.getLayoutParams()).gravity = Gravity.RIGHT;
        ((FrameLayout.LayoutParams)closeBtn.getLayoutParams()).rightMargin = QUtil.getInstance().PixelFromDP(20);
        // Close taps are forwarded only when a listener has been registered.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(m_onSettimgClickListener != null){
                    m_onSettimgClickListener.OnCloseClick();
                }
            }
        });
    }

    public void initBottomView(Context context){

        // The scroll view is added after the title bar and matches the parent, so the settings
        // column below the bar scrolls while the bar stays in place.
        ScrollView scrollView = new ScrollView(context);
        this.addView(scrollView);
        scrollView.getLayoutParams().width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        scrollView.getLayoutParams().height = LinearLayoutCompat.LayoutParams.MATCH_PARENT;

        LinearLayoutCompat mainlayout = new LinearLayoutCompat(context);
        scrollView.addView(mainlayout);
        mainlayout.getLayoutParams().width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        mainlayout.getLayoutParams().height = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        mainlayout.setOrientation(VERTICAL);

        // Section headers are text-only items with an empty click handler. The same pattern
        // repeats for every title row below.
        QSettingViewItem accountTitle = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

            }
        };
        mainlayout.addView(accountTitle);
        accountTitle.setUseText();
        accountTitle.getTextView().setText("로그인 설정");
        ((LinearLayoutCompat.LayoutParams)accountTitle.getLayoutParams()).setMargins(1, 1, 1, 1);

        m_login = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

            }
        };
        mainlayout.addView(m_login);
        m_login.setUseText();
        m_login.getTextView().setText("로그아웃");
        ((LinearLayoutCompat.LayoutParams)m_login.getLayoutParams()).setMargins(1, 1, 1, 1);
        m_login.setBackgroundColor(0xffffffff);
        m_login.getTextView().setTextColor(0xff333333);
        m_login.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Logout reacts to taps on the item's text view, not on the whole row.
        m_login.getTextView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(m_onSettimgClickListener != null){
                    m_onSettimgClickListener.OnLogout();
                }
            }
        });

        QSettingViewItem autoLoing = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

                // The old value is read before the setter runs. Afterwards the getter already
                // returns the new value, and the switch from on to off could no longer be told
                // apart from a stored off.
                boolean wasOn = m_setting.getUseAutoLogin();
                m_setting.setUseAutoLogin(type != 0);

                // 자동 로그인 해제 시 광고 ID와 기기 UUID를 서버에 전송. Only a change from on sends
                // them; the screen's own click for a stored off does not.
                if(type == 0 && wasOn){

                    // Google Play services does not allow the advertising ID lookup on the main
                    // thread, and the lookup blocks, so it and the following request run on a new
                    // thread.
                    Thread thread = new Thread(){
                        @Override
                        public void run() {

                            AdvertisingIdClient.Info AdInfo = null;
                            try {
                                // Any of the three caught failures leaves AdInfo null. The request
                                // below is still sent, without the IDs.
                                AdInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_context);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (GooglePlayServicesNotAvailableException e) {
                                e.printStackTrace();
                            } catch (GooglePlayServicesRepairableException e) {
                                e.printStackTrace();
                            }

                            String gId = "";
                            if (AdInfo != null) {
                                gId = AdInfo.getId();
                                // The advertising ID and the device UUID are joined with no
                                // separator and appended to the user agent string, which is how
                                // they reach the server. Without an advertising ID, neither is
                                // added.
                                gId += QUtil.getInstance().DeviceUuidFactory(m_context).toString();
                            }

                            QHttp http = new QHttp();
                            http.setUserAgent("Mozilla/5.0 __FILETOURAPP__" + gId);
                            http.ConnectGet("https://service.example/auto_proc");
                        }
                    };

                    thread.start();
                }
            }
        };
        mainlayout.addView(autoLoing);
        autoLoing.setUseButton();
        autoLoing.getTextView().setText("자동 로그인");
        ((LinearLayoutCompat.LayoutParams)autoLoing.getLayoutParams()).setMargins(1, 1, 1, 1);
        // A stored off is applied by sending one click to the toggle rather than by setting its
        // state directly. The push, preview and mobile-network rows below use the same pattern.
        if( ! m_setting.getUseAutoLogin()) {
            autoLoing.sendClick();
        }

        QSettingViewItem alarmTitle = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

            }
        };
        mainlayout.addView(alarmTitle);
        alarmTitle.setUseText();
        alarmTitle.getTextView().setText("알림 설정");
        ((LinearLayoutCompat.LayoutParams)alarmTitle.getLayoutParams()).setMargins(1, 1, 1, 1);

        QSettingViewItem pushData = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

                // type is the state reported by the toggle item, and any nonzero value counts as
                // on.
                m_setting.setUsePushData(type != 0);
            }
        };
        mainlayout.addView(pushData);
        pushData.setUseButton();
        pushData.setTitleText("이벤트와 혜택 알림 받기\n할인 정보 및 이벤트에 대한 정보 알림");
        ((LinearLayoutCompat.LayoutParams)pushData.getLayoutParams()).setMargins(1, 1, 1, 1);
        if( ! m_setting.getUsePushData()) {
            pushData.sendClick();
        }

        QSettingViewItem pushLook = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

                m_setting.setUsePushDataPreview(type != 0);
            }
        };
        mainlayout.addView(pushLook);
        pushLook.setUseButton();
        pushLook.getTextView().setText("알림 내용 미리보기");
        ((LinearLayoutCompat.LayoutParams)pushLook.getLayoutParams()).setMargins(1, 1, 1, 1);
        if( ! m_setting.getUsePushDataPreview()) {
            pushLook.sendClick();
        }

        QSettingViewItem strageTitle = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

            }
        };
        mainlayout.addView(strageTitle);
        strageTitle.setUseText();
        strageTitle.getTextView().setText("저장 공간 설정");
        ((LinearLayoutCompat.LayoutParams)strageTitle.getLayoutParams()).setMargins(1, 1, 1, 1);

        m_strage = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

                // The radio index maps to storage: 0 is internal memory and 1 is the SD card.
                switch (type){

                    case 0: // 내장
                        m_setting.setUseSdcard(false);
                        break;
                    case 1: // 외장

                        // A null external path means no SD card location was found. The stored
                        // choice is kept at internal, the radio moves back to index 0 and a toast
                        // tells the user there is no card.
                        if(QExternalStorage.getInstance().getPath(true) == null){
                            // 외장메모리가 실제없을때

                            m_setting.setUseSdcard(false);
                            m_strage.setRadio(0);
                            QUtil.getInstance().showToastMessage("외장메모리가 존재하지 않습니다.");
                        }else{
                            // 다시한번 더묻기
                            QUtil.getInstance().getGlobalAlertDlg().setDialog(new QAlertDlg.OnBtnClickListener() {
                                // The SD setting is stored only on OK; Cancel leaves the stored
                                // value unchanged and moves the radio back to internal if it was.
                                @Override
                                public void clickOk() {
                                    m_setting.setUseSdcard(true);
                                }

                                @Override
                                public void clickCancel() {
                                    if( ! m_setting.getUseSdcard())
                                        m_strage.setRadio(0);
                                }
                            }, "선택 후 다운로드 받는 컨텐츠는 \n외장메모리(SD카드)로 저장되며,\n앱 삭제 시 외장메모리(SD카드)로 다운로드 받은 컨텐츠는 삭제됩니다.", false);
                        }
                        break;
                }
            }
        };
        mainlayout.addView(m_strage);
        // Each radio label has a name line and a free-space line, with the free space formatted as
        // text by QUtil.convertToStringRepresentation. The SD label reads "no SD card" unless a
        // path is found.
        String strageStr = "내장메모리\n" + QUtil.convertToStringRepresentation(QExternalStorage.getInstance().getAbleMemorySize(false)) + " 사용가능";
        String sdcardStr = "외장메모리 (SD카드)\nSD카드 없음";

        if(QExternalStorage.getInstance().getPath(true) != null){
            sdcardStr = "외장메모리 (SD카드)\n" + QUtil.convertToStringRepresentation(QExternalStorage.getInstance().getAbleMemorySize(true)) + " 사용가능";
        }else{

            // With no SD card found, the stored preference is forced to internal before the radio
            // is built, so a saved SD choice is cleared and the radio starts on index 0.
            m_setting.setUseSdcard(false);
        }
        // The initial radio index comes from the setting: true gives 1 (SD card) and false gives 0
        // (internal).
        m_strage.setUseRadioButton(strageStr, sdcardStr,  m_setting.getUseSdcard() ? 1 : 0);
        ((LinearLayoutCompat.LayoutParams)m_strage.getLayoutParams()).setMargins(1, 1, 1, 1);

        QSettingViewItem playerTitle = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

            }
        };
        mainlayout.addView(playerTitle);
        playerTitle.setUseText();
        playerTitle.getTextView().setText("플레이어 설정");
        ((LinearLayoutCompat.LayoutParams)playerTitle.getLayoutParams()).setMargins(1, 1, 1, 1);

        QSettingViewItem player = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

                // Index 0 selects the app's own player and 1 the system default player, matching
                // the initial index passed to setUseRadioButton below.
                switch (type){
                    case 0: // 전용
                        m_setting.setUseDefaultPlayer(false);
                        break;
                    case 1: // 기본
                        m_setting.setUseDefaultPlayer(true);
                        break;
                }
            }
        };
        mainlayout.addView(player);
        player.setUseRadioButton("전용 플레이어", "기본 플레이어",  m_setting.getUseDefaultPlayer() ? 1 : 0);
        ((LinearLayoutCompat.LayoutParams)player.getLayoutParams()).setMargins(1, 1, 1, 1);

        QSettingViewItem environmentTitle = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

            }
        };
        mainlayout.addView(environmentTitle);
        environmentTitle.setUseText();
        environmentTitle.getTextView().setText("이용환경");
        ((LinearLayoutCompat.LayoutParams)environmentTitle.getLayoutParams()).setMargins(1, 1, 1, 1);

        QSettingViewItem environmentWifi = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

                // The row label is a mobile-network usage alert, so on stores that the user wants
                // this alert.
                m_setting.setUseWifiCheck(type != 0);
            }
        };
        mainlayout.addView(environmentWifi);
        environmentWifi.setUseButton();
        environmentWifi.getTextView().setText("이동통신망 사용 알림");
        ((LinearLayoutCompat.LayoutParams)environmentWifi.getLayoutParams()).setMargins(1, 1, 1, 1);

        if( ! m_setting.getUseWifiCheck()) {
            environmentWifi.sendClick();
        }

        QSettingViewItem versionTitle = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

            }
        };
        mainlayout.addView(versionTitle);
        versionTitle.setUseText();
        versionTitle.getTextView().setText("버전 정보");
        ((LinearLayoutCompat.LayoutParams)versionTitle.getLayoutParams()).setMargins(1, 1, 1, 1);

        QSettingViewItem version = new QSettingViewItem(context){
            @Override
            void onButtonClick(int type) {

            }
        };
        mainlayout.addView(version);
        version.setUseTextButton();
        version.getTextView().setText("설치된 버전");
        version.getTextButtonView().setText("최신버전");
        ((LinearLayoutCompat.LayoutParams)version.getLayoutParams()).setMargins(1, 1, 1, 1);
        // Tapping the version button shows a fixed toast saying this is the latest version; no
        // lookup is made.
        version.getTextButtonView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                QUtil.getInstance().showToastMessage("최신 버전 입니다.");
            }
        });

    }

    /**
     * Only one listener is held: a later call replaces the earlier one, and passing null turns off
     * close and logout forwarding.
     */
    public void setOnSettimgClickListener(OnSettingClickListener onSettimgClickListener) {
        m_onSettimgClickListener = onSettimgClickListener;
    }
}
