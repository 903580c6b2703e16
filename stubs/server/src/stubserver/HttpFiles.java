// Stand-in for the app's backend, which can't be had here: its media files over HTTP and its endless radio audio.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET/HEAD of files under data/http, with Range. A path with no file there may be listed in
 * data/http_aliases.tsv (path, file under data/http), so one small file serves under several names.
 * A GET of a folder (path ending in '/') answers a page that names the folder's files.
 */
final class HttpFiles {
    static final Map<String, String> TYPES = Map.of("mp3", "audio/mpeg", "wav", "audio/wav", "mp4", "video/mp4",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "pdf", "application/pdf",
            "htm", "text/html; charset=utf-8", "html", "text/html; charset=utf-8", "txt", "text/plain; charset=utf-8");
    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private HttpFiles() {}

    /** Reads the request head; returns {method, decoded path, range header or ""}, or null at end of stream. */
    static String[] readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int last = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            last = (last << 8) | b;
            if (last == 0x0D0A0D0A || (last & 0xFFFF) == 0x0A0A || head.size() > 65536) {
                break;
            }
        }
        String[] lines = head.toString(StandardCharsets.UTF_8).split("\r?\n");
        String first = lines[0];
        int sp = first.indexOf(' ');
        int ver = first.lastIndexOf(" HTTP/");
        if (sp < 0) {
            return null;
        }
        // Split on the first space and the last " HTTP/": some paths arrive with raw spaces.
        String target = first.substring(sp + 1, ver > sp ? ver : first.length());
        int q = target.indexOf('?');
        target = decode(q >= 0 ? target.substring(0, q) : target);
        String range = "";
        for (String l : lines) {
            if (l.toLowerCase(Locale.ROOT).startsWith("range:")) {
                range = l.substring(6).trim();
            }
        }
        return new String[]{first.substring(0, sp), target, range};
    }

    /** Percent-decoding as UTF-8 bytes; '+' stays '+'. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
                out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The file a URL path names: under data/http, else through the alias list; null when none. */
    static File resolve(Store st, String path) throws IOException {
        File root = new File(st.dir, "http").getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (f.isFile() && f.toPath().startsWith(root.toPath())) {
            return f;
        }
        String[] a = st.find("http_aliases.tsv", path);
        if (a != null && a.length > 1) {
            File t = new File(root, a[1]).getCanonicalFile();
            return t.isFile() && t.toPath().startsWith(root.toPath()) ? t : null;
        }
        return null;
    }


    static void serve(Socket s, Store st) throws IOException {
        String[] req = readRequest(s.getInputStream());
        if (req == null) {
            return;
        }
        OutputStream out = s.getOutputStream();
        boolean head = req[0].equals("HEAD");
        File f = req[0].equals("GET") || head ? resolve(st, req[1]) : null;
        String listing = f == null && req[1].endsWith("/") ? listing(st, req[1]) : null;
        if (listing != null) {
            byte[] body = listing.getBytes(StandardCharsets.UTF_8);
            out.write(header("200 OK", "text/html; charset=utf-8", body.length, null));
            out.write(head ? new byte[0] : body);
            out.flush();
            return;
        }
        if (f == null) {
            byte[] body = ("Not found: " + req[1] + "\n").getBytes(StandardCharsets.UTF_8);
            out.write(header("404 Not Found", "text/plain; charset=utf-8", body.length, null));
            out.write(head ? new byte[0] : body);
            out.flush();
            return;
        }
        long len = f.length();
        long from = 0;
        long to = len - 1;
        String status = "200 OK";
        String contentRange = null;
        Matcher m = RANGE.matcher(req[2]);
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
            }
            if (from >= len || from > to) {
                out.write(header("416 Range Not Satisfiable", "text/plain", 0, "bytes */" + len));
                out.flush();
                return;
            }
            status = "206 Partial Content";
            contentRange = "bytes " + from + "-" + to + "/" + len;
        }
        String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        out.write(header(status, TYPES.getOrDefault(ext, "application/octet-stream"), to - from + 1, contentRange));
        if (!head) {
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                raf.seek(from);
                byte[] buf = new byte[16384];
                for (long left = to - from + 1; left > 0; ) {
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        }
        out.flush();
    }

    /**
     * A directory URL's listing page: the files in that folder under data/http and the aliased paths
     * directly in it, one link a line; null when it holds none.
     */
    static String listing(Store st, String dir) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        File root = new File(st.dir, "http").getCanonicalFile();
        File d = new File(root, dir).getCanonicalFile();
        File[] files = d.toPath().startsWith(root.toPath()) ? d.listFiles(File::isFile) : null;
        for (File f : files == null ? new File[0] : files) {
            names.add(f.getName());
        }
        for (String[] a : st.rows("http_aliases.tsv")) {
            String rest = a[0].startsWith(dir) ? a[0].substring(dir.length()) : "";
            if (!rest.isEmpty() && !rest.contains("/")) {
                names.add(rest);
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Index of " + dir + "</h1>\n");
        for (String n : names) {
            page.append("<a href=\"").append(n.replace(" ", "%20")).append("\">").append(n).append("</a><br>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    private static byte[] header(String status, String type, long length, String contentRange) {
        return ("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nAccept-Ranges: bytes\r\n" + (contentRange == null ? "" : "Content-Range: " + contentRange + "\r\n")
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** GET /live: 200 audio/mpeg, then the station's audio file over and over until the client goes. */
    static void radio(Socket s, Store st, File audio) throws IOException, InterruptedException {
        String[] req = readRequest(s.getInputStream());
        OutputStream out = s.getOutputStream();
        if (req == null || !req[0].equals("GET") || !req[1].equals("/live") || audio == null) {
            out.write(header("404 Not Found", "text/plain", 0, null));
            out.flush();
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        byte[] bytes = Files.readAllBytes(audio.toPath());
        while (!s.isClosed()) {
            out.write(bytes);
            out.flush();
            Thread.sleep(250);
        }
    }
}
