/*
 * Persists saved video entries, playback settings and playlist group names in a SQLite database
 * through a process-wide singleton, and models one saved entry as the nested content record. init
 * must run before any other call. It opens the helper, which creates the savelist, setting and
 * grouplist tables on first use and fills the shared read and write handles. It then loads the
 * setting row into the QSettingData singleton, or inserts one built from that singleton's current
 * values. Entries are matched by group name, file index, dir and buy id, with values put into SQL
 * text after doubling single quotes. Every method swallows exceptions, so a failure shows only as
 * a sentinel return (-1, 0, null or the one-label array) or, for void methods, not at all.
 */
package com.garlaro.filetour.UTIL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.garlaro.filetour.QSetting.QSettingData;
import com.garlaro.filetour.SaveList.QDownload;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QDataBase {

	/**
	 * In-memory form of one savelist row, where m_dir holds either a storage directory or the
	 * literal "streaming", which changes expiry and URL behaviour.
	 */
	public static class content {
		public String	m_groupname	 = "";
		public int		m_id		 = -1;
		public String	m_userid	 = "";
		public String	m_fileidx	 = "";
		public String	m_boardidx	 = "";
		/**
		 * Evaluated per instance, so QUtil must already be usable whenever a content is
		 * constructed.
		 */
		public String	m_dir		 = QUtil.getInstance()
												.getPath(false);
		public String	m_filename	 = "";
		public String	m_duration	 = "0";
		public long		m_fsize		 = 0;
		public long		m_cursize	 = 0;
		public int		m_order		 = 0;
		public String	m_expiredate = "0";
		public String	m_cate		 = "기타";
		public String	m_imgurl	 = "";
		public long		m_playtime	 = 0;
		public int		m_downstate	 = QDownload.DOWN_STOP;
		public String	m_buyid		 = "";

		public void copy(content content) {
			m_groupname = content.m_groupname;
			m_id = content.m_id;
			m_userid = content.m_userid;
			m_fileidx = content.m_fileidx;
			m_boardidx = content.m_boardidx;
			m_dir = content.m_dir;
			m_filename = content.m_filename;
			m_duration = content.m_duration;
			m_fsize = content.m_fsize;
			m_cursize = content.m_cursize;
			m_order = content.m_order;
			m_expiredate = content.m_expiredate;
			m_cate = content.m_cate;
			m_imgurl = content.m_imgurl;
			m_playtime = content.m_playtime;
			m_downstate = content.m_downstate;
			m_buyid = content.m_buyid;
		}

		/**
		 * Fills the fields from stored values, then reconciles them with the disk. A file named by
		 * the bare file index is renamed to the .mp4 name, and if that .mp4 file exists its length
		 * becomes m_cursize. Example: fsize 1000 and a 400-byte file give cursize 400 and
		 * DOWN_STOP. Without a file, m_cursize and m_downstate keep their previous values.
		 */
		public void setContent(String groupname, String userid, String fileidx, String boardidx,
								String dir, String filename, String duration, long fsize,
								int order, String expiredate, String cate, String imgurl,
								long playtime, String buyid) {
			m_groupname = groupname;
			m_userid = userid;
			m_fileidx = fileidx;
			m_boardidx = boardidx;
			m_filename = filename;
			m_duration = duration;
			m_fsize = fsize;
			m_order = order;
			m_expiredate = expiredate;
			m_cate = cate;
			m_imgurl = imgurl;
			m_playtime = playtime;

			// m_dir must be set before the file checks below, because they resolve against it.
			m_dir = dir;

			File del_before = new File(m_dir, m_fileidx);
			if (del_before.exists()) {
				File del_after = new File(m_dir, getFilename());
				del_before.renameTo(del_after);
			}

			File before = new File(m_dir, getFilename());
			if (before.exists()) {
				// 이미 존재함.
				m_cursize = before.length();

				// The >= test means a file at or past the expected size counts as complete, so
				// with fsize 0 any existing file is complete.
				if (before.length() >= m_fsize) {
					m_downstate = QDownload.DOWN_COMPLETE;
				} else {
					m_downstate = QDownload.DOWN_STOP;
				}
			}

			m_buyid = buyid;
		}

		/**
		 * Returns 0 when the entry is not streaming or not yet expired, 2 for the "-1" marker and
		 * 1 when expiredate sorts before now. In cases 1 and 2 the matching row is also deleted
		 * from the database.
		 */
		public int isExpireContent() {
			int ret = 0;
			if (m_dir.equals("streaming")) {
				SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");
				String now = dayTime.format(new Date(System.currentTimeMillis()));

				// Checked before the comparison because "-1" starts with '-', which sorts before
				// every digit, so it would otherwise be reported as 1.
				if (m_expiredate.equals("-1")) {
					ret = 2;
					QDataBase.getInstance()
								.deleteList(this);
				} else if (m_expiredate.compareTo(now) < 0) {
					ret = 1;
					QDataBase.getInstance()
								.deleteList(this);
				}
			}
			return ret;
		}

		/**
		 * Unlike isExpireContent, this ignores m_dir and deletes nothing. The string comparison
		 * follows time order only for 14-digit yyyyMMddHHmmss values, and the default "0" sorts
		 * before any such value, so it counts as expired.
		 */
		public boolean isExpireContentToDownload() {
			SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");
			String now = dayTime.format(new Date(System.currentTimeMillis()));

			return m_expiredate.compareTo(now) < 0;
		}

		/**
		 * Builds the lookup URL from file index, user id, a "vod" or "down" segment chosen by
		 * whether the entry is streaming, and buy id. chkyn picks a trailing Y or N.
		 */
		public Uri getUri(boolean chkyn) {
			String dir = "vod";
			if (!m_dir.equals("streaming")) {
				dir = "down";
			}

			String url = String.format("%s/%s/%s/%s/%s/Y", "http://content.example/mobile/contents/urlinfo",
										m_fileidx, m_userid, dir, m_buyid);
			if (!chkyn) {
				url = String.format("%s/%s/%s/%s/%s/N", "http://content.example/mobile/contents/urlinfo", m_fileidx,
									m_userid, dir, m_buyid);
			}

			Uri retUri = Uri.parse(url);
			return retUri;
		}


		/**
		 * Replaces the last four characters with .mp4, e.g. "lecture.avi" becomes "lecture.mp4". A
		 * name shorter than four characters throws StringIndexOutOfBoundsException.
		 */
		public String getFilename() {
			return m_filename.substring(0, m_filename.length() - 4) + ".mp4";
		}
	}

	/**
	 * The JVM initializes this holder class once, on the first getInstance call, so the single
	 * instance is created lazily.
	 */
	static private class Singleton {
		private static final QDataBase instance = new QDataBase();
	}

	static public QDataBase getInstance() {
		return Singleton.instance;
	}

	QDataBase() {}

	/**
	 * Both constructors open the database at once, which runs onCreate or onUpgrade, and assign
	 * the outer class's handles before init reassigns them.
	 */
	private class QDBHelper
			extends SQLiteOpenHelper {

		public QDBHelper(final Context context, final String name,
				final SQLiteDatabase.CursorFactory factory, final int version) {
			super(context, name, factory, version);

			m_writeDB = getWritableDatabase();
			m_readDB = getWritableDatabase();
		}

		public QDBHelper(final Context context, final String name,
				final SQLiteDatabase.CursorFactory factory, final int version,
				final DatabaseErrorHandler errorHandler) {
			super(context, name, factory, version, errorHandler);
			m_writeDB = getWritableDatabase();
			m_readDB = getWritableDatabase();
		}

		/**
		 * Creates all three tables, and IF NOT EXISTS lets onUpgrade call this again without
		 * touching the tables that already exist. Any SQL error is ignored.
		 */
		@Override
		public void onCreate(final SQLiteDatabase db) {
			try {
				String query = "CREATE TABLE IF NOT EXISTS `savelist` (\n" +
						"\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
						"\t`groupname`\tTEXT NOT NULL,\n" +
						"\t`userid`\tTEXT NOT NULL,\n" +
						"\t`fileidx`\tTEXT NOT NULL,\n" +
						"\t`boardidx`\tTEXT NOT NULL,\n" +
						"\t`dir`\tTEXT NOT NULL,\n" +
						"\t`filename`\tTEXT NOT NULL,\n" +
						"\t`duration`\tTEXT NOT NULL,\n" +
						"\t`imgurl`\tTEXT NOT NULL,\n" +
						"\t`cate`\tTEXT NOT NULL,\n" +
						"\t`fsize`\tLONG NOT NULL DEFAULT 0,\n" +
						"\t`cursize`\tLONG NOT NULL DEFAULT 0,\n" +
						"\t`saveorder`\tINTEGER NOT NULL DEFAULT 0,\n" +
						"\t`expiredate`\tTEXT,\n" +
						"\t`playtime`\tLONG NOT NULL DEFAULT 0,\n" +
						"\t`buyid`\tTEXT NOT NULL\n" +
						")";
				db.execSQL(query);

				query = "CREATE TABLE IF NOT EXISTS `setting` (\n" +
						"\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
						"\t`defaultplayer`\tINTEGER NOT NULL DEFAULT 0,\n" +
						"\t`pushdata`\tINTEGER NOT NULL DEFAULT 0,\n" +
						"\t`pushdatapreview`\tINTEGER NOT NULL DEFAULT 0,\n" +
						"\t`sdcard`\tINTEGER NOT NULL DEFAULT 0,\n" +
						"\t`autologin`\tINTEGER NOT NULL DEFAULT 0,\n" +
						"\t`wificheck`\tINTEGER NOT NULL DEFAULT 0\n" +
						")";
				db.execSQL(query);

				// 재생목록 그룹
				query = "CREATE TABLE IF NOT EXISTS `grouplist` (\n" +
						"\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
						"\t`groupname`\tTEXT NOT NULL\n" +
						")";
				db.execSQL(query);
			} catch (Exception e) {}
		}

		/**
		 * Drops only savelist before recreating it, so saved entries are lost on a version
		 * increase while setting and grouplist rows survive.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			if (oldVersion < newVersion) {
				try {
					db.execSQL("DROP TABLE IF EXISTS `savelist`");

					onCreate(db);
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Passed to the helper, and raising it makes onUpgrade run on existing databases.
	 */
	private static final int	DB_VERSION				= 1;

	public final static String	TABLE_SAVE_LIST			= "savelist";
	public final static String	TABLE_SETTING			= "setting";
	public final static String	TABLE_GROUP				= "grouplist";

	/**
	 * Fixed group names for callers, and no method in this class treats them specially.
	 */
	public static final String	NOWPLAYLIST_GROUP_NAME	= "_nowplaylist_taej1b";
	public static final String	DOWNLOAD_GROUP_NAME		= "_download_taej1b";

	private QDBHelper			m_dbHelper;
	private SQLiteDatabase		m_writeDB;
	private SQLiteDatabase		m_readDB;
	private QSettingData		m_settingData;

	/**
	 * The database file lives under QUtil's path(false) directory, so the first run creates it
	 * there.
	 */
	public void init(final Context context) {
		m_dbHelper = new QDBHelper(context, QUtil.getInstance()
													.getPath(false) + "/data.db", null, DB_VERSION);
		m_writeDB = m_dbHelper.getWritableDatabase();
		m_readDB = m_dbHelper.getReadableDatabase();

		m_settingData = QSettingData.getInstance();
		readSetting();
	}

	// 작은따옴표를 이스케이프하여 SQL 문자열 리터럴 안에 넣을 수 있게 함
	private static String escapeSql(String value) {
		// String.valueOf turns null into "null" instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns -10000 when a row with the same group, file index, dir and buy id exists, else the
	 * new row id, or -1 on error. m_order is set to the group's current row count so the entry
	 * appends last, e.g. a group holding 3 rows gives saveorder 3, and the caller's object sees
	 * that value.
	 */
	public long insertList(content content) {
		long ret = -1;

		try {
			String query = String.format("SELECT id FROM %s WHERE groupname='%s' AND fileidx='%s' AND dir='%s' AND buyid='%s'", QDataBase.TABLE_SAVE_LIST, escapeSql(content.m_groupname), escapeSql(content.m_fileidx), escapeSql(content.m_dir), escapeSql(content.m_buyid));
			if (getQueryCount(query) > 0) {
				ret = -10000;
			} else {
				ContentValues values = new ContentValues();
				values.put("groupname", content.m_groupname);
				values.put("userid", content.m_userid);
				values.put("fileidx", content.m_fileidx);
				values.put("boardidx", content.m_boardidx);
				values.put("dir", content.m_dir);
				values.put("filename", content.m_filename);
				values.put("duration", content.m_duration);
				values.put("fsize", content.m_fsize);
				values.put("cursize", content.m_cursize);
				content.m_order = getInstance().getGroupCount(content.m_groupname);
				values.put("saveorder", content.m_order);
				values.put("expiredate", content.m_expiredate);
				values.put("cate", content.m_cate);
				values.put("imgurl", content.m_imgurl);
				values.put("playtime", content.m_playtime);
				values.put("buyid", content.m_buyid);

				ret = m_writeDB.insert(TABLE_SAVE_LIST, null, values);
			}
		} catch (Exception e) {}

		return ret;
	}

	/**
	 * Counts the rows the query returns, and yields 0 if the query fails.
	 */
	public int getQueryCount(String query) {
		int retcnt = 0;
		try {
			Cursor c = m_readDB.rawQuery(query, null);
			retcnt = c.getCount();
			c.close();
		} catch (Exception e) {}

		return retcnt;
	}

	/**
	 * count(*) always yields one row, so reading column 0 after one moveToNext is enough.
	 */
	public int getGroupCount(String groupname) {
		int cnt = 0;
		try {
			String query = String.format("SELECT count(*) from %s WHERE groupname='%s'", TABLE_SAVE_LIST, escapeSql(groupname));
			Cursor c = m_readDB.rawQuery(query, null);

			c.moveToNext();
			cnt = c.getInt(0);
			c.close();
		} catch (Exception e) {}

		return cnt;
	}

	/**
	 * Deletes the thumbnail image/<fileidx> first, ignoring its failure, then the row matched on
	 * the full key. Returns the number of rows deleted.
	 */
	public long deleteList(content content) {
		long ret = -1;
		try {
			String imgpath = QUtil.getInstance()
									.getPath(false) + "/image";
			try {
				//썸네일 이미지 삭제
				File df = new File(imgpath, content.m_fileidx);
				df.delete();
			} catch (Exception e) {}

			String where = String.format("groupname='%s' AND fileidx='%s' AND dir='%s' AND buyid='%s'", escapeSql(content.m_groupname), escapeSql(content.m_fileidx), escapeSql(content.m_dir), escapeSql(content.m_buyid));
			ret = m_writeDB.delete(TABLE_SAVE_LIST, where, null);
		} catch (Exception e) {}
		return ret;
	}

	/**
	 * Matches only file index and dir, so it updates that file's rows in every group and buy id,
	 * and it writes whatever columns values holds.
	 */
	public long updatePlaytime(ContentValues values, content content) {
		long ret = -1;
		try {
			String where = String.format("fileidx='%s' AND dir='%s'", escapeSql(content.m_fileidx), escapeSql(content.m_dir));
			ret = m_writeDB.update(TABLE_SAVE_LIST, values, where, null);
		} catch (Exception e) {}
		return ret;
	}

	public long updateList(ContentValues values, content content) {
		long ret = -1;
		try {
			String where = String.format("groupname='%s' AND fileidx='%s' AND dir='%s' AND buyid='%s'", escapeSql(content.m_groupname), escapeSql(content.m_fileidx), escapeSql(content.m_dir), escapeSql(content.m_buyid));
			ret = m_writeDB.update(TABLE_SAVE_LIST, values, where, null);
		} catch (Exception e) {}
		return ret;
	}

	/**
	 * Returns rows ordered by saveorder, or null instead of an empty list when there are none or
	 * the query fails. cursize (column 8) is not passed, because setContent reads the current size
	 * from the file on disk.
	 */
	public ArrayList<content> getSaveList(String groupTitle) {

		try {
			String query = "SELECT groupname , userid, fileidx, boardidx, dir, filename, duration, fsize, cursize, saveorder, expiredate, cate, imgurl, playtime, buyid FROM " + TABLE_SAVE_LIST + " WHERE groupname='" + escapeSql(groupTitle) + "' ORDER BY saveorder";
			Cursor c = m_readDB.rawQuery(query, null);

			if (c.getCount() > 0) {
				ArrayList<content> list = new ArrayList<QDataBase.content>();
				while (c.moveToNext()) {
					content item = new content();
					item.setContent(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getLong(7), c.getInt(9), c.getString(10), c.getString(11), c.getString(12), c.getLong(13), c.getString(14));

					list.add(item);
				}

				c.close();
				return list;
			}
			c.close();

		} catch (Exception e) {}

		return null;
	}

	/**
	 * Treats any nonzero integer as true. With no row it stores the QSettingData values, so later
	 * updates have a row to change.
	 */
	public void readSetting() {
		try {
			String query = String.format("SELECT defaultplayer,pushdata,pushdatapreview,sdcard,wificheck,autologin FROM %s", TABLE_SETTING);
			Cursor c = m_readDB.rawQuery(query, null);

			if (c.getCount() > 0) {
				c.moveToNext();
				m_settingData.setUseDefaultPlayer(c.getInt(0) != 0 ? true : false);
				m_settingData.setUsePushData(c.getInt(1) != 0 ? true : false);
				m_settingData.setUsePushDataPreview(c.getInt(2) != 0 ? true : false);
				m_settingData.setUseSdcard(c.getInt(3) != 0 ? true : false);
				m_settingData.setUseWifiCheck(c.getInt(4) != 0 ? true : false);
				m_settingData.setUseAutoLogin(c.getInt(5) != 0 ? true : false);
			} else {
				// 셋팅된 값이 없음. 기본 값을 저장하자

				ContentValues contentValues = new ContentValues();
				// ContentValues stores each Boolean as SQLite integer 1 or 0, the form the read
				// branch expects.
				contentValues.put("defaultplayer", m_settingData.getUseDefaultPlayer());
				contentValues.put("pushdata", m_settingData.getUsePushData());
				contentValues.put("pushdatapreview", m_settingData.getUsePushDataPreview());
				contentValues.put("sdcard", m_settingData.getUseSdcard());
				contentValues.put("wificheck", m_settingData.getUseWifiCheck());
				contentValues.put("autologin", m_settingData.getUseAutoLogin());
				m_writeDB.insert(TABLE_SETTING, null, contentValues);
			}
			c.close();
		} catch (Exception e) {}
	}

	/**
	 * The empty where clause updates every row in setting, which is the single row readSetting
	 * creates. colume must name a setting column.
	 */
	public void updateSetting(String colume, boolean value) {
		try {
			ContentValues replaceValues = new ContentValues();
			replaceValues.put(colume, value == true ? 1 : 0);
			m_writeDB.update(TABLE_SETTING, replaceValues, "", null);
		} catch (Exception e) {}
	}

	/**
	 * The default-playlist label always comes first, followed by stored names in cursor order. Two
	 * stored groups give an array of length 3, and on error only the label is returned.
	 */
	public String[] readPlaylistGroup() {
		String[] ret;
		try {
			String query = String.format("SELECT groupname FROM %s", TABLE_GROUP);
			Cursor c = m_readDB.rawQuery(query, null);

			if (c.getCount() <= 0) {
				ret = new String[] {
					"기본 재생목록"
				};
			} else {
				ret = new String[c.getCount() + 1];
				ret[0] = "기본 재생목록";
				int i = 1;
				while (c.moveToNext()) {
					ret[i] = c.getString(0);
					i++;
				}
			}
			c.close();
		} catch (Exception e) {
			ret = new String[] {
				"기본 재생목록"
			};
		}

		return ret;
	}

	/**
	 * grouplist has no unique constraint on groupname, so inserting an existing name adds a second
	 * row.
	 */
	public void insertGroup(String groupname) {
		try {
			ContentValues values = new ContentValues();
			values.put("groupname", groupname);
			m_writeDB.insert(TABLE_GROUP, null, values);

		} catch (Exception e) {

		}
	}

	/**
	 * The same values and where clause rename the group in grouplist and in every savelist entry
	 * that belongs to it.
	 */
	public void updateGroup(String groupname_before, String groupname_after) {
		try {
			ContentValues values = new ContentValues();
			values.put("groupname", groupname_after);
			String where = String.format("groupname='%s'", escapeSql(groupname_before));
			m_writeDB.update(TABLE_GROUP, values, where, null);
			m_writeDB.update(TABLE_SAVE_LIST, values, where, null);
		} catch (Exception e) {}
	}

	/**
	 * Removes each entry's thumbnail file, then the grouplist row, and returns the number of
	 * grouplist rows deleted.
	 */
	public long deleteGroup(String groupname) {
		long ret = -1;
		try {
			// 컨텐츠 썸네일 이미지 먼저 삭제함
			ArrayList<QDataBase.content> list = getSaveList(groupname);

			String imgpath = QUtil.getInstance()
									.getPath(false) + "/image";
			// null here means the group has no entries (or the read failed), so only the group row
			// is deleted.
			if (list == null) {
				String where = String.format("groupname='%s'", escapeSql(groupname));
				ret = m_writeDB.delete(TABLE_GROUP, where, null);
			} else {
				for (int i = 0; i < list.size(); i++) {
					try {
						content file = list.get(i);
						File df = new File(imgpath, file.m_fileidx);
						df.delete();
					} catch (Exception e) {}
				}

				String where = String.format("groupname='%s'", escapeSql(groupname));
				ret = m_writeDB.delete(TABLE_GROUP, where, null);
			}
		} catch (Exception e) {}

		return ret;
	}
}
