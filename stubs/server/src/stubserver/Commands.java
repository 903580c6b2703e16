// Stand-in for the app's backend, which can't be had here: the answers to the line protocol.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One reply (a list of lines) per request line, every one computed from the data files. */
final class Commands {
    static final String SEP = "<@SITLP@>";
    static final String REC = "0x03A9";
    static final String FLD = "0x01A9";
    static final String TSEP = "<#>";
    static final int CHUNK = 512;
    static final int TRIAL_DAYS = 7;
    static final DateTimeFormatter DATES = DateTimeFormatter.ofPattern("dd-M-yyyy");

    /** Sections of the start-up JSON, in the order the client parses them. */
    static final String[] STARTUP = {"MAINMUSIC", "KIDSMUSIC", "RESOURCEMUSIC", "NEWRELEASESMUSIC", "MAINVIDEOS",
            "KIDSVIDEOS", "PODCASTVIDEOS", "PODCASTMUSIC", "ARTISTS", "TESTIMONIES", "RESOURCEVIDEOS", "PLAYLISTS"};
    /** GET_EXTRA_DATA category -> section. */
    static final String[] EXTRA = {"MAINMUSIC", "KIDSMUSIC", "RESOURCEMUSIC", "PODCASTVIDEOS", "ARTISTS", "MAINVIDEOS",
            "KIDSVIDEOS", "TESTIMONIES", "RESOURCEVIDEOS"};
    /** Album query code -> section, and section -> folder digit of its track records. */
    static final Map<String, String> CODES = Map.of("150", "MAINMUSIC", "151", "KIDSMUSIC", "601", "RESOURCEMUSIC",
            "801", "PODCASTMUSIC", "99", "NEWRELEASESMUSIC");
    static final Map<String, String> DIGITS = Map.of("NEWRELEASESMUSIC", "0", "MAINMUSIC", "1", "KIDSMUSIC", "2",
            "TESTIESMUSIC", "3", "RESOURCEMUSIC", "4", "PODCASTMUSIC", "5");

    /** Album query code -> the HTTP folder of its albums. */
    static final Map<String, String> AREAS = Map.of("150", "/main/music/", "151", "/kids/music/", "601",
            "/Resources/music/", "801", "/Podcasts/music/", "99", "/main/music/");

    private final Store st;
    /** E-mail of the last successful LOGIN_ME or REGISTER_ME on this connection. */
    private String user = "";
    /** Pages of catalogue_more/<section>.tsv already sent on this connection, by section. */
    private final Map<String, Integer> pagesSent = new HashMap<>();

    Commands(Store st) {
        this.st = st;
    }

    List<String> handle(String line) throws IOException {
        String[] f = line.split(SEP, -1);
        String cmd = f[0].trim();
        switch (cmd) {
            case "SECURITY_CHECK":
                return List.of(securityCheck());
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
                // the password's place stays empty: the stored password is never sent
                return List.of(u == null ? "FAILED" : String.join(SEP, "GET_USER_PROFILE", u[0], "", u[2], u[3],
                        u[4].isEmpty() ? "-" : u[4]));
            }
            case "UPDATE_USER_PROFILE":
                return List.of(update(f));
            case "GET_RADIO_SCHEDULE":
                return List.of("GET_RADIO_SCHEDULE" + SEP + schedule(arg(f, 1)));
            case "ARTIST_RADIO":
                return artistRadio(Arrays.asList(raw(f, 1).split(FLD)));
            case "GET_PURCHASED_ALBUMS":
                return purchasedAlbums(arg(f, 1).isEmpty() ? user : arg(f, 1));
            case "GET_LIVE_PODCAST": {
                String[] p = st.rows("live_podcast.tsv").stream().findFirst().orElse(null);
                return List.of(p == null ? "NO_PODCAST" : "LIVE_PODCAST" + SEP + String.join(SEP, p));
            }
            case "CLIENT_VERSION":
                return List.of("VERSION" + SEP + st.text("version.txt"));
            case "REGISTRATION_REGCON":
                return List.of(registerForEvent(f));
            case "REGISTRATION_STATUS":
                return List.of("REGISTRATION_STATUS" + SEP + eventStatus(arg(f, 1)));
            case "GET_BOOKS_CART":
                return List.of(books());
            case "GET_USER_ADDRESS": {
                String[] a = st.find("addresses.tsv", arg(f, 1));
                return List.of("GET_USER_ADDRESS" + SEP + (a == null ? "USER_SHIPPING_ADDRESS_NOT_FOUND" : a[2] + ", Phone: " + a[1]));
            }
            case "SAVE_SHIPPING_ADDRESS":
                return List.of(saveAddress(arg(f, 1), arg(f, 2), arg(f, 3)));
            case "GET_BOOK_ORDERS":
                return List.of(bookOrders(arg(f, 1)));
            case "GET_WALLET_BALANCE":
                return List.of("GET_WALLET_BALANCE" + SEP + balance(arg(f, 1)));
            case "CONFIRM_PAYMENT":
                return List.of("CONFIRM_PAYMENT" + SEP + confirm(arg(f, 1), arg(f, 2), arg(f, 3), raw(f, 4)));
            case "REDEEM_GIFT":
                return List.of("REDEEM_GIFT" + SEP + redeem(arg(f, 1)));
            case "START_FREE_TRIAL":
                return List.of("START_FREE_TRIAL" + SEP + trial(arg(f, 1)));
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

    /**
     * overload.tsv "busy": how many more security checks the server turns away with OVERLOAD (the client
     * then connects again as to its fallback server); each one turned away takes one off. 0: PASSED.
     */
    private String securityCheck() throws IOException {
        synchronized (Store.LOCK) {
            String[] busy = st.find("overload.tsv", "busy");
            int left = busy == null ? 0 : Integer.parseInt(busy[1].trim());
            if (left <= 0) {
                return "PASSED";
            }
            st.replace("overload.tsv", new String[]{"busy", String.valueOf(left - 1)});
            return "OVERLOAD";
        }
    }

    /** radio_schedule.tsv: station, time, programme -> the station's "time FLD programme" records, by time. */
    private String schedule(String station) {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : st.rows("radio_schedule.tsv")) {
            if (r.length > 2 && r[0].equalsIgnoreCase(station)) {
                rows.add(r);
            }
        }
        rows.sort((a, b) -> a[1].compareTo(b[1]));
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            sb.append(r[1]).append(FLD).append(r[2]).append(REC);
        }
        return sb.toString();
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
        return section(st.rows("catalogue/" + name + ".tsv"), langs);
    }

    private String section(List<String[]> rows, List<Integer> langs) {
        List<String> objs = new ArrayList<>();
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
            // New releases come as one language object (the first listed): the client puts one
            // "Daily Devotion" page before them.
            List<Integer> l = s.equals("NEWRELEASESMUSIC") ? langs.subList(0, 1) : langs;
            j.append(quote(s)).append(':').append(section(s, l)).append(',');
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
        if (s == null) {
            return chunks("ADD_ALBUMS", "{\"RESULT\":[]}");
        }
        // The start-up reply sent the catalogue file; each request sends the next page of further rows.
        int page = pagesSent.merge(s, 1, Integer::sum);
        List<String[]> rows = new ArrayList<>();
        for (String[] r : st.rows("catalogue_more/" + s + ".tsv")) {
            if (r[0].equals(String.valueOf(page))) {
                rows.add(Arrays.copyOfRange(r, 1, r.length));
            }
        }
        return chunks("ADD_ALBUMS", "{\"RESULT\":" + section(rows, langs) + "}");
    }

    /** Every track whose artist is one of the names, as ADD_TRACKS chunks + SAVE_DATA. */
    private List<String> artistRadio(List<String> names) {
        List<String[]> picked = new ArrayList<>();
        for (String[] t : st.rows("tracks.tsv")) {
            if (t.length >= 10 && names.contains(t[8])) {
                picked.add(t);
            }
        }
        return chunks("ADD_TRACKS", records(picked, user));
    }

    /** The albums the user owns whole or in part: "PURCHASED_ALBUM code lang name subtitle artPath" lines + SAVE_DATA. */
    private List<String> purchasedAlbums(String email) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> code : CODES.entrySet()) {
            for (String[] a : st.rows("catalogue/" + code.getValue() + ".tsv")) {
                boolean owned = st.rows("purchases.tsv").stream().anyMatch(p -> p.length > 2 && !email.isEmpty()
                        && p[0].equalsIgnoreCase(email) && p[1].equals(a[1]));
                if (owned && a.length > 3) {
                    String art = AREAS.get(code.getKey()) + Store.LANGS[Store.langCode(a[0]) - 1] + "/" + a[1] + "/folder.jpg";
                    out.add(String.join(SEP, "PURCHASED_ALBUM", code.getKey(), String.valueOf(Store.langCode(a[0])), a[1], a[3], art));
                }
            }
        }
        out.add("SAVE_DATA");
        return out;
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
        return chunks("ADD_TRACKS", records(picked, email));
    }

    /** tracks.tsv rows as the client's track records, each ended by TSEP. */
    private String records(List<String[]> picked, String email) {
        // tracks.tsv: section, language, album, file, title, priceINR, priceUSD, composer, artist, count,
        // quality ("0" a preview, "1" when the column is left out)
        StringBuilder sb = new StringBuilder();
        for (String[] t : picked) {
            sb.append(String.join(FLD, DIGITS.getOrDefault(t[0], "9") + Store.langCode(t[1]) + "/" + t[2] + "/" + t[3],
                    t[4], t[5], t[7], t[8], t[2], t.length > 10 ? t[10] : "1", t[9], owns(email, t[2], t[3]) ? "PURCHASED" : "NO", t[6]));
            sb.append(TSEP);
        }
        return sb.toString();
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

    /**
     * UPDATE_USER_PROFILE email password name country dob clientId: rewrites the user's row. An empty
     * password keeps the stored one; the reply names only the password that the request set.
     */
    private String update(String[] f) throws IOException {
        if (f.length < 6 || arg(f, 3).isEmpty()) {
            return "UPDATE_PROFILE_FAILED";
        }
        synchronized (Store.LOCK) {
            String[] u = findUser(arg(f, 1));
            if (u == null) {
                return "EMAIL_DOESNOT_EXIST";
            }
            if (!arg(f, 2).isEmpty()) {
                u[1] = Store.clean(f[2]);
            }
            u[2] = arg(f, 3);
            u[3] = arg(f, 4);
            u[4] = arg(f, 5);
            st.replace("users.tsv", u);
            return String.join(SEP, "UPDATE_PROFILE_SUCCESS", arg(f, 2).isEmpty() ? "" : u[1], u[2],
                    u[3].isEmpty() ? "-" : u[3]);
        }
    }

    /**
     * registrations.tsv: id, status, then the request's 23 fields in their order (mobile in column 4,
     * e-mail in 19). A mobile or e-mail already stored is refused.
     */
    private String registerForEvent(String[] f) throws IOException {
        if (f.length < 24) {
            return "FAILED";
        }
        synchronized (Store.LOCK) {
            List<String[]> rows = st.rows("registrations.tsv");
            for (String[] r : rows) {
                if (r.length > 19 && (r[4].equals(arg(f, 3)) || r[19].equalsIgnoreCase(arg(f, 18)))) {
                    return "REGISTRATION_REGCON_ALREADY_REGISTERED";
                }
            }
            String[] row = new String[25];
            row[0] = String.format("REGCON%04d", rows.size() + 1);
            row[1] = "CONFIRMED";
            for (int i = 1; i <= 23; i++) {
                row[i + 1] = arg(f, i);
            }
            st.append("registrations.tsv", row);
            return "REGISTRATION_REGCON_SUCCESS" + SEP + row[0];
        }
    }

    /** The stored status of the registration with that mobile number, or DOES_NOT_EXIST. */
    private String eventStatus(String mobile) {
        for (String[] r : st.rows("registrations.tsv")) {
            if (r.length > 4 && r[4].equals(mobile)) {
                return r[1];
            }
        }
        return "DOES_NOT_EXIST";
    }

    /** books.tsv holds the 8 fields of a GET_BOOKS_CART record in their order. */
    private String books() {
        StringBuilder sb = new StringBuilder("GET_BOOKS_CART" + SEP);
        for (String[] b : st.rows("books.tsv")) {
            sb.append(String.join(TSEP, b)).append(REC);
        }
        return sb.toString();
    }

    /** addresses.tsv: email, phone, address; a user's new address replaces the old one. */
    private String saveAddress(String email, String phone, String address) throws IOException {
        synchronized (Store.LOCK) {
            if (findUser(email) == null) {
                return "USER_DOESNOT_EXIST";
            }
            if (st.find("addresses.tsv", email) == null) {
                st.append("addresses.tsv", email, phone, address);
            } else {
                st.replace("addresses.tsv", new String[]{email, phone, address});
            }
            return "GET_USER_ADDRESS" + SEP + Store.clean(address) + ", Phone: " + Store.clean(phone);
        }
    }

    /** book_orders.tsv: email, book, author, price, image file. */
    private String bookOrders(String email) {
        if (findUser(email) == null) {
            return "USER_DOESNOT_EXIST";
        }
        StringBuilder sb = new StringBuilder("GET_BOOK_ORDERS" + SEP);
        for (String[] o : st.rows("book_orders.tsv")) {
            if (o[0].equalsIgnoreCase(email) && o.length > 4) {
                sb.append(String.join(TSEP, o[1], o[2], o[3], o[4])).append(REC);
            }
        }
        return sb.toString();
    }

    /** wallet.tsv: email, balance. */
    private String balance(String email) {
        String[] w = st.find("wallet.tsv", email);
        return w == null ? "0" : w[1];
    }

    private void credit(String email, BigDecimal amount) throws IOException {
        String total = new BigDecimal(balance(email)).add(amount).stripTrailingZeros().toPlainString();
        if (st.find("wallet.tsv", email) == null) {
            st.append("wallet.tsv", email, total);
        } else {
            st.replace("wallet.tsv", new String[]{email, total});
        }
    }

    /**
     * Records what a payment bought, once, and only when the billing stand-in's payments.tsv
     * (order, amount, currency, status, recorded) holds it as paid. kind CART or BUY: detail is items
     * "kind<#>name<#>file or author<#>price<#>image" joined by REC; WALLET: none; GIFT: the
     * recipient; SUBSCRIPTION: none (the plan is the one of that price).
     */
    private String confirm(String order, String email, String kind, String detail) throws IOException {
        synchronized (Store.LOCK) {
            String[] p = st.find("payments.tsv", order);
            String[] u = findUser(email);
            if (p == null || p.length < 5 || !p[3].equals("Success") || !p[4].isEmpty() || order.isEmpty()) {
                return "NOT_PAID";
            }
            if (u == null && !kind.equals("GIFT")) {
                return "USER_DOESNOT_EXIST";
            }
            p[4] = "RECORDED";
            st.replace("payments.tsv", p);
            BigDecimal amount = new BigDecimal(p[1]);
            switch (kind) {
                case "CART":
                case "BUY":
                    for (String item : detail.split(REC)) {
                        String[] i = item.split(TSEP, -1);
                        if (i.length > 4 && i[0].equals("BOOK")) {
                            st.append("book_orders.tsv", email, i[1], i[2], i[3], i[4]);
                        } else if (i.length > 1 && i[0].equals("VIDEO")) {
                            st.append("user_videos.tsv", email, i[1]);
                        } else if (i.length > 2) {
                            st.append("purchases.tsv", email, i[1], i[2]);
                        }
                    }
                    return String.join(SEP, "RECORDED", kind);
                case "WALLET":
                    credit(email, amount);
                    return String.join(SEP, "RECORDED", kind, balance(email));
                case "GIFT":
                    st.append("gifts.tsv", email, detail.trim(), p[1], order, "0");
                    return String.join(SEP, "RECORDED", kind);
                case "SUBSCRIPTION":
                    String plan = "";
                    for (String[] pl : st.rows("plans.tsv")) {
                        if (plan.isEmpty() || amount.compareTo(new BigDecimal(pl[2])) == 0) {
                            plan = pl[0];
                        }
                    }
                    // A year from today, or from the end of the subscription still running.
                    LocalDate from = premium(u) ? LocalDate.parse(u[8], DATES) : LocalDate.now();
                    u[6] = plan;
                    u[7] = premium(u) ? u[7] : LocalDate.now().format(DATES);
                    u[8] = from.plusYears(1).format(DATES);
                    u[10] = "ACTIVE";
                    st.replace("users.tsv", u);
                    return String.join(SEP, "RECORDED", kind, u[7], u[8]);
                default:
                    return "UNKNOWN_KIND";
            }
        }
    }

    /** gifts.tsv: from, to, amount, order, redeemed (0/1); the unredeemed gifts to email go to its wallet. */
    private String redeem(String email) throws IOException {
        synchronized (Store.LOCK) {
            BigDecimal total = BigDecimal.ZERO;
            StringBuilder sb = new StringBuilder();
            for (String line : st.lines("gifts.tsv")) {
                String[] g = line.split("\t", -1);
                if (!line.startsWith("#") && g.length > 4 && g[1].equalsIgnoreCase(email) && g[4].equals("0")) {
                    total = total.add(new BigDecimal(g[2]));
                    g[4] = "1";
                    line = String.join("\t", g);
                }
                sb.append(line).append('\n');
            }
            if (total.signum() == 0 || findUser(email) == null) {
                return "NO_GIFT" + SEP + balance(email);
            }
            Files.writeString(new File(st.dir, "gifts.tsv").toPath(), sb.toString(), StandardCharsets.UTF_8);
            credit(email, total);
            return total.stripTrailingZeros().toPlainString() + SEP + balance(email);
        }
    }

    /** One free trial of TRIAL_DAYS per user who never had a subscription. */
    private String trial(String email) throws IOException {
        synchronized (Store.LOCK) {
            String[] u = findUser(email);
            if (u == null) {
                return "USER_DOESNOT_EXIST";
            }
            if (!u[7].isEmpty() || u[10].equals("TRIAL")) {
                return "TRIAL_USED";
            }
            u[7] = LocalDate.now().format(DATES);
            u[8] = LocalDate.now().plusDays(TRIAL_DAYS).format(DATES);
            u[10] = "TRIAL";
            st.replace("users.tsv", u);
            return u[7] + SEP + u[8];
        }
    }
}
