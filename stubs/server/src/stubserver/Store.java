// Stand-in for the app's backend, which can't be had here: its plain data files (tab-separated rows).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/** Reads and writes the data folder. Every access holds LOCK. Lines starting with '#' are comments. */
final class Store {
    static final Object LOCK = new Object();
    static final String[] LANGS = {"English", "Hindi", "Telugu", "Tamil", "Malayalam", "Kannada"};

    final File dir;

    Store(File dir) {
        this.dir = dir;
    }

    /** Language folder name or code ("Hindi" or "2") to its code 1..6; 0 when unknown. */
    static int langCode(String s) {
        for (int i = 0; i < LANGS.length; i++) {
            if (LANGS[i].equalsIgnoreCase(s.trim()) || String.valueOf(i + 1).equals(s.trim())) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Tabs and line breaks would break a row, so client text loses them. */
    static String clean(String s) {
        return s == null ? "" : s.replaceAll("[\\t\\r\\n]", " ");
    }

    List<String> lines(String name) {
        synchronized (LOCK) {
            try {
                File f = new File(dir, name);
                return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
            } catch (IOException e) {
                return new ArrayList<>();
            }
        }
    }

    /** The data rows of a file, fields split on tabs (empty fields kept); a missing file has none. */
    List<String[]> rows(String name) {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines(name)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** The first row whose first field equals key (ignoring case), or null. */
    String[] find(String name, String key) {
        for (String[] r : rows(name)) {
            if (r[0].equalsIgnoreCase(key.trim())) {
                return r;
            }
        }
        return null;
    }

    String text(String name) {
        return String.join("\n", lines(name)).trim();
    }

    void append(String name, String... fields) throws IOException {
        synchronized (LOCK) {
            File f = new File(dir, name);
            String prefix = f.length() > 0 && !Files.readString(f.toPath()).endsWith("\n") ? "\n" : "";
            Files.writeString(f.toPath(), prefix + join(fields) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /** Replaces the row whose first field equals row[0]: writes a temp file, then renames it. */
    void replace(String name, String[] row) throws IOException {
        synchronized (LOCK) {
            StringBuilder sb = new StringBuilder();
            for (String line : lines(name)) {
                boolean hit = !line.startsWith("#") && line.split("\t", -1)[0].equalsIgnoreCase(row[0]);
                sb.append(hit ? join(row) : line).append('\n');
            }
            File tmp = new File(dir, name + ".tmp");
            Files.writeString(tmp.toPath(), sb.toString(), StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        }
    }

    private static String join(String[] fields) {
        String[] c = new String[fields.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = clean(fields[i]);
        }
        return String.join("\t", c);
    }
}
