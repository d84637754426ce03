// Stand-in for the content site (www.service.example, service.example, content.example, img.comic.example):
// downinfo, urlinfo, media and images (Range: bytes=N-) and auto_proc, worked out from catalogue.txt beside this file.
// Run: java stubs/site/SiteServer.java [port [tls port]]   (default 80 and 443). One log line per request on stdout,
// starting "TLS " for HTTPS. HTTPS uses site.p12 beside this file: a self-signed certificate for service.example
// (password stand-in), which the tests trust.
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SiteServer {
    static final Path BASE = Paths.get(System.getProperty("jdk.launcher.sourcefile", "stubs/site/SiteServer.java")).toAbsolutePath().getParent();
    // board, fileidx, file_name, cate, expiredate, media, thumbnail, play limit
    static final List<String[]> ENTRIES = new ArrayList<>();
    // vod+Y requests per fileidx, against the play limit
    static final Map<String, Integer> PLAYS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(BASE.resolve("catalogue.txt"), UTF_8))
            if (!line.isBlank() && !line.startsWith("#"))
                ENTRIES.add(line.split("\\|", -1));
        HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 80), 0);
        char[] password = "stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(BASE.resolve("site.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(args.length > 1 ? Integer.parseInt(args[1]) : 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{server, secure}) {
            s.createContext("/", SiteServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("SiteServer on ports " + server.getAddress().getPort() + " and " + secure.getAddress().getPort() + ", " + ENTRIES.size() + " entries");
    }

    static void handle(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        String path = ex.getRequestURI().getPath(), range = h.getFirst("Range");
        System.out.println((ex instanceof HttpsExchange ? "TLS " : "") + ex.getRequestMethod() + " " + ex.getRequestURI() + " Range=" + range + " UA=" + h.getFirst("User-Agent"));
        String site = "http://" + h.getFirst("Host");
        String[] p = path.split("/", -1);
        try {
            if (path.startsWith("/mobile/contents/downinfo/") && p.length == 6)
                text(ex, 200, downinfo(p[4], p[5], site));
            else if (path.startsWith("/mobile/contents/urlinfo/") && p.length == 9)
                urlinfo(ex, p[4], p[6], p[8], site);
            else if (path.startsWith("/media/") && p.length == 3)
                file(ex, BASE.resolve("media").resolve(p[2]), "video/mp4", range);
            else if (path.startsWith("/img/") && p.length == 3)
                file(ex, BASE.resolve("images").resolve(p[2]), "image/png", range);
            else if (path.equals("/image.php"))
                file(ex, BASE.resolve("images/comic.png"), "image/png", range);
            else if (path.equals("/auto_proc"))
                text(ex, 200, "OK");
            else
                text(ex, 404, "not found");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    // The board's entries as a JSON array, Base64 of its UTF-8 text (what QCrypto.dec_f decodes).
    static String downinfo(String board, String userid, String site) throws IOException {
        StringBuilder sb = new StringBuilder("[");
        for (String[] e : ENTRIES) {
            if (!e[0].equals(board))
                continue;
            Path media = BASE.resolve("media").resolve(e[5]);
            sb.append(sb.length() > 1 ? "," : "").append(String.format(
                    "{\"file_name\":%s,\"userid\":%s,\"boardidx\":%s,\"fileidx\":%s,\"size\":\"%d\",\"duration\":\"%d\",\"cate\":%s,\"expiredate\":%s,\"imgurl\":%s}",
                    q(e[2]), q(userid), q(board), q(e[1]), Files.size(media), mvhdMillis(media) / 1000, q(e[3]), q(e[4]), q(site + "/img/" + e[6])));
        }
        return Base64.getEncoder().encodeToString(sb.append("]").toString().getBytes(UTF_8));
    }

    static void urlinfo(HttpExchange ex, String fileidx, String kind, String chkyn, String site) throws IOException {
        for (String[] e : ENTRIES) {
            if (!e[1].equals(fileidx))
                continue;
            String url = site + "/media/" + e[5];
            if (kind.equals("vod") && chkyn.equals("Y") && !e[7].isEmpty()
                    && PLAYS.merge(fileidx, 1, Integer::sum) > Integer.parseInt(e[7]))
                url += "#play limit of " + e[7] + " used up";
            text(ex, 200, url);
            return;
        }
        text(ex, 404, "unknown fileidx");
    }

    static void file(HttpExchange ex, Path f, String type, String range) throws IOException {
        if (!Files.isRegularFile(f)) {
            text(ex, 404, "not found");
            return;
        }
        byte[] b = Files.readAllBytes(f);
        boolean ranged = range != null && range.matches("bytes=\\d+-");
        int from = ranged ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ranged && from >= b.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (ranged)
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        ex.sendResponseHeaders(ranged ? 206 : 200, b.length - from);
        ex.getResponseBody().write(b, from, b.length - from);
    }

    static void text(HttpExchange ex, int code, String s) throws IOException {
        byte[] b = s.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // Duration in ms from the MP4 header: moov/mvhd timescale and duration.
    static long mvhdMillis(Path f) throws IOException {
        try (DataInputStream d = new DataInputStream(new BufferedInputStream(Files.newInputStream(f)))) {
            for (;;) {
                long size = d.readInt() & 0xffffffffL;
                int type = d.readInt();
                if (type == 0x6d6f6f76) // moov: read its children
                    continue;
                if (type == 0x6d766864) { // mvhd
                    int v = d.readInt() >>> 24;
                    d.skipNBytes(v == 1 ? 16 : 8);
                    long scale = d.readInt() & 0xffffffffL;
                    return (v == 1 ? d.readLong() : d.readInt() & 0xffffffffL) * 1000 / scale;
                }
                d.skipNBytes(size - 8);
            }
        }
    }
}
