/*
 * Stand-in for the media server that publishers stream to (RTSP on port 1935), which cannot be
 * had here. It takes a publisher's ANNOUNCE, SETUP (TCP interleaved), RECORD and TEARDOWN
 * (RFC 2326), answers them as an RTSP server does, and keeps what it received: the announced SDP
 * and every interleaved frame sent while recording, by channel.
 */
package stubs.mediaserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtspMediaServer implements Closeable {

    /** What one publisher's connection announced and sent. */
    public static class Stream {
        public final String url;
        public final String sdp;
        /** channel -> the packets received on it, in order */
        public final Map<Integer, List<byte[]>> packets = Collections.synchronizedMap(new HashMap<Integer, List<byte[]>>());
        public final List<String> setUpTracks = new CopyOnWriteArrayList<String>();
        public volatile boolean recording;
        public volatile boolean tornDown;

        Stream(String url, String sdp) {
            this.url = url;
            this.sdp = sdp;
        }

        public List<byte[]> getPackets(int channel) {
            synchronized (packets) {
                List<byte[]> list = packets.get(channel);
                return list == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(list);
            }
        }
    }

    private final ServerSocket serverSocket;
    private final List<Stream> streams = new CopyOnWriteArrayList<Stream>();
    private final Random random = new Random();

    /** Listens on the loopback address; port 0 takes a free one. */
    public RtspMediaServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread connection = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "rtsp-stand-in-connection");
                        connection.setDaemon(true);
                        connection.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "rtsp-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The announced streams, in the order they were announced. */
    public List<Stream> getStreams() {
        return streams;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        Stream stream = null;
        String sessionId = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int first;
            while ((first = in.read()) >= 0) {
                if (first == '$') {
                    int channel = in.readUnsignedByte();
                    byte[] packet = new byte[in.readUnsignedShort()];
                    in.readFully(packet);
                    if (stream != null && stream.recording) {
                        synchronized (stream.packets) {
                            List<byte[]> list = stream.packets.get(channel);
                            if (list == null) {
                                list = new ArrayList<byte[]>();
                                stream.packets.put(channel, list);
                            }
                            list.add(packet);
                        }
                    }
                    continue;
                }

                String[] requestLine = ((char) first + readLine(in)).split(" ");
                Map<String, String> headers = new HashMap<String, String>();
                String line;
                while ((line = readLine(in)).length() > 0) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
                in.readFully(body);

                String cseq = headers.get("cseq");
                String reply = null;
                String extra = "";
                String method = requestLine[0];
                String url = requestLine.length == 3 ? requestLine[1] : "";
                String session = headers.get("session");
                if (requestLine.length != 3 || !requestLine[2].equals("RTSP/1.0") || cseq == null) {
                    reply = "400 Bad Request";
                } else if (method.equals("OPTIONS")) {
                    extra = "Public: OPTIONS, ANNOUNCE, SETUP, RECORD, TEARDOWN\r\n";
                } else if (method.equals("ANNOUNCE")) {
                    String sdp = new String(body, "UTF-8");
                    if (!"application/sdp".equals(headers.get("content-type"))) {
                        reply = "415 Unsupported Media Type";
                    } else if (!sdp.startsWith("v=0\r\n")) {
                        reply = "400 Bad Request";
                    } else {
                        stream = new Stream(url, sdp);
                        streams.add(stream);
                    }
                } else if (!method.equals("SETUP") && !method.equals("RECORD") && !method.equals("TEARDOWN")) {
                    reply = "501 Not Implemented";
                } else if (stream == null || !url.startsWith(stream.url)) {
                    reply = "404 Not Found";
                } else if (session != null ? !session.equals(sessionId) : !method.equals("SETUP") || sessionId != null) {
                    reply = "454 Session Not Found";
                } else if (method.equals("SETUP")) {
                    String transport = headers.get("transport");
                    String control = url.substring(stream.url.length()).replaceFirst("^/", "");
                    if (stream.recording) {
                        reply = "455 Method Not Valid in This State";
                    } else if (!stream.sdp.contains("\r\na=control:" + control + "\r\n")) {
                        reply = "404 Not Found";
                    } else if (transport == null || !transport.startsWith("RTP/AVP/TCP") || !transport.contains("interleaved=")) {
                        reply = "461 Unsupported Transport";
                    } else {
                        if (sessionId == null) {
                            sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                        }
                        stream.setUpTracks.add(control);
                        extra = "Session: " + sessionId + "\r\nTransport: " + transport + "\r\n";
                    }
                } else if (method.equals("RECORD")) {
                    if (stream.setUpTracks.isEmpty() || stream.recording) {
                        reply = "455 Method Not Valid in This State";
                    } else {
                        stream.recording = true;
                    }
                } else {
                    stream.recording = false;
                    stream.tornDown = true;
                }
                out.write(String.format("RTSP/1.0 %s\r\n%s%s\r\n", reply == null ? "200 OK" : reply,
                        cseq == null ? "" : "CSeq: " + cseq + "\r\n", extra).getBytes("UTF-8"));
                out.flush();
                // The connection is closed once a TEARDOWN has been answered, whereas RFC 2326
                // lets the same connection carry further requests after a session ends.
                if (stream != null && stream.tornDown) {
                    break;
                }
            }
        } catch (IOException e) {
            // the publisher went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
