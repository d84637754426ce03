/*
 * WebViewClient that routes navigation to the app. Both shouldOverrideUrlLoading variants funnel
 * into handleUri, which, depending on the scheme or text of the URL, hands it to the listener,
 * launches an external intent or SMS composer through the stored activity, or lets the WebView
 * load it. onPageStarted clears a load-finished flag and onPageFinished sets it after notifying
 * the listener, so getLoadFinish reports whether the last started page has completed.
 */
package com.garlaro.filetour.WebView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class QPlayerWebViewClient  extends WebViewClient {

    private Activity m_activity;
    private boolean m_bLoadFinish;
    private OnUrlLoadingListener m_onAppsLoadingListener = null;
    /**
     * Static, so a scheme set through any instance applies to every instance; equals compares it
     * with Uri.getScheme case-sensitively.
     */
    private static String APP_SCHEME = "apps";

    /**
	 * 웹에서 안드로이드로 요청한 메세지를 핸들링
	 * */
    public interface OnUrlLoadingListener {
        /**
         * 웹페이지에서 안드로이드 앱으로 다양한 요청을 할 수 있도록 핸들링
         * 요청주소는 <scheme>://<authority>/<path>/<param> 으로 구성
         * <scheme://> 는 안드로이드 앱에서 설정한 스키마 이름을 입력한다 ( 예 : demo://  )
         * <authority> <path> 는 용도에 맞게 지정하면된다. ( 예 : demo://test/hello  )
         * <param> 은 사용자가 전달할 인자들을 서로 파라메터 형식으로 입력한다. ( 예 : demo://test/hello?id=1&name=test  )
         * */
        void OnUrlLoading(WebView view, String url);
        void OnPageFinished(WebView view);
    };


    public QPlayerWebViewClient(Activity activity, OnUrlLoadingListener onAppsLoadingListener ){
        m_activity = activity;
        m_onAppsLoadingListener = onAppsLoadingListener;
    }

    public boolean getLoadFinish()
    {
        return m_bLoadFinish;
    }
    public void setActivity( Activity activity ){
        m_activity = activity;
    }

    public void setAppScheme( String scheme)
    {
        APP_SCHEME = scheme;
    }

    public void setOnAppsLoadingListener( OnUrlLoadingListener onAppsLoadingListener ){
        m_onAppsLoadingListener = onAppsLoadingListener;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Reset here so getLoadFinish reads false from the start of each navigation until
        // onPageFinished runs.
        m_bLoadFinish = false;

    }

    /*
	 * 구 버전 에러 처리
	 **/
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
    }

    /* 신 버전 에러 처리
	 **/
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    /**
     * The listener is called before the flag is set, so getLoadFinish called inside OnPageFinished
     * still returns false.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if( m_onAppsLoadingListener != null )
            m_onAppsLoadingListener.OnPageFinished(view);

        m_bLoadFinish = true;
        Log.i("aaaa","finish : " + url);

    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    /**
     * Returning true stops the WebView from loading the URL itself; false lets it continue.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        return handleUri(view, uri);

    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return handleUri(view, uri);
    }

    /**
     * Checks run in order: app scheme, intent, smsaction, then URLs containing stm, then mp4, and
     * the first match wins. The substring tests need the match after position 0. Only the last
     * branch returns false, letting the WebView load the page while still notifying the listener.
     * Any exception, such as a URI without a scheme, ends in true and blocks the load.
     */
    private boolean handleUri( WebView view, final Uri uri) {
        try {
            final String url = uri.toString();
            Log.i("aaaa","handleUri : " +  url);

            if (uri.getScheme().equals(APP_SCHEME))//안드로이드 앱 스키마가 왔을때
            {
                if( m_onAppsLoadingListener != null )
                    m_onAppsLoadingListener.OnUrlLoading(view, url);
                return true;

            }
            else if (uri.getScheme().equals("intent"))//안드로이드 intent 스키마가 왔을때
            {
                //"intent:transaction://add#Intent;end;"  스키마를 동작시키기 위해서 아래와같이 호출한다
                try{
                    // BROWSABLE is added and component and selector are cleared, so only
                    // activities accepting browsable intents can receive it. Failures such as no
                    // matching activity are swallowed, and the URL is still consumed.
                    final Intent homeIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    homeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    homeIntent.setComponent(null);
                    homeIntent.setSelector(null);
                    m_activity.startActivity(homeIntent);
                }catch(Exception e){

                }
                return true;
            }
            else if( uri.getScheme().equals("smsaction") ) //smsaction 스키마가 왔을때 문자 작성 화면을 연다
            {
                // smsaction:Hi--there yields the body "Hi", a newline, then "there"; a + in the
                // raw part becomes a space after decoding. The mms-sms type opens a compose screen
                // with sms_body prefilled.
                final Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                String sms_body = "";

                try {
                    // "--" is turned into a newline before URL decoding, which the raw part gets
                    // once. If decoding fails, the body stays empty.
                    sms_body = URLDecoder.decode(uri.getEncodedSchemeSpecificPart().replaceAll("--", "\n"), "UTF-8");
                } catch (UnsupportedEncodingException e) {}
                smsIntent.putExtra("sms_body", sms_body);

                smsIntent.setType("vnd.android-dir/mms-sms");
                m_activity.startActivity(smsIntent);
                return true;
            }
            else if( url.indexOf("stm") > 0 ) {
                if (m_onAppsLoadingListener != null)
                    m_onAppsLoadingListener.OnUrlLoading(view, url);
                return true;
            }
            else if( url.indexOf("mp4") > 0 ) {
                if (m_onAppsLoadingListener != null)
                    m_onAppsLoadingListener.OnUrlLoading(view, url);
                return true;
            }
            else {
                if( m_onAppsLoadingListener != null )
                    m_onAppsLoadingListener.OnUrlLoading(view, url);

                return false;
            }
        }catch (Exception e){

        }

        return true;
    }

}
