/*
 * Checks the rules that the download and save-list code rests on. These cover decoding a content
 * list, expiry of streaming and local rows, duplicate refusal and group renames in QDataBase,
 * resumed and restarted downloads, a row of unknown size with a broken thumbnail, a toast without
 * a view, the save list's filter, and QHttp's error result. setUp brings up QUtil,
 * QExternalStorage and the database, in that order, before each test. Download tests use either
 * the local site or a server of their own.
 */
package com.garlaro.filetour;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.garlaro.filetour.SaveList.QDownload;
import com.garlaro.filetour.UTIL.QContentCreater;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QExternalStorage;
import com.garlaro.filetour.UTIL.QHttp;
import com.garlaro.filetour.UTIL.QUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The rules the download and save-list jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * Expiry stamps written as year, month, day, hour, minute and second: one long past and one
     * far ahead.
     */
    static final String PAST = "20200101000000", FUTURE = "20991231235959";
    private Activity act;
    private QDataBase db;
    private String dir;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        QUtil.getInstance().init(act);
        QExternalStorage.getInstance().init();
        // getPath(false) gives the non-SD path, and mkdirs makes sure the tests can write files
        // into it.
        dir = QUtil.getInstance().getPath(false);
        new File(dir).mkdirs();
        db = QDataBase.getInstance();
        db.init(act);
    }

    private QDataBase.content content(String group, String fileidx, String where, String name, String expire) {
        QDataBase.content c = new QDataBase.content();
        // Only the group, file index, location, name and expiry vary; every other field is fixed
        // for all rows.
        c.setContent(group, "u1", fileidx, "101", where, name, "60", 24364, 0, expire, "다큐", "", 0, "b1");
        return c;
    }

    @Test
    public void contentCreaterDropsIncompleteEntriesAndFillsDefaults() {
        // A is complete, B has no imgurl, and C has an empty duration, category and imgurl. The
        // payload is Base64 of the UTF-8 JSON, the form QCrypto decodes.
        String json = "[{\"file_name\":\"A.mp4\",\"userid\":\"u1\",\"boardidx\":\"101\",\"fileidx\":\"1\",\"size\":\"10\",\"duration\":\"5\",\"cate\":\"영화\",\"expiredate\":\"" + FUTURE + "\",\"imgurl\":\"http://img/a.png\"},"
                + "{\"file_name\":\"B.mp4\",\"userid\":\"u1\",\"boardidx\":\"101\",\"fileidx\":\"2\",\"size\":\"10\",\"duration\":\"5\",\"cate\":\"영화\",\"expiredate\":\"" + FUTURE + "\"},"
                + "{\"file_name\":\"C.mp4\",\"userid\":\"u1\",\"boardidx\":\"101\",\"fileidx\":\"3\",\"size\":\"10\",\"duration\":\"\",\"cate\":\"\",\"expiredate\":\"" + FUTURE + "\",\"imgurl\":\"\"}]";
        QContentCreater cc = new QContentCreater(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), QDataBase.DOWNLOAD_GROUP_NAME, 0, "b1");
        // Status 0 for a decodable payload, and -1 below for text that is not Base64.
        assertEquals(0, cc.getStatus());
        List<QDataBase.content> list = cc.getContentArrayList();
        assertEquals(2, list.size()); // B lacks imgurl
        assertEquals("1", list.get(0).m_fileidx);
        assertEquals(10, list.get(0).m_fsize);
        assertEquals("http://img/a.png", list.get(0).m_imgurl);
        QDataBase.content c = list.get(1);
        // An empty imgurl is accepted where a missing one is not, and empty values get defaults
        // instead.
        assertEquals("0|기타|", c.m_duration + "|" + c.m_cate + "|" + c.m_imgurl);

        assertEquals(-1, new QContentCreater("%%% not base64", QDataBase.DOWNLOAD_GROUP_NAME, 0, "b1").getStatus());
    }

    @Test
    public void expiryRulesAndFilename() {
        // The local row has a past date, yet it counts as live because its location is a directory
        // rather than streaming.
        QDataBase.content past = content("G", "1", "streaming", "clip.mkv", PAST), used = content("G", "2", "streaming", "clip.mkv", "-1"),
                live = content("G", "3", "streaming", "clip.mkv", FUTURE), local = content("G", "4", dir, "clip.mkv", PAST);
        for (QDataBase.content c : Arrays.asList(past, used, live, local)) db.insertList(c);
        // streaming rows: 1 = expired, 2 = play count used up ("-1"); both are removed from data.db. Local rows never expire here.
        assertEquals(1, past.isExpireContent());
        assertEquals(2, used.isExpireContent());
        assertEquals(0, live.isExpireContent());
        assertEquals(0, local.isExpireContent());
        // Only rows 3 and 4 remain, each still in state 1.
        assertEquals("3:1 4:1", DownloadTest.states(db.getSaveList("G")));
        // for a download, any past date (and "-1") is expired, wherever the row is
        assertTrue(local.isExpireContentToDownload());
        assertTrue(used.isExpireContentToDownload());
        assertFalse(live.isExpireContentToDownload());
        // The file name keeps its base but always ends in .mp4, whatever the stored extension.
        assertEquals("clip.mp4", local.getFilename());
    }

    @Test
    public void dataBaseRefusesDuplicatesAndRenamesGroups() {
        QDataBase.content c = content("G1", "7", dir, "a.mp4", FUTURE);
        assertTrue(db.insertList(c) > 0);
        // An identical second row is refused with a negative code rather than added.
        assertEquals(-10000, db.insertList(content("G1", "7", dir, "a.mp4", FUTURE)));
        db.insertGroup("G1");
        db.updateGroup("G1", "G2");
        // The default play list stays first in the group list, and renaming a group also moves its
        // saved rows.
        assertArrayEquals(new String[]{"기본 재생목록", "G2"}, db.readPlaylistGroup());
        assertNull(db.getSaveList("G1"));
        assertEquals("7:1", DownloadTest.states(db.getSaveList("G2")));
    }

    @Test
    public void downloadResumesAPartialFileWithARangeRequest() throws Exception {
        App.site();
        long mark = App.siteMark();
        // The first 1000 bytes of the full file are written to act as a download broken off at
        // that point.
        byte[] road = Files.readAllBytes(new File(DownloadTest.MEDIA, "road.mp4").toPath());
        File file = new File(dir, "Long Road.mp4");
        Files.write(file.toPath(), Arrays.copyOf(road, 1000));
        QDataBase.content c = content(QDataBase.DOWNLOAD_GROUP_NAME, "1003", dir, "Long Road.mp4", FUTURE);
        // Building the content reads the existing file's length as the current size.
        assertEquals(1000, c.m_cursize);
        QListItem item = new QListItem(act, c);
        // addItem sets the adapter's download callback on the item.
        new QListViewAdapter(act).addItem(item);
        item.startDownload();
        // State 4 is complete, as in the save-list test's numbering.
        assertTrue(App.until(() -> c.m_downstate == 4, 5000));
        assertArrayEquals(road, Files.readAllBytes(file.toPath()));
        String log = App.siteLog(mark);
        // The download first asks the site for its URL, then resumes with a Range request from
        // byte 1000.
        assertTrue(log, log.contains("GET /mobile/contents/urlinfo/1003/u1/down/b1/Y "));
        assertTrue(log, log.contains("GET /media/road.mp4 Range=bytes=1000- "));
    }

    @Test
    public void downloadStartsOverWhenTheServerIgnoresTheRange() throws Exception {
        byte[] road = Files.readAllBytes(new File(DownloadTest.MEDIA, "road.mp4").toPath());
        // A server of its own that always answers 200 with the whole file, whatever Range header
        // it gets.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(200, road.length); ex.getResponseBody().write(road); ex.close(); });
        server.start();
        File file = new File(dir, "Long Road.mp4");
        Files.write(file.toPath(), Arrays.copyOf(road, 1000));
        QDataBase.content c = content(QDataBase.DOWNLOAD_GROUP_NAME, "1003", dir, "Long Road.mp4", FUTURE);
        QListItem item = new QListItem(act, c);
        new QListViewAdapter(act).addItem(item);
        QDownload download = DownloadTest.field(item, "m_download");
        // setDownload is given this server's URL directly and runs on its own thread while the
        // main looper is stepped.
        new Thread(() -> download.setDownload("http://localhost:" + server.getAddress().getPort() + "/road.mp4")).start();
        assertTrue(App.until(() -> c.m_downstate == 4, 5000));
        server.stop(0);
        // After a 200 to a ranged request the file is rewritten from the start, not appended, so
        // it equals the source exactly.
        assertArrayEquals(road, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aRowOfUnknownSizeWaitsAndABrokenThumbnailIsNotKept() throws Exception {
        // A raw socket lets the response be cut mid-chunk: the chunk header announces 0x100, or
        // 256, bytes, but only 10 follow before the socket closes.
        ServerSocket images = new ServerSocket(0);
        Thread server = new Thread(() -> {
            try (Socket s = images.accept()) { // the thumbnail breaks off in its first chunk
                s.getInputStream().read(new byte[4096]);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        server.start();
        QDataBase.content c = content("G", "9", dir, "new.mp4", FUTURE);
        c.m_fsize = 0; // listed before its size is known
        c.m_imgurl = "http://localhost:" + images.getLocalPort() + "/9.png";
        QListItem it = new QListItem(act, c);
        // Input type 0 makes getView build a download row.
        it.setInputType(0);
        QListViewAdapter ad = new QListViewAdapter(act);
        ad.addItem(it);
        // A row of size 0 still renders, and its texts include 대기.
        assertTrue(DownloadTest.texts(ad.getView(0, null, null)).contains("대기"));
        // Once the image server thread has closed its socket, time is given for the thumbnail
        // loader to meet the broken body.
        assertTrue(App.until(() -> !server.isAlive(), 5000));
        images.close();
        App.run(500);
        assertFalse(new File(dir + "/image/9").exists());
    }

    @Test
    public void toastWithoutAViewStillShows() { // as on platforms that give a text toast no view
        // With noView set, a text toast comes with no view, and showToastMessage must still show
        // its text.
        LegacyToast.noView = true;
        try {
            QUtil.getInstance().showToastMessage("저장되었습니다.");
            assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset in finally so that later tests get toasts with views again.
            LegacyToast.noView = false;
        }
    }

    @Test
    public void saveListFiltersByCategoryAndState() {
        QListViewAdapter ad = new QListViewAdapter(act);
        String[] cates = {"영화", "영화", "방송", "방송", "기타"};
        for (int i = 0; i < 5; i++) { // states 1 waiting, 2 started, 3 downloading, 4 complete, 5 failed
            QDataBase.content c = content("G", "" + i, dir, "f" + i + ".mp4", FUTURE);
            c.m_cate = cates[i];
            c.m_downstate = i + 1;
            QListItem it = new QListItem(act, c);
            it.setInputType(0);
            ad.addItem(it);
        }
        // Each case gives the category, the state spinner position and the rows expected to be
        // visible. For example, "방송" at 0 shows rows 2 and 3, and "영화" at 3 shows none, since
        // neither of its rows is in state 4.
        String[][] cases = {{"전체", "0", "01234"}, {"전체", "1", "0"}, {"전체", "2", "12"}, {"전체", "3", "3"}, {"전체", "4", "4"}, {"방송", "0", "23"}, {"영화", "3", ""}};
        for (String[] k : cases) {
            ad.showListToGroup(k[0], Integer.parseInt(k[1]));
            StringBuilder shown = new StringBuilder();
            // A fresh view on each call means visibility is never carried over from a recycled
            // row; rows the filter leaves out report GONE.
            for (int i = 0; i < 5; i++) if (ad.getView(i, null, null).getVisibility() == View.VISIBLE) shown.append(i);
            assertEquals(k[0] + " " + k[1], k[2], shown.toString());
        }
    }

    @Test
    public void httpGivesErrorOnAFailedRequest() throws Exception {
        App.site();
        // Neither a missing page nor a string that is not a URL throws; both come back as "ERROR".
        assertEquals("ERROR", new QHttp().ConnectGet("http://www.service.example/no/such/page"));
        assertEquals("ERROR", new QHttp().ConnectGet("not a url"));
    }
}
