/*
 * Client side of a code-based data transfer: blocking OkHttp calls to a transfer server whose JSON
 * answers come back as JSONObject, a 16-byte UUID turned into a 26-character code and back, plain
 * text files under filesDir, and password-protected zips through zip4j. Every server address
 * passes through A_Util.server_url, so a system property can point all calls at another host.
 * uploadZIP, check_download and complete_download all send the same three fields, folder, uuid and
 * password. The address start_download needs comes from the "path" of a check_download answer.
 * Each call runs execute() synchronously, so it blocks its thread until the server answers.
 */
package KozoUtil;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.welnotec.situationalarm.A_Util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * Transfer by code: the transfer server calls (JSON answers), the two-part code (a UUID in base32)
 * and the text/zip files the backup screens write and read in filesDir.
 */
public class KZBackup {

    /** 転送サーバー (A_Util.server_url を通す) */
    private static final String TRANSFER_URL = "https://transfer.example/api/";

    /**
     * Index i holds the character for the 5-bit value i, so 0 is 'A', 25 is 'Z', 26 is '2' and 31
     * is '7'; uuidFromBase32 uses indexOf on the same string to go back.
     */
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /****************************
     ** 転送サーバー
     ****************************/
    /** {"status", "uuid", "time", "backup_time"}: a new id, the server time and the end of the 48 h lock. */
    public static JSONObject get_uuid() {
        // An empty form still gives the request a body, which post_json needs because it always
        // sends a POST.
        return post_json("get_uuid/", new FormBody.Builder().build());
    }

    /** Uploads the zip under the id; {"status"}. */
    public static JSONObject uploadZIP(String file_path, String filename, String uuid, String password) {
        // The text parts repeat the folder/uuid/password triple that check and complete send, and
        // the file part carries the zip's bytes under filename.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("folder", filename)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("password", password)
                .addFormDataPart("upload_file", filename,
                        RequestBody.create(MediaType.parse("application/x-gzip"), new File(file_path)))
                .build();
        return post_json("upload/", body);
    }

    /** {"status", "path"}: status "success" with the download address, or "file_not_found". */
    public static JSONObject check_download(String filename, String uuid, String password) {
        return post_json("check/", form(filename, uuid, password));
    }

    /** Downloads remote_url into local_name; true when the whole body was written. */
    public static boolean start_download(String local_name, String remote_url) {
        // A plain GET instead of post_json because the answer is a file, not JSON; remote_url is
        // still routed through server_url.
        Request request = new Request.Builder().url(A_Util.server_url(remote_url)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) return false;
            // The target file is created or overwritten only after a successful status, and
            // writeAll copies the body until it ends; true is returned only when that finishes
            // without an IOException.
            BufferedSink sink = Okio.buffer(Okio.sink(new File(local_name)));
            sink.writeAll(response.body().source());
            sink.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Removes the upload from the server; {"status", "backup_time"}. */
    public static JSONObject complete_download(String filename, String uuid, String password) {
        return post_json("complete/", form(filename, uuid, password));
    }

    /**
     * Url-encoded form shared by check and complete, with the same fields as the text parts of
     * uploadZIP.
     */
    private static RequestBody form(String filename, String uuid, String password) {
        return new FormBody.Builder()
                .add("folder", filename)
                .add("uuid", uuid)
                .add("password", password)
                .build();
    }

    /** null when the server cannot be reached or does not answer JSON. */
    private static JSONObject post_json(String api, RequestBody body) {
        // TRANSFER_URL plus an endpoint name such as "get_uuid/" forms the address before
        // server_url may replace its host.
        Request request = new Request.Builder().url(A_Util.server_url(TRANSFER_URL + api)).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Network errors and bodies that are not JSON both land in the catch, because it
            // catches Exception; try-with-resources closes the response either way.
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /****************************
     ** 引き継ぎコード (UUID <-> base32, 26文字)
     ****************************/
    public static String uuidToBase32(String uuid) {
        // The two longs are split big-endian into 16 bytes, so byte 0 is the top 8 bits of the
        // most significant long.
        UUID u = UUID.fromString(uuid);
        byte[] bytes = new byte[16];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (u.getMostSignificantBits() >>> (56 - i * 8));
            bytes[i + 8] = (byte) (u.getLeastSignificantBits() >>> (56 - i * 8));
        }
        StringBuilder sb = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            // Bits go into buffer most significant first and leave it 5 at a time from the top;
            // the high bits are never masked off, which does no harm because only the lowest
            // `bits` bits are read and bits never exceeds 12.
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                sb.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        // 128 bits give 25 full characters (125 bits) with 3 bits left over; these are shifted
        // left by 2 to form the 26th character, whose two low bits are therefore zero.
        if (bits > 0) sb.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        return sb.toString();
    }

    /** Either case; "" (an id no server knows) when the code is not 26 base32 characters. */
    public static String uuidFromBase32(String code) {
        String s = code.toUpperCase(Locale.US);
        // 26 characters carry 130 bits, enough for the 128 of a UUID, and it is the length
        // uuidToBase32 always produces.
        if (s.length() != 26) return "";
        byte[] bytes = new byte[16];
        int buffer = 0;
        int bits = 0;
        int idx = 0;
        for (int i = 0; i < s.length(); i++) {
            int val = BASE32.indexOf(s.charAt(i));
            if (val < 0) return "";
            buffer = (buffer << 5) | val;
            bits += 5;
            // Each character adds 5 bits, so at most one byte becomes ready per step; after 26
            // characters all 16 bytes are filled and the final 2 bits, the padding from
            // uuidToBase32, go unused.
            if (bits >= 8 && idx < 16) {
                bytes[idx++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        long msb = 0;
        long lsb = 0;
        // Rebuilds the two longs big-endian, the reverse of the split in uuidToBase32, so a code
        // round-trips to the UUID string in lowercase canonical form.
        for (int i = 0; i < 8; i++) {
            msb = (msb << 8) | (bytes[i] & 0xff);
            lsb = (lsb << 8) | (bytes[i + 8] & 0xff);
        }
        return new UUID(msb, lsb).toString();
    }

    /****************************
     ** テキストファイル (filesDir)
     ****************************/
    public static void save_text_file(Context ctx, String text, String name) {
        // Replaces any existing file of that name; errors are only logged, so the caller cannot
        // tell whether the write happened.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String[] load_text_arr(Context ctx, String name) {
        return getdata(new File(ctx.getFilesDir(), name));
    }

    /** The tab- and newline-separated fields of the file; null when it is missing or empty. */
    public static String[] getdata(File file) {
        if (!file.exists()) return null;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (text.trim().isEmpty()) return null;
            // Splits on tab, LF or CRLF, so "a\tb\r\nc\n" gives ["a", "b", "c"]; split drops
            // trailing empty fields but keeps empty ones in the middle.
            return text.split("\t|\r?\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /****************************
     ** ZIP (パスワード付き)
     ****************************/
    public static void zip(List<String> files, String zip, String password, String charset) throws ZipException, IOException {
        List<File> list = new ArrayList<File>();
        for (String f : files) list.add(new File(f));
        // Every file is added with standard zip encryption under the password, and the charset
        // sets how entry names are encoded in the archive.
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        ZipFile zip_file = new ZipFile(zip, password.toCharArray());
        zip_file.setCharset(Charset.forName(charset));
        zip_file.addFiles(list, params);
        // close releases the archive's file handle once all entries have been added.
        zip_file.close();
    }

    public static void unzip(String zip, String dir, String password) throws ZipException {
        // Extracts every entry into dir with the same password; a wrong password or a damaged
        // archive comes out as ZipException.
        new ZipFile(zip, password.toCharArray()).extractAll(dir);
    }
}
