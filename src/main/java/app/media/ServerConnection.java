/*
 * Opens the app's single text socket to the server and passes a one-line security handshake. It
 * tries the primary host first and moves to the fallback host when the primary answers OVERLOAD or
 * any step throws. The socket and its reader and writer go into static fields of SharedAppState,
 * where other code such as VersionChecker uses them, so connect must finish before they are read
 * or written.
 */
package app.media;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerConnection {

    private static ServerConnection instance = new ServerConnection();

    // 0: connected to the primary server, 1: connected to the fallback server
    private int fallbackMode = 0;

    private boolean connectFallback() {
        try {
            // the primary's socket, overloaded or failed, is closed before the fallback takes its place
            SharedAppState.serverSocket.close();
            // Unlike connect, this constructor connects with no explicit timeout.
            SharedAppState.serverSocket = new Socket(SharedAppState.fallbackHost, SharedAppState.socketPort);
            SharedAppState.serverSocket.setSoLinger(true, 0);
            SharedAppState.serverSocket.setSoTimeout(0);
            SharedAppState.socketWriter = new PrintWriter(SharedAppState.serverSocket.getOutputStream());
            SharedAppState.socketReader = new InputStreamReader(SharedAppState.serverSocket.getInputStream());
            SharedAppState.socketInput = new BufferedReader(SharedAppState.socketReader);

            SharedAppState.socketWriter.println("SECURITY_CHECK<@SITLP@>GENUINE_USER<@SITLP@>ANDROID");
            SharedAppState.socketWriter.flush();

            // A null reply throws NullPointerException, caught below, so a closed connection
            // yields false and fallbackMode keeps its old value.
            if (SharedAppState.socketInput.readLine().startsWith("PASSED")) {
                fallbackMode = 1;
                return true;
            }
        } catch (Exception ex) {

        }

        return false;
    }

    public static ServerConnection getInstance() {
        return instance;
    }

    public boolean connect() {
        try {
            SharedAppState.serverSocket = new Socket();
            SharedAppState.serverSocket.connect(new InetSocketAddress(SharedAppState.primaryHost, SharedAppState.socketPort), 10000);
            // Linger on with a zero timeout makes close reset the connection at once, and a read
            // timeout of zero lets reads block with no limit.
            SharedAppState.serverSocket.setSoLinger(true, 0);
            SharedAppState.serverSocket.setSoTimeout(0);
            SharedAppState.socketWriter = new PrintWriter(SharedAppState.serverSocket.getOutputStream());
            SharedAppState.socketReader = new InputStreamReader(SharedAppState.serverSocket.getInputStream());
            SharedAppState.socketInput = new BufferedReader(SharedAppState.socketReader);

            SharedAppState.socketWriter.println("SECURITY_CHECK<@SITLP@>GENUINE_USER<@SITLP@>ANDROID");
            SharedAppState.socketWriter.flush();
            String response = SharedAppState.socketInput.readLine();

            if (response.startsWith("PASSED")) {
                fallbackMode = 0;
                return true;
            } else if (response.startsWith("OVERLOAD")) {
                return connectFallback();
            }

        } catch (Exception ex) {
            // Any failure on the primary, including the 10-second connect timeout or a null reply,
            // moves to the fallback.
            return connectFallback();
        }
        // A reply that is neither PASSED nor OVERLOAD returns false and leaves the primary socket
        // open in SharedAppState.
        return false;
    }

    public int getFallbackMode() {
        return fallbackMode;
    }
}
