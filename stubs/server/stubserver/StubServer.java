// Stand-in for the app's outside servers (content, web backup/restore, transfer by code), on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Stands in for the app's outside servers, on 127.0.0.1 only. The app reaches it when the system
 * property {@code situationalarm.server} holds {@link #getUrl()} (A_Util.server_url rewrites
 * scheme://host of every server address to it).
 * <ul>
 * <li>content.example: {@code GET /voice/CODE/VOICE.zip}, the voice zips (entry
 * {@code alarm/CODE/VOICE.mp3}, a placeholder tone, encrypted with {@link #ZIP_PASSWORD}), made once
 * for every voice URL of the seed {@code alarm.sql} and served from {@code DATA/content}.</li>
 * <li>upload.example / backup.example (web backup, KZBackupController / KZRestoreController):
 * {@code POST /alarmapp/api-upload/} stores {@code upload_file} as
 * {@code DATA/user_data/FOLDER/USER_LOGIN_USER_TOKEN}, served back at
 * {@code GET /wp-content/uploads/user_data/FOLDER/USER_LOGIN_USER_TOKEN};
 * {@code POST /alarmapp/api_restorecomplete/} is logged to {@code DATA/restore_complete.log}.</li>
 * <li>transfer.example (transfer by code, KozoUtil.KZBackup): {@code POST /api/get_uuid/},
 * {@code /api/upload/}, {@code /api/check/}, {@code GET /api/download/FOLDER/UUID},
 * {@code POST /api/complete/}, stored under {@code DATA/transfer}.</li>
 * </ul>
 */
public class StubServer {

    /** The password ActivityController.download_start gives A_DownloadAssist. */
    public static final String ZIP_PASSWORD = "ZIP_PASSWORD";

    /** The transfer lock the app keeps after a send or receive: 48 h, in seconds. */
    public static final long LOCK_SECONDS = 48L * 60 * 60;

    private static final Pattern VOICE_URL =
            Pattern.compile("https?://[^/'\"\\s]+/voice/([A-Za-z0-9_\\-]+)/([A-Za-z0-9_\\-.]+?)\\.zip");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_\\-.]+");

    private final int requested_port;
    private final File data_dir;
    private final File seed_sql;
    private HttpServer server;

    public StubServer(int port, File dataDir) {
        this(port, dataDir, new File("src/main/assets/alarm.sql"));
    }

    public StubServer(int port, File dataDir, File seedSql) {
        this.requested_port = port;
        this.data_dir = dataDir;
        this.seed_sql = seedSql;
    }

    public void start() throws IOException {
        make_voice_zips();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requested_port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the system property situationalarm.server. */
    public String getUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** java stubserver.StubServer [PORT] [DATA_DIR] [SEED_SQL] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "target/stub-data");
        StubServer stub = args.length > 2 ? new StubServer(port, data, new File(args[2])) : new StubServer(port, data);
        stub.start();
        System.out.println("stub server: " + stub.getUrl() + " (data " + data.getAbsolutePath() + ")");
        System.out.println("run the app with -Dsituationalarm.server=" + stub.getUrl());
    }

    /****************************
     ** voice zips (content)
     ****************************/
    private void make_voice_zips() throws IOException {
        if (!seed_sql.exists()) {
            System.err.println("stub server: no seed " + seed_sql + ", no voice zips made");
            return;
        }
        String sql = new String(Files.readAllBytes(seed_sql.toPath()), StandardCharsets.UTF_8);
        Matcher m = VOICE_URL.matcher(sql);
        while (m.find()) {
            String code = m.group(1);
            String voice = m.group(2);
            File zip = new File(data_dir, "content/voice/" + code + "/" + voice + ".zip");
            if (zip.exists()) continue;
            zip.getParentFile().mkdirs();
            ZipParameters params = new ZipParameters();
            params.setFileNameInZip("alarm/" + code + "/" + voice + ".mp3");
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            ZipFile zip_file = new ZipFile(zip, ZIP_PASSWORD.toCharArray());
            zip_file.addStream(new ByteArrayInputStream(tone(voice)), params);
            zip_file.close();
        }
    }

    /** A 0.3 s sine tone (WAV body); its pitch follows the voice name, so voices sound apart. */
    static byte[] tone(String name) {
        int rate = 8000;
        int samples = rate * 3 / 10;
        double freq = 300 + Math.floorMod(name.hashCode(), 600);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int data_len = samples * 2;
        write_ascii(out, "RIFF");
        write_le(out, 36 + data_len, 4);
        write_ascii(out, "WAVEfmt ");
        write_le(out, 16, 4);
        write_le(out, 1, 2);          // PCM
        write_le(out, 1, 2);          // mono
        write_le(out, rate, 4);
        write_le(out, rate * 2, 4);
        write_le(out, 2, 2);
        write_le(out, 16, 2);
        write_ascii(out, "data");
        write_le(out, data_len, 4);
        for (int i = 0; i < samples; i++) {
            write_le(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void write_ascii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    private static void write_le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    /****************************
     ** routing
     ****************************/
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/voice/")) {
                serve_file(ex, new File(data_dir, "content"), path.substring(1));
            } else if (method.equals("POST") && path.equals("/alarmapp/api-upload/")) {
                backup_upload(ex);
            } else if (method.equals("GET") && path.startsWith("/wp-content/uploads/user_data/")) {
                serve_file(ex, new File(data_dir, "user_data"), path.substring("/wp-content/uploads/user_data/".length()));
            } else if (method.equals("POST") && path.equals("/alarmapp/api_restorecomplete/")) {
                restore_complete(ex);
            } else if (method.equals("POST") && path.equals("/api/get_uuid/")) {
                transfer_get_uuid(ex);
            } else if (method.equals("POST") && path.equals("/api/upload/")) {
                transfer_upload(ex);
            } else if (method.equals("POST") && path.equals("/api/check/")) {
                transfer_check(ex);
            } else if (method.equals("GET") && path.startsWith("/api/download/")) {
                serve_file(ex, new File(data_dir, "transfer"), path.substring("/api/download/".length()) + ".zip");
            } else if (method.equals("POST") && path.equals("/api/complete/")) {
                transfer_complete(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /****************************
     ** web backup (upload.example / backup.example)
     ****************************/
    private void backup_upload(HttpExchange ex) throws IOException {
        Map<String, Part> parts = multipart(ex);
        String folder = text(parts, "folder");
        String login = text(parts, "user_login");
        String token = text(parts, "user_token");
        Part file = parts.get("upload_file");
        if (!"upload".equals(text(parts, "command")) || !safe(folder) || !safe(login + "_" + token) || file == null) {
            json(ex, status("failed"));
            return;
        }
        File out = new File(data_dir, "user_data/" + folder + "/" + login + "_" + token);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), file.body);
        json(ex, status("success"));
    }

    private void restore_complete(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        data_dir.mkdirs();
        String line = new Date() + "\tcookie:" + (cookie == null ? "" : cookie) + "\n";
        Files.write(new File(data_dir, "restore_complete.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        json(ex, status("success"));
    }

    /****************************
     ** transfer by code (transfer.example)
     ****************************/
    private void transfer_get_uuid(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String uuid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis() / 1000;
        File id = new File(data_dir, "transfer/ids/" + uuid);
        id.getParentFile().mkdirs();
        Files.write(id.toPath(), String.valueOf(now).getBytes(StandardCharsets.UTF_8));
        Map<String, String> ret = status("success");
        ret.put("uuid", uuid);
        ret.put("time", String.valueOf(now));
        ret.put("backup_time", String.valueOf(now + LOCK_SECONDS));
        json(ex, ret);
    }

    private void transfer_upload(HttpExchange ex) throws IOException {
        Map<String, Part> parts = multipart(ex);
        String folder = text(parts, "folder");
        String uuid = text(parts, "uuid");
        String password = text(parts, "password");
        Part file = parts.get("upload_file");
        if (!safe(folder) || !safe(uuid) || password == null || file == null
                || !new File(data_dir, "transfer/ids/" + uuid).exists()) {
            json(ex, status("failed"));
            return;
        }
        File zip = new File(data_dir, "transfer/" + folder + "/" + uuid + ".zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), file.body);
        Files.write(new File(zip.getParentFile(), uuid + ".pass").toPath(), password.getBytes(StandardCharsets.UTF_8));
        json(ex, status("success"));
    }

    private void transfer_check(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String folder = form.get("folder");
        String uuid = form.get("uuid");
        Map<String, String> ret;
        if (stored(folder, uuid, form.get("password"))) {
            ret = status("success");
            ret.put("path", "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/download/" + folder + "/" + uuid);
        } else {
            ret = status("file_not_found");
            ret.put("path", "");
        }
        json(ex, ret);
    }

    private void transfer_complete(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String folder = form.get("folder");
        String uuid = form.get("uuid");
        Map<String, String> ret;
        if (stored(folder, uuid, form.get("password"))) {
            new File(data_dir, "transfer/" + folder + "/" + uuid + ".zip").delete();
            new File(data_dir, "transfer/" + folder + "/" + uuid + ".pass").delete();
            ret = status("success");
            ret.put("backup_time", String.valueOf(System.currentTimeMillis() / 1000 + LOCK_SECONDS));
        } else {
            ret = status("file_not_found");
            ret.put("backup_time", "0");
        }
        json(ex, ret);
    }

    /** The upload exists and was made with this password. */
    private boolean stored(String folder, String uuid, String password) throws IOException {
        if (!safe(folder) || !safe(uuid) || password == null) return false;
        File zip = new File(data_dir, "transfer/" + folder + "/" + uuid + ".zip");
        File pass = new File(data_dir, "transfer/" + folder + "/" + uuid + ".pass");
        return zip.exists() && pass.exists()
                && new String(Files.readAllBytes(pass.toPath()), StandardCharsets.UTF_8).equals(password);
    }

    /****************************
     ** helpers
     ****************************/
    private static boolean safe(String name) {
        return name != null && SAFE_NAME.matcher(name).matches() && !name.contains("..");
    }

    /** Serves base/relative when every segment is a plain name and the file exists; 404 otherwise. */
    private void serve_file(HttpExchange ex, File base, String relative) throws IOException {
        File file = base;
        for (String seg : relative.split("/")) {
            if (!safe(seg)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            file = new File(file, seg);
        }
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/zip", Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> status(String status) {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        ret.put("status", status);
        return ret;
    }

    private static void json(HttpExchange ex, Map<String, String> map) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(map).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
        return map;
    }

    static class Part {
        String filename;
        byte[] body;
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? null : new String(p.body, StandardCharsets.UTF_8);
    }

    /** multipart/form-data: name -> part (body bytes, file name). */
    private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] head_end = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = index_of(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = index_of(body, delim, start);
            if (next < 0) break;
            int h = index_of(body, head_end, start);
            if (h < 0 || h > next) break;
            String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
            int body_start = h + 4;
            int body_end = next - 2; // CRLF before the delimiter
            Part part = new Part();
            part.body = java.util.Arrays.copyOfRange(body, body_start, Math.max(body_start, body_end));
            String name = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                name = attr(line, "name");
                part.filename = attr(line, "filename");
            }
            if (name != null) parts.put(name, part);
            pos = next;
        }
        return parts;
    }

    private static String attr(String line, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int index_of(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
