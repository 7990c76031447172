// Stand-in for the station catalogue host (stations.example in BradalioStationSource), which is not
// reachable here: a small HTTP server on a free loopback port. It serves
//   /list_stations/radio_station.json.gz  the station list (the data file radio_station.json next to
//                                         this file, "{base}" replaced by this server's address), gzipped;
//   /stream/<id>                          a bounded MP3 stream (silent frames) with ICY headers and, when
//                                         the client sends "Icy-MetaData: 1", in-band StreamTitle metadata
//                                         every icy-metaint bytes;
//   /logo/<id>.png                        a small PNG logo, its colour taken from the id.
// The app is pointed at it through the station-list URL setting (BradalioStationSource.KEY_STATION_LIST_URL).
package example.stations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class StationServer {

    public static final String LIST_PATH = "/list_stations/radio_station.json.gz";
    /** Audio bytes between two metadata blocks. */
    public static final int META_INT = 8192;
    /** Audio bytes sent per stream request before the server ends it. */
    public static final int STREAM_BYTES = 8 * META_INT;

    private static final String DATA_FILE = "stubs/example/stations/radio_station.json";

    private final HttpServer server;
    private final String base;

    public StationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext(LIST_PATH, this::serveList);
        server.createContext("/stream/", this::serveStream);
        server.createContext("/logo/", this::serveLogo);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "station-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return base;
    }

    public String getListUrl() {
        return base + LIST_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The data file's text: from the system property stations.data, else from the project folder. */
    static String readDataFile() throws IOException {
        File file = new File(System.getProperty("stations.data", DATA_FILE));
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void serveList(HttpExchange ex) throws IOException {
        try {
            String json = readDataFile().replace("{base}", base);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().add("Content-Type", "application/gzip");
            send(ex, 200, bytes.toByteArray());
        } catch (IOException e) {
            send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveStream(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/stream/".length());
        boolean withMeta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().add("icy-name", "Station " + id);
        ex.getResponseHeaders().add("icy-br", "128");
        if (withMeta) {
            ex.getResponseHeaders().add("icy-metaint", String.valueOf(META_INT));
        }
        ex.sendResponseHeaders(200, 0);
        byte[] audio = silentMp3(STREAM_BYTES);
        try (OutputStream out = ex.getResponseBody()) {
            for (int block = 0; block * META_INT < audio.length; block++) {
                out.write(audio, block * META_INT, Math.min(META_INT, audio.length - block * META_INT));
                if (withMeta) {
                    out.write(metadataBlock("StreamTitle='Station " + id + " - Song " + (block + 1) + "';"));
                }
            }
        } catch (IOException ignored) {
            // the client stopped listening
        }
        ex.close();
    }

    private void serveLogo(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/logo/".length());
        ex.getResponseHeaders().add("Content-Type", "image/png");
        send(ex, 200, png(32, 32, 0x404040 | (id.hashCode() & 0xbfbfbf)));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    /** One ICY metadata block: a length byte (in 16-byte units) and the text padded with zeros. */
    static byte[] metadataBlock(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        int units = (t.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(t, 0, block, 1, t.length);
        return block;
    }

    /** MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, no padding (417 bytes each), silent. */
    static byte[] silentMp3(int length) {
        byte[] audio = new byte[length];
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
