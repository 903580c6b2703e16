// Stand-in for the payment gateway that the app's payment screen posts to, which can't be had here.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The gateway's three pages: the RSA key (POST /transaction/getRSAKey), the payment form
 * (POST /transaction/initTrans, which decrypts enc_val, records the payment in payments.tsv and
 * redirects to redirect_url) and the result page (/ccavResponseHandler_Mobile.jsp?order_id=..).
 * Every payment ends unpaid ("Failure") unless the server's owner called setPaid(true).
 */
final class Billing {
    private final Store st;
    private final KeyPair keys;
    volatile boolean paid;

    Billing(Store st) {
        this.st = st;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            keys = gen.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        for (int b; last != 0x0D0A0D0A && head.size() < 65536 && (b = in.read()) != -1; ) {
            head.write(b);
            last = (last << 8) | b;
        }
        String[] lines = head.toString(StandardCharsets.UTF_8).split("\r\n");
        String[] first = lines[0].split(" ");
        if (first.length < 2) {
            return;
        }
        int length = 0;
        for (String l : lines) {
            if (l.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(l.substring(15).trim());
            }
        }
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        int q = first[1].indexOf('?');
        String path = q >= 0 ? first[1].substring(0, q) : first[1];
        Map<String, String> form = form(body);
        form.putAll(form(q >= 0 ? first[1].substring(q + 1) : ""));
        OutputStream out = s.getOutputStream();
        switch (path) {
            case "/transaction/getRSAKey":
                reply(out, "200 OK", "", form.getOrDefault("access_code", "").isEmpty()
                        || form.getOrDefault("order_id", "").isEmpty() ? "ERROR: access_code and order_id needed"
                        : Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
                break;
            case "/transaction/initTrans": {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                Map<String, String> order = form(new String(rsa.doFinal(
                        Base64.getMimeDecoder().decode(form.getOrDefault("enc_val", ""))), StandardCharsets.UTF_8));
                String id = form.getOrDefault("order_id", "");
                // The status written is chosen only by the paid flag, never by anything in the
                // decrypted order, whereas a real gateway records the outcome of the actual
                // charge.
                st.append("payments.tsv", id, order.getOrDefault("amount", ""), order.getOrDefault("currency", ""),
                        paid ? "Success" : "Failure", "");
                reply(out, "303 See Other", "Location: " + form.getOrDefault("redirect_url", "") + "?order_id=" + id + "\r\n", "");
                break;
            }
            case "/ccavResponseHandler_Mobile.jsp": {
                String[] p = st.find("payments.tsv", form.getOrDefault("order_id", ""));
                reply(out, "200 OK", "", "<html><body><p>Order " + form.getOrDefault("order_id", "") + "</p><p>Transaction "
                        + (p == null ? "not found" : p[3]) + "</p></body></html>");
                break;
            }
            default:
                reply(out, "404 Not Found", "", "Not found");
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void reply(OutputStream out, String status, String headers, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + b.length
                + "\r\n" + headers + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }
}
