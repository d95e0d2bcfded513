/*
 * Test helper for the group tests: it resets the app's static singletons by reflection and plays a
 * second phone over real sockets on this machine. reset() stops the UDT receiver on a separate
 * thread, releases the file server and nulls each singleton and preferences field;
 * releaseFileServer() alone frees TCP 7890 so that Peer.serve() can bind it. Peer binds UDP 8888
 * and records every datagram on a daemon thread, broadcasts join and handshake packets to the
 * loopback address in nshare.broadcast, and either sends requests to the app's file server or
 * serves offered files itself. await polls a condition while idling the main looper, so the app's
 * posted work runs while background threads make progress.
 */
package com.cyleto.nshare.transmit;

import android.os.Looper;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.controller.WifiApManager;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.transmit.core.UdtReceiver;
import com.cyleto.nshare.transmit.packet.FriendJoinPacket;
import com.cyleto.nshare.transmit.packet.HandshakePacket;
import com.cyleto.nshare.utils.SharedPreferencesUtil;
import com.cyleto.nshare.utils.SoundUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the group tests: resets what the app keeps between tests, and plays the other phone at the
 * wire level on this machine (UDP 8888 to the broadcast address the Maven runs set, TCP 7890).
 */
public class Loopback {

    /**
     * UDP port the peer binds and broadcasts to; the peer binds it with address reuse.
     */
    public static final int PORT = 8888;
    /**
     * TCP port of the app's file server, which serve() takes over once it is released.
     */
    public static final int FILE_PORT = 7890;

    /** Puts the app's group state, singletons and sockets back to a fresh start. */
    public static void reset() throws Exception {
        final UdtReceiver receiver = (UdtReceiver) getStatic(UdtReceiver.class, "mInstance");
        if (receiver != null) {
            // exit() runs on its own thread and is joined for at most 5 s, so an exit that hangs
            // fails the test with a message instead of blocking the run.
            Thread exit = new Thread(new Runnable() {
                public void run() {
                    receiver.exit();
                }
            });
            exit.start();
            exit.join(5000);
            assertFalse("UdtReceiver.exit() hangs", exit.isAlive());
        }
        releaseFileServer();
        // Clears each singleton and the preferences statics so the next test builds fresh ones.
        setStatic(DataSender.class, "mInstance", null);
        setStatic(WifiApManager.class, "mInstance", null);
        setStatic(SoundUtils.class, "mediaPlayer", null);
        setStatic(SharedPreferencesUtil.class, "sharedPreferencesUtil", null);
        setStatic(SharedPreferencesUtil.class, "sp", null);
        setStatic(SharedPreferencesUtil.class, "edit", null);
        NShareApplication.Reset();
    }

    /** Closes the app's file server on TCP 7890, so that the peer can serve files there. */
    public static void releaseFileServer() throws Exception {
        FileSendAsyncTask task = (FileSendAsyncTask) getStatic(FileSendAsyncTask.class, "mInstance");
        if (task != null) {
            // Stops the task, then closes its server socket; closing a ServerSocket makes a
            // blocked accept() throw, which lets the daemon thread end.
            task.stop();
            Field server = FileSendAsyncTask.class.getDeclaredField("mServerSocket");
            server.setAccessible(true);
            ((ServerSocket) server.get(task)).close();
            // The port is free once the server's thread has left accept().
            Field daemon = FileSendAsyncTask.class.getDeclaredField("mServerDaemon");
            daemon.setAccessible(true);
            ((Thread) daemon.get(task)).join(5000);
            // The instance is cleared only after its socket is closed and its thread joined.
            setStatic(FileSendAsyncTask.class, "mInstance", null);
        }
    }

    /** The hotspot sounds, so that MediaPlayer.create finds them. */
    public static void registerSounds() {
        // Gives each hotspot sound a 500 ms duration and no preparation delay under its
        // android.resource URI, since ShadowMediaPlayer needs media info registered for a data
        // source before it can play it.
        for (int id : new int[]{R.raw.create_hotspot, R.raw.scan_hotspot}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cyleto.nshare/" + id),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void await(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        // The timeout is wall-clock; each failed check idles the main looper and then sleeps 20
        // ms, so a 5000 ms wait makes at most about 250 rounds, fewer when idling takes time.
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the first idle, so one that already holds returns at
        // once without running the looper.
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until a room's teardown thread has ended the group session. */
    public static void awaitTeardown() throws Exception {
        await("teardown", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The session counts as ended when both the receiver and hotspot singletons are
                // null.
                return getStatic(UdtReceiver.class, "mInstance") == null
                        && getStatic(WifiApManager.class, "mInstance") == null;
            }
        });
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared there, not inherited
        // ones; the same holds in getField.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The other phone. */
    public static class Peer implements Closeable {
        /**
         * Used as the sender of offered files and the name in join packets; received() matches on
         * it.
         */
        public final String name = "Peer";
        private final DatagramSocket udp;
        /**
         * Every datagram received, in order; the reader thread appends while the test reads, so
         * access is synchronized on the list.
         */
        private final List<byte[]> packets = new ArrayList<byte[]>();
        private final List<String> requests = new ArrayList<String>();
        /**
         * Bytes of each offered file keyed by file name, for serve() to answer pulls.
         */
        private final Map<String, byte[]> offered = new HashMap<String, byte[]>();
        private ServerSocket server;

        public Peer() throws IOException {
            // Created unbound so that address reuse is set before bind, as it must be to take
            // effect; then bound to the wildcard address on PORT.
            udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            udp.setBroadcast(true);
            udp.bind(new InetSocketAddress(PORT));
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    // 65536 bytes holds any UDP datagram; the buffer is reused, so each packet is
                    // copied to its received length.
                    byte[] buffer = new byte[65536];
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            udp.receive(packet);
                        } catch (IOException e) {
                            // receive throws once close() closes the socket, which ends the
                            // thread.
                            return;
                        }
                        synchronized (packets) {
                            packets.add(Arrays.copyOf(packet.getData(), packet.getLength()));
                        }
                    }
                }
            });
            // A daemon thread, so it never keeps the JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        public void broadcast(byte[] data) throws IOException {
            InetAddress group = InetAddress.getByName(System.getProperty("nshare.broadcast"));
            // Refuses any address that is not loopback, keeping the broadcasts on this machine.
            assertTrue("not on this machine: " + group, group.isLoopbackAddress());
            udp.send(new DatagramPacket(data, data.length, group, PORT));
        }

        /** Announces itself as a group member (the answer to a join, type 8). */
        public void join(boolean isHost) throws IOException {
            broadcast(new FriendJoinPacket(8, R.drawable.avator_2, isHost ? 1 : 0, name).toByteArray());
        }

        /** Offers files (a handshake request, type 0) and serves them when asked. */
        public void offer(int seqNo, FileInfo... files) throws IOException {
            // Marks each file as sent by this peer, collects its JSON, adds up the sizes and
            // stores its bytes for serve().
            ArrayList<String> list = new ArrayList<String>();
            long size = 0;
            for (FileInfo file : files) {
                file.setSender(name, R.drawable.avator_2);
                list.add(file.getJson());
                size += file.getSize();
                byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(file.getPath()).toPath());
                synchronized (offered) {
                    offered.put(file.getName(), bytes);
                }
            }
            // The message is a JSON array whose elements are themselves JSON strings, the form
            // filesOf parses back.
            broadcast(new HandshakePacket(0, 1, seqNo, files.length, (int) size, new Gson().toJson(list)).toByteArray());
        }

        public void answerHandshake(int seqNo) throws IOException {
            // A reply of type 1 for the given sequence number, with no files and zero size.
            broadcast(new HandshakePacket(1, 1, seqNo, 0, 0, "[]").toByteArray());
        }

        /** The packets of this type named after (or sent by) the given user, in order. */
        public List<byte[]> received(int type, String from) {
            List<byte[]> found = new ArrayList<byte[]>();
            synchronized (packets) {
                for (byte[] packet : packets) {
                    ByteBuffer buffer = ByteBuffer.wrap(packet);
                    // ByteBuffer reads big-endian by default, so the type is the first four bytes
                    // in network order.
                    if (buffer.getInt() == type && from.equals(senderOf(packet))) {
                        found.add(packet);
                    }
                }
            }
            return found;
        }

        /** The user a packet is from: the name of a join packet, the sender of a handshake's first file. */
        public static String senderOf(byte[] packet) {
            int type = ByteBuffer.wrap(packet).getInt();
            if (type == 7 || type == 8) {
                // A join-type packet carries the name after a 12-byte header; for a 16-byte packet
                // that is its last 4 bytes.
                return new String(packet, 12, packet.length - 12, StandardCharsets.UTF_8);
            }
            List<String> files = filesOf(packet);
            return files.isEmpty() ? null : new Gson().fromJson(files.get(0), FileInfo.class).getSender();
        }

        public static List<String> filesOf(byte[] handshake) {
            // A handshake's file list starts after a 20-byte header; Gson returns null for an
            // empty message, which becomes an empty list.
            String message = new String(handshake, 20, handshake.length - 20, StandardCharsets.UTF_8);
            List<String> files = new Gson().fromJson(message, new TypeToken<List<String>>() {
            }.getType());
            return files == null ? new ArrayList<String>() : files;
        }

        /** Asks the app's file server for one file, as a receiver does, and returns its bytes. */
        public byte[] pull(String fileJson) throws IOException {
            try (Socket socket = new Socket()) {
                // 5 s to connect and 5 s per read; the request is the file's JSON ended by a blank
                // line, and the reply is read until the server closes the connection.
                socket.connect(new InetSocketAddress("127.0.0.1", FILE_PORT), 5000);
                socket.setSoTimeout(5000);
                socket.getOutputStream().write((fileJson + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                return readAll(socket.getInputStream());
            }
        }

        /** Sends one request line to the app's file server, as FriendLeaveTask and FriendJoinTask do. */
        public void tell(String line) throws IOException {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", FILE_PORT), 5000);
                // Same framing as pull, but no reply is read.
                socket.getOutputStream().write((line + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            }
        }

        /** Listens on TCP 7890 (the app's own file server must be released first). */
        public void serve() throws IOException {
            // Address reuse lets it bind just after the app's server closed; it binds to loopback
            // only.
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", FILE_PORT));
            // accept waits at most 10 s; a SocketTimeoutException is an IOException, so the thread
            // stops serving after 10 s with no connection.
            server.setSoTimeout(10000);
            Thread accepter = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try (Socket socket = server.accept()) {
                            socket.setSoTimeout(5000);
                            String line = readLine(socket.getInputStream());
                            // Each request ends with a blank line; read it too.
                            readLine(socket.getInputStream());
                            synchronized (requests) {
                                requests.add(line);
                            }
                            // Only lines that start with "{" are file requests answered with the
                            // offered bytes; any other line is only recorded.
                            if (line.startsWith("{")) {
                                byte[] bytes;
                                synchronized (offered) {
                                    bytes = offered.get(new Gson().fromJson(line, FileInfo.class).getName());
                                }
                                OutputStream out = socket.getOutputStream();
                                out.write(bytes);
                                out.flush();
                            }
                        } catch (IOException e) {
                            // Any I/O error ends the thread, including the one close() causes by
                            // closing the socket.
                            return;
                        }
                    }
                }
            });
            accepter.setDaemon(true);
            accepter.start();
        }

        /** The first lines of the TCP requests the app sent to this peer. */
        public List<String> requests() {
            synchronized (requests) {
                // Returns a copy made under the lock, so the caller can iterate while the accepter
                // thread adds more.
                return new ArrayList<String>(requests);
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the sockets ends the reader thread and, once serve() was called, the
            // accepter.
            udp.close();
            if (server != null) {
                server.close();
            }
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            // Reads byte by byte up to LF or end of stream and drops every CR, so "ab\r\n" gives
            // "ab"; bytes are decoded only at the end, keeping multi-byte UTF-8 characters whole.
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return new String(line.toByteArray(), StandardCharsets.UTF_8);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until end of stream, so it returns only after the other side closes.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
