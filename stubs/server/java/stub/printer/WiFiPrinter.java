// Stand-in for a receipt printer on the shop's Wi-Fi (the CITIZEN Wi-Fi printer type), on 127.0.0.1
// for tests. It prints nothing: it accepts the app's TCP connections on port 9100 (the port the
// Wi-Fi adapter always uses) and records what it receives, and it answers the printer search's UDP
// probe on port 7303 ("WHERE ARE YOU KC300" → "THIS IS KC300" + the printer's MAC, name, host name
// and model at the offsets the app reads). text() gives the received Shift_JIS text with the
// control bytes (ESC/GS/FS/DLE sequences and the like) left out.
package stub.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class WiFiPrinter {

    public static final int PRINT_PORT = 9100;
    public static final int SEARCH_PORT = 7303;
    private static final byte[] PROBE = "WHERE ARE YOU KC300".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] REPLY = "THIS IS KC300".getBytes(StandardCharsets.US_ASCII);

    private final ServerSocket server;
    private final DatagramSocket search;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int connections;

    public WiFiPrinter() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PRINT_PORT));
        search = new DatagramSocket(null);
        search.setReuseAddress(true);
        search.bind(new InetSocketAddress(SEARCH_PORT));
    }

    public WiFiPrinter start() {
        daemon(this::serve);
        daemon(this::answer);
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        search.close();
    }

    /** Number of TCP connections the app made. */
    public synchronized int getConnections() {
        return connections;
    }

    public synchronized byte[] getBytes() {
        return received.toByteArray();
    }

    /** The received text: Shift_JIS, control sequences left out, one line per line feed. */
    public synchronized String text() {
        byte[] b = received.toByteArray();
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if (c == 0x1b || c == 0x1d || c == 0x1c || c == 0x10) {
                i++; // the command byte; its arguments that are not text stay out below
            } else if (c == '\n' || c >= 0x20 && c != 0x7f) {
                t.write(c);
            }
        }
        return new String(t.toByteArray(), Charset.forName("Shift_JIS"));
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                synchronized (this) {
                    connections++;
                }
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (this) {
                        received.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void answer() {
        byte[] buf = new byte[1024];
        while (!search.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                search.receive(p);
                if (!startsWith(p.getData(), p.getLength(), PROBE)) {
                    continue;
                }
                // magic 13, MAC 6, name 16, host name 20, model 32, serial 8, flags 4, address 6, 5 ints
                byte[] reply = new byte[173];
                int at = put(reply, 0, REPLY, REPLY.length);
                at = put(reply, at, new byte[]{0x00, 0x01, (byte) 0x90, 0x00, 0x00, 0x01}, 6);
                at = put(reply, at, "CT-S601".getBytes(StandardCharsets.US_ASCII), 16);
                at = put(reply, at, "stand-in".getBytes(StandardCharsets.US_ASCII), 20);
                put(reply, at, "CT-S601".getBytes(StandardCharsets.US_ASCII), 32);
                search.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static boolean startsWith(byte[] b, int len, byte[] prefix) {
        if (len < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (b[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static int put(byte[] to, int at, byte[] from, int width) {
        System.arraycopy(from, 0, to, at, Math.min(from.length, width));
        return at + width;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "wifi-printer");
        t.setDaemon(true);
        t.start();
    }
}
