// Stand-in for the app's backend, which can't be had here: the answers to the line protocol.
package stubserver;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** One reply (a list of lines) per request line, every one computed from the data files. */
final class Commands {
    static final String SEP = "<@SITLP@>";
    static final String REC = "0x03A9";
    static final String FLD = "0x01A9";
    static final String TSEP = "<#>";
    static final int CHUNK = 512;

    /** Sections of the start-up JSON, in the order the client parses them. */
    static final String[] STARTUP = {"MAINMUSIC", "KIDSMUSIC", "RESOURCEMUSIC", "NEWRELEASESMUSIC", "MAINVIDEOS",
            "KIDSVIDEOS", "PODCASTVIDEOS", "PODCASTMUSIC", "ARTISTS", "TESTIMONIES", "RESOURCEVIDEOS", "PLAYLISTS"};
    /** GET_EXTRA_DATA category -> section (3 has none; 6 is sent for kids and podcast videos alike). */
    static final String[] EXTRA = {"MAINMUSIC", "KIDSMUSIC", "RESOURCEMUSIC", null, "ARTISTS", "MAINVIDEOS",
            "KIDSVIDEOS", "TESTIMONIES", "RESOURCEVIDEOS"};
    /** Album query code -> section, and section -> folder digit of its track records. */
    static final Map<String, String> CODES = Map.of("150", "MAINMUSIC", "151", "KIDSMUSIC", "601", "RESOURCEMUSIC",
            "801", "PODCASTMUSIC", "99", "NEWRELEASESMUSIC");
    static final Map<String, String> DIGITS = Map.of("NEWRELEASESMUSIC", "0", "MAINMUSIC", "1", "KIDSMUSIC", "2",
            "TESTIESMUSIC", "3", "RESOURCEMUSIC", "4", "PODCASTMUSIC", "5");

    private final Store st;
    /** E-mail of the last successful LOGIN_ME or REGISTER_ME on this connection. */
    private String user = "";

    Commands(Store st) {
        this.st = st;
    }

    List<String> handle(String line) throws IOException {
        String[] f = line.split(SEP, -1);
        String cmd = f[0].trim();
        switch (cmd) {
            case "SECURITY_CHECK":
                return List.of("PASSED");
            case "GET_WISHES": {
                String[] w = st.rows("wishes.tsv").stream().findFirst().orElse(new String[]{"NO"});
                return List.of("GET_WISHES" + SEP + w[0] + (w.length > 1 && !w[1].isEmpty() ? "<a@a>" + w[1] : ""));
            }
            case "GET_DATA_AT_START_UP":
                return startUp(langs(f, 3));
            case "GET_EXTRA_DATA":
                return extra(f.length > 1 ? f[1] : "", langs(f, 4));
            case "LOGIN_ME":
                return List.of(login(arg(f, 1), Store.clean(raw(f, 2)), arg(f, 3)));
            case "REGISTER_ME":
                return List.of(register(f));
            case "FORGOT_PASSWORD":
                return List.of("FORGOT_PASSWORD" + SEP + forgot(arg(f, 1)));
            case "GET_USER_PROFILE": {
                String[] u = findUser(arg(f, 1));
                return List.of(u == null ? "FAILED" : String.join(SEP, "GET_USER_PROFILE", u[0], u[1], u[2], u[3],
                        u[4].isEmpty() ? "-" : u[4]));
            }
            case "UPDATE_USER_PROFILE":
                return List.of(update(f));
            case "CLIENT_VERSION":
                return List.of("VERSION" + SEP + st.text("version.txt"));
            case "GET_USER_VIDEOS": {
                // user_videos.tsv: email, name of a video the user owns
                List<String> out = new ArrayList<>();
                for (String[] v : st.rows("user_videos.tsv")) {
                    if (v.length > 1 && v[0].equalsIgnoreCase(arg(f, 1))) {
                        out.add("ADD_VIDEOS" + SEP + v[1]);
                    }
                }
                out.add("SAVE_DATA");
                return out;
            }
            default:
                // An album query starts with a code; an empty line or a URL is a query for nothing.
                if (cmd.matches("\\d*") || cmd.startsWith("http")) {
                    return tracks(f);
                }
                return List.of("UNKNOWN_COMMAND");
        }
    }

    private static String raw(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static String arg(String[] f, int i) {
        return raw(f, i).trim();
    }

    /** The user's row padded to its 11 columns, or null. */
    private String[] findUser(String email) {
        String[] u = st.find("users.tsv", email);
        if (u == null) {
            return null;
        }
        String[] p = Arrays.copyOf(u, Math.max(11, u.length));
        Arrays.setAll(p, i -> p[i] == null ? "" : p[i]);
        return p;
    }

    /** Language codes listed from index 'from' on; none listed means all. */
    private static List<Integer> langs(String[] f, int from) {
        List<Integer> l = new ArrayList<>();
        for (int i = from; i < f.length; i++) {
            int c = Store.langCode(f[i]);
            if (c > 0 && !l.contains(c)) {
                l.add(c);
            }
        }
        return l.isEmpty() ? List.of(1, 2, 3, 4, 5, 6) : l;
    }

    /**
     * A section as a JSON array of {"language","contents"}, one object per listed language that has rows.
     * A record is the row's columns after the language, joined by FLD, plus the language code when the
     * row has more than a name; every record ends with REC.
     */
    private String section(String name, List<Integer> langs) {
        List<String> objs = new ArrayList<>();
        List<String[]> rows = st.rows("catalogue/" + name + ".tsv");
        for (int lang : langs) {
            StringBuilder c = new StringBuilder();
            for (String[] r : rows) {
                if (Store.langCode(r[0]) == lang) {
                    c.append(String.join(FLD, Arrays.copyOfRange(r, 1, r.length)));
                    c.append(r.length > 2 ? FLD + lang : "").append(REC);
                }
            }
            if (c.length() > 0) {
                objs.add("{\"language\":\"" + lang + "\",\"contents\":" + quote(c.toString()) + "}");
            }
        }
        return "[" + String.join(",", objs) + "]";
    }

    private List<String> startUp(List<Integer> langs) {
        StringBuilder j = new StringBuilder("{");
        for (String s : STARTUP) {
            j.append(quote(s)).append(':').append(section(s, langs)).append(',');
        }
        List<String> plans = new ArrayList<>();
        for (String[] p : st.rows("plans.tsv")) {
            plans.add(String.join(FLD, p));
        }
        j.append("\"SUBSCRIPTIONS_PLANS\":").append(quote(String.join(REC, plans)));
        List<String> status = new ArrayList<>();
        for (String[] kv : st.rows("transaction_status.tsv")) {
            String v = kv.length > 1 ? kv[1] : "";
            status.add(quote(kv[0]) + ":" + (v.equals("true") || v.equals("false") ? v : quote(v)));
        }
        j.append(",\"TRANSACTIONS_STATUS\":").append(quote(status.isEmpty() ? "" : "{" + String.join(",", status) + "}"));
        return chunks("ADD_ALBUMS", j.append('}').toString());
    }

    private List<String> extra(String cat, List<Integer> langs) {
        int c = cat.matches("\\d") ? Integer.parseInt(cat) : -1;
        String s = c >= 0 && c < EXTRA.length ? EXTRA[c] : null;
        return chunks("ADD_ALBUMS", "{\"RESULT\":" + (s == null ? "[]" : section(s, langs)) + "}");
    }

    /** ADD_TRACKS chunks + SAVE_DATA for "code SEP lang SEP album [SEP email]". */
    private List<String> tracks(String[] f) {
        String code = f[0].trim();
        int lang = Store.langCode(arg(f, 1));
        String album = arg(f, 2);
        String email = f.length > 3 ? arg(f, 3) : user;
        List<String[]> all = st.rows("tracks.tsv");
        List<String[]> picked = new ArrayList<>();
        if (code.equals("97")) {
            // playlist_tracks.tsv: language, playlist, section, album, file -> rows of tracks.tsv
            for (String[] p : st.rows("playlist_tracks.tsv")) {
                if (p.length > 4 && Store.langCode(p[0]) == lang && p[1].equalsIgnoreCase(album)) {
                    for (String[] t : all) {
                        if (t.length >= 10 && p.length > 4 && t[0].equals(p[2]) && t[2].equals(p[3]) && t[3].equals(p[4])) {
                            picked.add(t);
                        }
                    }
                }
            }
        } else if (CODES.containsKey(code)) {
            for (String[] t : all) {
                if (t.length >= 10 && t[0].equals(CODES.get(code)) && Store.langCode(t[1]) == lang && t[2].equalsIgnoreCase(album)) {
                    picked.add(t);
                }
            }
        }
        // tracks.tsv: section, language, album, file, title, priceINR, priceUSD, composer, artist, count
        StringBuilder sb = new StringBuilder();
        for (String[] t : picked) {
            sb.append(String.join(FLD, DIGITS.getOrDefault(t[0], "9") + Store.langCode(t[1]) + "/" + t[2] + "/" + t[3],
                    t[4], t[5], t[7], t[8], t[2], "1", t[9], owns(email, t[2], t[3]) ? "PURCHASED" : "NO", t[6]));
            sb.append(TSEP);
        }
        return chunks("ADD_TRACKS", sb.toString());
    }

    /** purchases.tsv: email, album, file ("*" = the whole album). */
    private boolean owns(String email, String album, String file) {
        for (String[] p : st.rows("purchases.tsv")) {
            if (p.length > 2 && !email.isEmpty() && p[0].equalsIgnoreCase(email) && p[1].equals(album)
                    && (p[2].equals("*") || p[2].equals(file))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> chunks(String tag, String payload) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < payload.length(); ) {
            int end = Math.min(payload.length(), i + CHUNK);
            if (end < payload.length() && Character.isHighSurrogate(payload.charAt(end - 1))) {
                end++;
            }
            out.add(tag + SEP + payload.substring(i, end));
            i = end;
        }
        out.add("SAVE_DATA");
        return out;
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20 || ch > 0x7e) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    // users.tsv: email, password, name, country, dob, phone, plan, subStart, subEnd, offline, status
    private static boolean premium(String[] u) {
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        try {
            Date now = new Date();
            return now.after(df.parse(u[7])) && now.before(df.parse(u[8]));
        } catch (ParseException e) {
            return false;
        }
    }

    /** Devices allowed: the user's plan's, or the last plan's (the client's default) when none matches. */
    private int deviceLimit(String plan) {
        int limit = 2;
        for (String[] p : st.rows("plans.tsv")) {
            if (p.length > 3 && p[3].matches("\\d+")) {
                if (p[0].equalsIgnoreCase(plan)) {
                    return Integer.parseInt(p[3]);
                }
                limit = Integer.parseInt(p[3]);
            }
        }
        return limit;
    }

    private String login(String email, String password, String device) throws IOException {
        synchronized (Store.LOCK) {
            String[] u = findUser(email);
            if (u == null) {
                return "USER_DOESNOT_EXIST";
            }
            if (!u[1].equals(password)) {
                return "PASSWORD_MISMATCH";
            }
            int count = 0;
            boolean known = false;
            for (String[] d : st.rows("devices.tsv")) {
                if (d[0].equalsIgnoreCase(email)) {
                    count++;
                    known |= d.length > 1 && d[1].equals(device);
                }
            }
            if (!known) {
                if (count >= deviceLimit(u[6])) {
                    return "NEW_DEVICE_FOUND";
                }
                st.append("devices.tsv", u[0], device);
            }
            user = u[0];
            boolean p = premium(u);
            String status = u[10].isEmpty() ? "NONE" : u[10];
            // country goes to AccountInfo.userId (profile's country line), name to the token (profile's name)
            return String.join(SEP, "SUCCESS", p ? "YES" : "NO", u[7], u[8], u[9].equals("1") ? "1" : "0",
                    u[3], u[2], status) + (p ? SEP + status : "");
        }
    }

    private String registered(String[] u) {
        user = u[0];
        return premium(u) ? String.join(SEP, "SUCCESS", "YES", u[7], u[8])
                : String.join(SEP, "SUCCESS", "NO", u[7], u[8], u[3].isEmpty() ? "-" : u[3], u[2]);
    }

    /**
     * REGISTER_ME email password name country dob device; an identical repeat from a device the user
     * already has (the client resends after a reconnect) succeeds again, so it gets past no device limit.
     */
    private String register(String[] f) throws IOException {
        if (f.length < 6 || arg(f, 1).isEmpty() || arg(f, 2).isEmpty()) {
            return "FAILED";
        }
        String email = arg(f, 1);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "EMAIL_DOESNOT_EXIST";
        }
        synchronized (Store.LOCK) {
            String[] u = findUser(email);
            String password = Store.clean(f[2]);
            if (u != null) {
                boolean same = u[1].equals(password) && u[2].equals(Store.clean(arg(f, 3)))
                        && u[3].equals(Store.clean(arg(f, 4))) && u[4].equals(Store.clean(arg(f, 5)))
                        && st.rows("devices.tsv").stream().anyMatch(d -> d[0].equalsIgnoreCase(email)
                                && d.length > 1 && d[1].equals(arg(f, 6)));
                return same ? registered(u) : "ALREADY_REGISTERED";
            }
            String[] row = {email, password, arg(f, 3), arg(f, 4), arg(f, 5), "", "", "", "", "0", "FREE"};
            st.append("users.tsv", row);
            if (!arg(f, 6).isEmpty()) {
                st.append("devices.tsv", email, arg(f, 6));
            }
            return registered(findUser(email));
        }
    }

    /** Mail can't be sent here: the request goes into outbox.tsv. */
    private String forgot(String email) throws IOException {
        synchronized (Store.LOCK) {
            if (email.isEmpty() || st.find("users.tsv", email) == null) {
                return "EMAIL_DOESNOT_EXIST";
            }
            st.append("outbox.tsv", email, "PASSWORD_RESET", String.valueOf(System.currentTimeMillis()));
            return "SUCCESS";
        }
    }

    /** UPDATE_USER_PROFILE email password name country dob clientId: rewrites the user's row. */
    private String update(String[] f) throws IOException {
        if (f.length < 6 || arg(f, 2).isEmpty() || arg(f, 3).isEmpty()) {
            return "UPDATE_PROFILE_FAILED";
        }
        synchronized (Store.LOCK) {
            String[] u = findUser(arg(f, 1));
            if (u == null) {
                return "EMAIL_DOESNOT_EXIST";
            }
            u[1] = Store.clean(f[2]);
            u[2] = arg(f, 3);
            u[3] = arg(f, 4);
            u[4] = arg(f, 5);
            st.replace("users.tsv", u);
            return String.join(SEP, "UPDATE_PROFILE_SUCCESS", u[1], u[2], u[3].isEmpty() ? "-" : u[3]);
        }
    }
}
