// Stand-in for the app's backend, which can't be had here: a small loopback server over plain data files.
package stubserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Line protocol on 31000, HTTP media on 2048, the billing stand-in on 2050 and endless radio audio on the ports of data/radio.tsv,
 * all on 127.0.0.1 and on daemon threads.
 */
public final class StandInServer {
    public static final int LINE_PORT = 31000;
    public static final int HTTP_PORT = 2048;
    public static final int BILLING_PORT = 2050;

    private interface Handler {
        void handle(Socket s) throws Exception;
    }

    private final Store store;
    private final Billing billing;
    private final Set<ServerSocket> listeners = ConcurrentHashMap.newKeySet();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    /** A closed listener's port is free only once its accept thread has left accept(). */
    private final Set<Thread> acceptors = ConcurrentHashMap.newKeySet();

    private StandInServer(File dataDir) {
        this.store = new Store(dataDir);
        this.billing = new Billing(store);
    }

    /** Binds every listener, then returns; each connection gets its own daemon thread. */
    public static StandInServer start(File dataDir) throws IOException {
        if (!new File(dataDir, "users.tsv").isFile()) {
            throw new IOException("not a stand-in data folder: " + dataDir.getAbsolutePath());
        }
        StandInServer srv = new StandInServer(dataDir);
        try {
            srv.listen(LINE_PORT, srv::lines);
            srv.listen(HTTP_PORT, s -> HttpFiles.serve(s, srv.store));
            srv.listen(BILLING_PORT, srv.billing::serve);
            // radio.tsv: port, station name, audio file under data/http
            for (String[] r : srv.store.rows("radio.tsv")) {
                File audio = r.length > 2 ? HttpFiles.resolve(srv.store, "/" + r[2]) : null;
                srv.listen(Integer.parseInt(r[0].trim()), s -> HttpFiles.radio(s, srv.store, audio));
            }
        } catch (IOException | RuntimeException e) {
            srv.stop();
            throw e;
        }
        return srv;
    }

    private void listen(int port, Handler h) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        listeners.add(ss);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        acceptors.add(daemon("stand-in accept " + port, () -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    clients.add(s);
                    daemon("stand-in " + port, () -> {
                        try (s) {
                            h.handle(s);
                        } catch (IOException e) {
                            // resets (the client closes with linger 0) and closes end the connection
                        } catch (Exception e) {
                            System.err.println("stand-in server, port " + port + ": " + e);
                        } finally {
                            clients.remove(s);
                        }
                    });
                } catch (IOException e) {
                    // accept fails once stop() closes the listener
                }
            }
        }));
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** One request line at a time, its whole reply flushed before the next line is read. */
    private void lines(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
        Commands commands = new Commands(store);
        for (String line; (line = in.readLine()) != null; ) {
            List<String> reply = commands.handle(line);
            for (String r : reply) {
                out.write(r);
                out.write('\n');
            }
            out.flush();
        }
    }

    /** The billing stand-in answers every payment unpaid until its owner (a test) sets it paid. */
    public void setPaid(boolean paid) {
        billing.paid = paid;
    }

    /** Closes every listener and connection, so the ports are free again at once. */
    public void stop() {
        for (ServerSocket ss : listeners) {
            try {
                ss.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        for (Thread t : acceptors) {
            try {
                t.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        listeners.clear();
        clients.clear();
        acceptors.clear();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server/data");
        StandInServer srv = start(dir);
        System.out.println("Stand-in server ready on 127.0.0.1: line " + LINE_PORT + ", http " + HTTP_PORT
                + ", billing " + BILLING_PORT + ", radio " + srv.store.rows("radio.tsv").stream().map(r -> r[0]).toList() + ", data " + dir);
        Thread.currentThread().join();
    }
}
