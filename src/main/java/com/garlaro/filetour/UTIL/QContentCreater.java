/*
 * Decrypts an encoded string with QCrypto into JSON, reads it as an array of objects, and turns
 * each complete object into a QDataBase.content entry for either local download or streaming. The
 * constructor does all the work, so callers check getStatus and then read getContentArrayList.
 */
package com.garlaro.filetour.UTIL;

import com.garlaro.filetour.QCrypto.QCrypto;
import com.garlaro.filetour.QMainLayout;
import com.garlaro.filetour.QSetting.QSettingData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QContentCreater {
    /**
     * Stays null when decryption fails or the type is outside 0 to 2, so callers must handle a
     * null list.
     */
    private ArrayList<QDataBase.content> m_contentArrayList = null;

    private int m_type = 0;
    private int m_status = 0;
    private int m_order = 0;

    /**
     * Copied unchanged into every entry built from the array.
     */
    private String m_groupname;
    private String m_buyid;

    private String m_json;

    /**
     * A null decrypt result or any exception sets status -1. Otherwise the JSON is parsed, and
     * status stays 0 unless it is not an array of objects (-2).
     */
    public QContentCreater(String enc, String groupname, int type, String buyid) {
        // A null enc throws here and ends in the catch below.
        try {
            m_groupname = groupname;
            //type
            //0:local
            //1,2:streaming

            m_type = type;
            m_buyid = buyid;

            QCrypto crypto = new QCrypto();
            m_json = crypto.dec_f( enc.toCharArray(), enc.length() );
            if (m_json == null) {
                m_status = -1;
            }
            else {
                createContent();
            }
        }
        catch (Exception e) {
            m_status = -1;
        }
    }

    private void createContent() {
        // Out-of-range types return before the list is created, leaving it null and the status 0.
        if( m_type > 2 || m_type < 0 ) {
            return;
        }

        m_contentArrayList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(m_json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for a non-object element, which ends the
                // whole loop through the catch below.
                JSONObject object = array.getJSONObject( i );
                if( object != null ) {
                    QDataBase.content c = parserJson( object );
                    if( c != null ) {
                        m_contentArrayList.add( c );
                    }
                }
            }
        }
        catch (JSONException je) {
            // Entries added before the JSON error stay in the list, but status -2 marks the parse
            // as failed.
            m_status = -2;
        }
    }

    /**
     * Returns null, and the caller skips the entry, when any of the nine keys is missing, when any
     * of six required values is empty, or when m_type matches none of the three cases.
     */
    private QDataBase.content parserJson(JSONObject object) {
        QDataBase.content c = new QDataBase.content();
        try {
            String file_name	= object.getString( "file_name" );
            String userid		= object.getString( "userid" );
            String boardidx		= object.getString( "boardidx" );
            String fileidx		= object.getString( "fileidx" );
            String size			= object.getString( "size" );
            String duration		= object.getString( "duration" );
            String cate			= object.getString( "cate" );
            String expiredate	= object.getString( "expiredate" );
            String imgurl		= object.getString( "imgurl" );

            if( isStringEmpty( file_name ) || isStringEmpty( userid ) || isStringEmpty( boardidx )
                    || isStringEmpty( fileidx ) || isStringEmpty( size ) || isStringEmpty( expiredate ) ) {
                c = null;
            }
            else {
                // Optional fields get defaults: an empty duration becomes "0" and an empty imgurl
                // stays "".
                duration	= ( isStringEmpty( duration ) ? "0" : duration );
                cate		= ( isStringEmpty( cate ) ? "기타" : cate );
                imgurl		= ( isStringEmpty( imgurl ) ? "" : imgurl );
                // A non-numeric size such as "12a" throws NumberFormatException, which neither
                // catch here nor in createContent handles; it reaches the constructor's catch and
                // sets status -1, with earlier entries left in the list.
                Long fsize	= Long.parseLong( size );
                switch( m_type ) {
                    case QMainLayout.INPUT_TYPE_DOWNLOAD : {
                        // Download entries store a path chosen by the sd-card setting; streaming
                        // entries store the literal "streaming" in its place.
                        c.setContent( m_groupname, userid, fileidx, boardidx, QUtil.getInstance().getPath(QSettingData.getInstance().getUseSdcard()), file_name, duration, fsize, 0, expiredate, cate, imgurl, 0L, m_buyid );
                    } break;
                    case QMainLayout.INPUT_TYPE_NOW_LIST :
                    case QMainLayout.INPUT_TYPE_PLAYLIST : {
                        c.setContent( m_groupname, userid, fileidx, boardidx, "streaming", file_name, duration, fsize, 0, expiredate, cate, imgurl, 0L, m_buyid );
                    } break;
                    default : {
                        c = null;
                    }
                }
            }
        }
        catch (JSONException je) {
            c = null;
        }
        return c;
    }

    private boolean isStringEmpty(String str) {
        return ( str == null || str.isEmpty() );
    }

    /**
     * May return null; see m_contentArrayList.
     */
    public ArrayList<QDataBase.content> getContentArrayList() {
        return m_contentArrayList;
    }

    public int getStatus() {
        return m_status;
    }
}
