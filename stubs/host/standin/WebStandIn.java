/*
 * Stand-in for the web the app talks to: its three music search sites, the pages that turn a found
 * song into a file address, the song files, the lyrics and album-art services and the error-report
 * server. One small HTTP server on 127.0.0.1; start() points the JVM's http.proxyHost/http.proxyPort
 * at it, so the app's own addresses reach it unchanged. It routes by what the app's plain code adds
 * to an address (parameters, and the paths this server hands out itself) and by the form of the
 * request (method, body, User-Agent), never by host; addresses it hands out reuse the request's
 * own Host header. Songs come from stubs/catalog.txt; each file is a silent MP3 of the song's length.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers every request with one handler that chooses a reply from the request's method, POST
 * body, path prefix and query parameter names, so the same catalog rows feed three search pages in
 * different formats, song pages, MP3 files, cover images, album and artist XML, lyrics, and a list
 * of posted reports. The constructor reads stubs/catalog.txt and binds a loopback port chosen by
 * the system. start() sets the JVM-wide proxy properties only after the server is running, and
 * stop() clears them again. Song ids are catalog indexes plus one, and song() turns any path or
 * form value back into an id, giving 0 for anything outside the catalog. find() matches every
 * query word as a substring of title, artist and album, and each site pages those hits by (page -
 * 1) times its page size.
 */
public final class WebStandIn {
    /** Results per page of the site that pages by "p" alone (the others send their own limit). */
    static final int HTML_PAGE_SIZE = 3;
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final int[] COLORS = {0x2E86C1, 0xC0392B, 0x27AE60, 0xF39C12, 0x8E44AD, 0x16A085};

    private final HttpServer server;
    /** One row per song: title, artist, album, seconds, lyrics; its id is its index + 1. */
    private final List<String[]> songs = new ArrayList<>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    private WebStandIn() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "catalog.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                songs.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public static WebStandIn start() {
        try {
            WebStandIn web = new WebStandIn();
            web.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(web.server.getAddress().getPort()));
            return web;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Bodies of the error reports received, oldest first. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            List<String[]> params = params(uri.getRawQuery());
            String base = "http://" + host(ex);
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (body.startsWith("t=0&f=")) {
                    // a song's source page, asked for by its id in a form body
                    sourcePage(ex, base, URLDecoder.decode(body.substring(6), "GBK"));
                } else {
                    reports.add(body);
                    send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/mp3/")) {
                mp3(ex, song(path));
            } else if (path.startsWith("/art/")) {
                send(ex, 200, "image/png", png(song(path)));
            } else if (path.startsWith("/play/")) {
                songPage(ex, base, song(path));
            } else if (path.contains("/dl/")) {
                int id = song(path);
                ex.getResponseHeaders().set("Location", base + "/mp3/" + id + ".mp3");
                ex.sendResponseHeaders(id > 0 ? 302 : 404, -1);
            } else if (value(params, "artist") != null && value(params, "album") != null) {
                albumInfo(ex, base, value(params, "artist"), value(params, "album"));
            } else if (value(params, "api_key") != null && value(params, "limit") != null) {
                artistInfo(ex, base, before(params, "api_key"));
            } else if (value(params, "limit") != null && value(params, "page") != null) {
                String agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"));
                int limit = number(value(params, "limit"));
                int page = number(value(params, "page"));
                if (agent.contains("Chrome")) {
                    songSite(ex, before(params, "limit"), limit, page);
                } else {
                    trackSite(ex, base, before(params, "limit"), limit, page);
                }
            } else if (value(params, "p") != null) {
                htmlSite(ex, before(params, "p"), number(value(params, "p")));
            } else {
                lyrics(ex, uri.getRawPath() + "?" + uri.getRawQuery());
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Site 1: HTML result items with a Next link; its songs resolve through a /dl/ redirect. */
    private void htmlSite(HttpExchange ex, String query, int page) throws IOException {
        List<Integer> hits = find(query);
        int from = (page - 1) * HTML_PAGE_SIZE;
        StringBuilder h = new StringBuilder("<html><body><div class=\"results\">\n");
        for (int i = Math.max(from, 0); i < Math.min(from + HTML_PAGE_SIZE, hits.size()); i++) {
            int id = hits.get(i);
            String[] s = songs.get(id - 1);
            h.append("<div class=\"searchResultsItem\"><div class=\"resTP\">")
                    .append("<a href=\"/file/").append(id).append("\">").append(esc(s[0])).append(".mp3</a> ")
                    .append("<a href=\"/track-").append(id).append("/\">").append(esc(s[1])).append("</a> ")
                    .append("<a href=\"/more/").append(id).append("\">more</a></div>")
                    .append("<font class=\"filename\">Filename: ").append(esc(s[0])).append(".mp3</font> ")
                    .append("<span class=\"vidDuration\">").append(length(s)).append("</span></div>\n");
        }
        h.append("</div><div class=\"nhsNavigation\">");
        if (from + HTML_PAGE_SIZE < hits.size()) {
            h.append("<a href=\"search.php?q=").append(enc(query)).append("&amp;p=").append(page + 1)
                    .append("\">Next</a>");
        }
        h.append("</div></body></html>");
        send(ex, 200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Site 2: a GB2312 page, result table rows and page links; two kinds of song links. */
    private void songSite(HttpExchange ex, String query, int limit, int page) throws IOException {
        List<Integer> hits = find(query);
        int from = (page - 1) * limit;
        StringBuilder h = new StringBuilder("<html><body><div id=\"otherResult\">\n<table id=\"otherTable\">\n")
                .append("<tr><th>No.</th><th>Song</th><th>Singer</th><th>Album</th><th>Length</th><th>Play</th></tr>\n");
        for (int i = Math.max(from, 0); i < Math.min(from + limit, hits.size()); i++) {
            int id = hits.get(i);
            String[] s = songs.get(id - 1);
            String play = id % 2 == 0 ? "window.open('/play/" + id + "')" : "qqDownload({id:'song-" + id + "'})";
            h.append("<tr><td>").append(i + 1).append("</td><td><dt>").append(esc(s[0]))
                    .append("</dt></td><td><a href=\"#\">").append(esc(s[1]))
                    .append("</a></td><td><a href=\"#\">").append(esc(s[2]))
                    .append("</a></td><td>").append(length(s))
                    .append("</td><td><a href=\"#\" onclick=\"").append(play).append("\">Play</a></td></tr>\n");
        }
        h.append("</table>\n<div class=\"page_tag\">");
        String link = "<a href=?w=" + enc(query) + "&limit=" + limit + "&page=";
        if (page > 1) {
            h.append(link).append(page - 1).append(" data-uigs=\"music_page=up\">Prev</a>");
        }
        if (from + limit < hits.size()) {
            h.append(link).append(page + 1).append(" data-uigs=\"music_page=down\">Next</a>");
        }
        h.append(" </div>\n</div>\n<script></script></body></html>");
        send(ex, 200, "text/html; charset=gb2312", h.toString().getBytes(GB2312));
    }

    /** Site 3: JSON tracks with the total found; the file address plays as it is. */
    private void trackSite(HttpExchange ex, String base, String query, int limit, int page) throws IOException {
        List<Integer> hits = find(query);
        int from = (page - 1) * limit;
        StringBuilder j = new StringBuilder("{\"found\":\"").append(hits.size()).append("\",\"tracks\":[");
        for (int i = Math.max(from, 0); i < Math.min(from + limit, hits.size()); i++) {
            int id = hits.get(i);
            String[] s = songs.get(id - 1);
            j.append(i > from ? "," : "").append("{\"track\":\"").append(json(s[0]))
                    .append("\",\"artist\":\"").append(json(s[1]))
                    .append("\",\"file\":\"").append(base).append("/mp3/").append(id).append(".mp3")
                    .append("\",\"size\":\"").append(Mp3.silence(seconds(s)).length).append("\"}");
        }
        j.append("]}");
        send(ex, 200, "application/json", j.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Site 2's song page: the file address in its download button. */
    private void songPage(HttpExchange ex, String base, int id) throws IOException {
        if (id < 1) {
            send(ex, 404, "text/html", new byte[0]);
            return;
        }
        String h = "<html><body><h1>" + esc(songs.get(id - 1)[0]) + "</h1><div class=\"btn_area\"><a href=\""
                + base + "/mp3/" + id + ".mp3\">Download</a></div></body></html>";
        send(ex, 200, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    /** Site 2's other song link: the source list of the song posted by id. */
    private void sourcePage(HttpExchange ex, String base, String songId) throws IOException {
        int id = song(songId);
        String h = id < 1 ? "<html><body>no such song</body></html>"
                : "<html><body><dl class=\"source\"><dt>" + esc(songs.get(id - 1)[0]) + "</dt><dd><a href=\""
                + base + "/mp3/" + id + ".mp3\">mp3</a></dd></dl></body></html>";
        send(ex, 200, "text/html; charset=gbk", h.getBytes("GBK"));
    }

    private void mp3(HttpExchange ex, int id) throws IOException {
        if (id < 1) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = Mp3.silence(seconds(songs.get(id - 1)));
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only an open-ended Range of the form "bytes=N-" is honoured. A closed range such as
        // "bytes=0-99", or a suffix range, gets the whole file with 200, where an HTTP server may
        // send 206 with just that part. For a 1000-byte file, "bytes=400-" gives 206 with bytes
        // 400 to 999 and Content-Range "bytes 400-999/1000". "bytes=0-" gives 200, because from is
        // 0.
        int from = range != null && range.matches("bytes=\\d+-") ? number(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] rest = new byte[data.length - from];
            System.arraycopy(data, from, rest, 0, rest.length);
            send(ex, 206, "audio/mpeg", rest);
        } else {
            send(ex, 200, "audio/mpeg", data);
        }
    }

    private void albumInfo(HttpExchange ex, String base, String artist, String album) throws IOException {
        int id = 0;
        for (int i = songs.size(); i >= 1; i--) {
            String[] s = songs.get(i - 1);
            if (!album.isEmpty() && s[1].equalsIgnoreCase(artist) && s[2].equalsIgnoreCase(album)) {
                id = i;
            }
        }
        String x = id < 1 ? "<info status=\"failed\"><error>album not found</error></info>"
                : "<info><album><title>" + esc(album) + "</title><artist>" + esc(artist)
                + "</artist><image size=\"extralarge\">" + base + "/art/" + id + ".png</image></album></info>";
        send(ex, 200, "text/xml; charset=utf-8", x.getBytes(StandardCharsets.UTF_8));
    }

    private void artistInfo(HttpExchange ex, String base, String artist) throws IOException {
        int id = 0;
        for (int i = songs.size(); i >= 1; i--) {
            if (songs.get(i - 1)[1].equalsIgnoreCase(artist)) {
                id = i;
            }
        }
        String x = "<info><results>" + (id < 1 ? "" : "<artist><name>" + esc(artist)
                + "</name><size name=\"extralarge\">" + base + "/art/" + id + ".png</size></artist>")
                + "</results></info>";
        send(ex, 200, "text/xml; charset=utf-8", x.getBytes(StandardCharsets.UTF_8));
    }

    /** The lyrics of the song whose title and artist the address holds (the longest title wins). */
    private void lyrics(HttpExchange ex, String address) throws IOException {
        String words = address;
        try {
            words = URLDecoder.decode(address, "UTF-8");
        } catch (IllegalArgumentException e) {
            // keep the raw address
        }
        words = words.toLowerCase(Locale.ROOT);
        String[] best = null;
        for (String[] s : songs) {
            if (words.contains(s[0].toLowerCase(Locale.ROOT)) && words.contains(s[1].toLowerCase(Locale.ROOT))
                    && (best == null || s[0].length() > best[0].length())) {
                best = s;
            }
        }
        String h = "<html><body>" + (best == null ? "<p>No lyrics found.</p>"
                : "<div class=\"lrc-content\"><p id=\"lyricCont-0\">" + esc(best[4]).replace(" / ", "<br>")
                + "</p></div>") + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    /** Ids of the songs whose title, artist and album hold every word of the query. */
    private List<Integer> find(String query) {
        List<Integer> hits = new ArrayList<>();
        String[] words = String.valueOf(query).toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (words[0].isEmpty()) {
            return hits;
        }
        for (int i = 0; i < songs.size(); i++) {
            String[] s = songs.get(i);
            String text = (s[0] + " " + s[1] + " " + s[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                hits.add(i + 1);
            }
        }
        return hits;
    }

    /** The song id: the first digits of the last part of a path or name; 0 if not in the catalog. */
    private int song(String text) {
        String last = text.substring(text.lastIndexOf('/') + 1);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(last);
        int id = m.find() ? number(m.group()) : 0;
        return id >= 1 && id <= songs.size() ? id : 0;
    }

    private static int seconds(String[] s) {
        return number(s[3]);
    }

    private static String length(String[] s) {
        return seconds(s) / 60 + ":" + String.format(Locale.ROOT, "%02d", seconds(s) % 60);
    }

    private static List<String[]> params(String rawQuery) {
        List<String[]> list = new ArrayList<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IOException | IllegalArgumentException e) {
                    // keep it raw
                }
                list.add(new String[] {name, value});
            }
        }
        return list;
    }

    private static String value(List<String[]> params, String name) {
        for (String[] p : params) {
            if (p[0].equals(name)) {
                return p[1];
            }
        }
        return null;
    }

    /** The value the app put right before the named parameter, i.e. the words it appended. */
    private static String before(List<String[]> params, String name) {
        for (int i = 1; i < params.size(); i++) {
            if (params.get(i)[0].equals(name)) {
                return params.get(i - 1)[1];
            }
        }
        return "";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : ex.getRequestURI().getRawAuthority();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** An 8x8 PNG of one colour picked from the song id, so covers tell songs apart. */
    static byte[] png(int id) throws IOException {
        int rgb = COLORS[Math.floorMod(id, COLORS.length)];
        byte[] raw = new byte[8 * (1 + 8 * 3)];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int o = y * 25 + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[1024];
        int n = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[] {0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

}
