// Stand-in for the station catalogue host (stations.example in BradalioStationSource), which is not
// reachable here: a small HTTP/1.0 server on a free loopback port (header names are sent exactly as
// written, lower-case icy-* as ICY servers send them). It serves
//   /list_stations/radio_station.json.gz  the station list (the data file radio_station.json next to
//                                         this file, "{base}" replaced by this server's address), gzipped;
//   /stream/<id>                          a bounded MP3 stream (silent frames) with ICY headers and, when
//                                         the client sends "Icy-MetaData: 1", in-band StreamTitle metadata
//                                         every icy-metaint bytes;
//   /logo/<id>.png                        a small PNG logo, its colour taken from the id.
// The app is pointed at it through the station-list URL setting (BradalioStationSource.KEY_STATION_LIST_URL).
package example.stations;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One daemon thread accepts loopback connections and starts a daemon thread for each client, and
 * each of those answers one request and then closes the socket. stop only closes the listening
 * socket, which makes accept throw and ends the loop.
 */
public class StationServer {

    public static final String LIST_PATH = "/list_stations/radio_station.json.gz";
    /** Audio bytes between two metadata blocks. */
    public static final int META_INT = 8192;
    /** Audio bytes sent per stream request before the server ends it. */
    public static final int STREAM_BYTES = 8 * META_INT;

    private static final String DATA_FILE = "stubs/example/stations/radio_station.json";

    private final ServerSocket socket;
    private final String base;

    public StationServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + socket.getLocalPort();
        Thread acceptor = new Thread(this::acceptLoop, "station-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return base;
    }

    public String getListUrl() {
        return base + LIST_PATH;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "station-server-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads one request (request line and headers) and answers it; the connection then closes. */
    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // Names are lower-cased so that the icy-metadata lookup matches however the
                    // client spells it, and a repeated header keeps its last value.
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            OutputStream out = c.getOutputStream();
            if (path.equals(LIST_PATH)) {
                serveList(out);
            } else if (path.startsWith("/stream/")) {
                serveStream(out, path.substring("/stream/".length()), "1".equals(headers.get("icy-metadata")));
            } else if (path.startsWith("/logo/")) {
                // OR-ing 0x404040 keeps every channel at or above 0x40, while the mask takes the
                // rest of each channel from the id's hash, so one id always gets the same colour.
                send(out, "200 OK", "image/png", png(32, 32, 0x404040 | (path.substring("/logo/".length()).hashCode() & 0xbfbfbf)));
            } else {
                send(out, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The data file's text: from the system property stations.data, else from the project folder. */
    static String readDataFile() throws IOException {
        File file = new File(System.getProperty("stations.data", DATA_FILE));
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void serveList(OutputStream out) throws IOException {
        String json;
        try {
            json = readDataFile().replace("{base}", base);
        } catch (IOException e) {
            send(out, "500 Internal Server Error", "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        }
        send(out, "200 OK", "application/gzip", bytes.toByteArray());
    }

    private void serveStream(OutputStream out, String id, boolean withMeta) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\n")
                .append("Content-Type: audio/mpeg\r\n")
                .append("icy-name: Station ").append(id).append("\r\n")
                .append("icy-br: 128\r\n");
        if (withMeta) {
            head.append("icy-metaint: ").append(META_INT).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        byte[] audio = silentMp3(STREAM_BYTES);
        // With STREAM_BYTES at 65536, this sends eight 8192-byte audio blocks. When metadata was
        // asked for, each block is followed by a metadata block titled Song 1 through Song 8.
        for (int block = 0; block * META_INT < audio.length; block++) {
            out.write(audio, block * META_INT, Math.min(META_INT, audio.length - block * META_INT));
            if (withMeta) {
                out.write(metadataBlock("StreamTitle='Station " + id + " - Song " + (block + 1) + "';"));
            }
        }
        out.flush();
    }

    private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + "\r\ncontent-type: " + type + "\r\ncontent-length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** One ICY metadata block: a length byte (in 16-byte units) and the text padded with zeros. */
    static byte[] metadataBlock(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        // For example, StreamTitle='Station 7 - Song 1'; is 33 bytes, so units is 3 and the block
        // is 49 bytes, the last 15 of them zero.
        int units = (t.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(t, 0, block, 1, t.length);
        return block;
    }

    /** The audio bytes of one stream (without metadata blocks), for tests comparing what a client saved. */
    public static byte[] silentMpegForTest() {
        return silentMp3(STREAM_BYTES);
    }

    /** MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, no padding (417 bytes each), silent. */
    static byte[] silentMp3(int length) {
        byte[] audio = new byte[length];
        // A frame starts every 417 bytes while a full 4-byte header still fits, so 65536 bytes
        // hold 158 frame starts, and the last one, at 65469, is cut short.
        for (int pos = 0; pos + 4 <= length; pos += 417) {
            audio[pos] = (byte) 0xFF;
            audio[pos + 1] = (byte) 0xFB;
            audio[pos + 2] = (byte) 0x90;
            audio[pos + 3] = (byte) 0x64;
        }
        return audio;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater())) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /** Runs the server on its own and prints the station-list URL. */
    public static void main(String[] args) throws Exception {
        StationServer s = new StationServer();
        System.out.println(s.getListUrl());
        Thread.currentThread().join();
    }
}
