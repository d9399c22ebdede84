/*
 * Stand-in for the GPS receiver that business.xn.GPS sends its positions to: a UDP socket
 * on 127.0.0.1 (MiscStandIns.GPS_PORT) that keeps every datagram it gets.
 */
package stubs.misc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GpsSink {

    private final List<String> received = new ArrayList<String>();

    GpsSink(int port) throws IOException {
        final DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[65536];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException e) {
                    return;
                }
                synchronized (received) {
                    received.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    received.notifyAll();
                }
            }
        }, "gps-sink");
        t.setDaemon(true);
        t.start();
    }

    /** The datagrams received so far (as UTF-8 text), waiting up to the given time for at least n of them. */
    public List<String> received(int n, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        synchronized (received) {
            while (received.size() < n && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<String>(received);
        }
    }
}
