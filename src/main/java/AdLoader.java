/*
 * Fetches a banner ad and keeps a trial-use counter, logging each step to one static buffer that
 * all methods share. fetchAd picks one of two ad servers at random and tries the other if the
 * first fails. fetchPage downloads the HTML, and a parser cuts the click and image URLs out of it
 * by fixed string markers. loadImage then downloads the picture, and the pair is returned as an
 * AdInfo, or null when both servers fail. The trial methods keep a single record-store record of
 * the form "name:flag-count", which saveRecord always rewrites by recreating the store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class AdLoader {
    private static StringBuffer logBuffer = new StringBuffer();
    private static Random random = new Random();

    private static void appendLog(String line) {
        logBuffer.append(line + "\n");
    }

    private static AdInfo parseImageAd(String s) throws Exception {
        try {
            // The offset 6 skips `href="`, and the end index stops one character before "><img" to
            // drop the closing quote.
            String href = s.substring(s.indexOf("href=") + 6, s.indexOf("><img") - 1);
            String ampersand = "&";
            String entity = "&amp;";
            StringBuffer buffer = new StringBuffer();
            int indexOf = href.indexOf(entity);
            int pos = 0;
            int length = entity.length();
            // Replaces every "&amp;" with "&". For example, "a&amp;b" becomes "a&b".
            for (; indexOf != -1; indexOf = href.indexOf(entity, pos)) {
                buffer.append(href.substring(pos, indexOf)).append(ampersand);
                pos = indexOf + length;
            }
            buffer.append(href.substring(pos, href.length()));
            String clickUrl = buffer.toString();
            String imgUrl;
            // The offset 9 skips "location=" and the 10 skips `<img src="`. Each end stops one
            // character before " alt", which drops the closing quote.
            if (s.indexOf("location=") != -1) {
                imgUrl = s.substring(s.indexOf("location=") + 9, s.indexOf(" alt") - 1);
            } else {
                imgUrl = s.substring(s.indexOf("<img src=") + 10, s.indexOf(" alt") - 1);
            }
            appendLog("clickURL=" + clickUrl);
            appendLog("strImg=" + imgUrl);
            Image image = loadImage(imgUrl);
            return new AdInfo(clickUrl, image);
        } catch (StringIndexOutOfBoundsException e) {
            throw new Exception("StringIndexOutOfBoundsException");
        }
    }

    private static AdInfo parseAltAd(String s) throws Exception {
        try {
            String clickUrl = s.substring(s.indexOf("href=") + 6, s.indexOf("><img") - 1);
            int srcPos = s.indexOf("src=");
            // The image URL runs from just after `src="` to the next quote, searched from one
            // character past that opening quote.
            String imgUrl = s.substring(srcPos + 5, s.indexOf("\"", srcPos + 6));
            appendLog("clickURL=" + clickUrl);
            appendLog("strImg=" + imgUrl);
            Image image = loadImage(imgUrl);
            return new AdInfo(clickUrl, image);
        } catch (StringIndexOutOfBoundsException e) {
            throw new Exception("StringIndexOutOfBoundsException");
        }
    }

    public static AdInfo fetchAd(String rid) {
        AdInfo ad = null;
        String platform;
        // A missing or empty platform property falls back to "J2ME" so the query parameter is
        // never empty.
        if ((platform = System.getProperty("microedition.platform")) == null || platform.length() == 0) {
            platform = "J2ME";
        }
        String qwapiUrl = "http://ad.qwapi.com/adserver/render?ua=" + platform + "&pid=YOUR_QWAPI_PUBLISHER_ID&sid=YOUR_QWAPI_SITE_ID&adm=b";
        String adfonicUrl = "http://adfonic.net/js/YOUR_ADFONIC_SLOT_ID?r.id=" + rid;
        // Rolls 5 to 10 (six of the ten values) try the first server first, and rolls 1 to 4 try
        // the second first. Any exception from fetching, parsing or image loading moves on to the
        // other server, and the method returns null if both fail.
        int roll = randomInt(1, 10);
        appendLog(String.valueOf(roll));
        if (roll > 4) {
            try {
                appendLog("urlName1 = " + qwapiUrl);
                String page;
                appendLog(page = fetchPage(qwapiUrl));
                ad = parseImageAd(page);
            } catch (Exception e) {
                appendLog(e.toString());
                try {
                    appendLog("urlName2 = " + adfonicUrl);
                    String page;
                    appendLog(page = fetchPage(adfonicUrl));
                    ad = parseAltAd(page);
                } catch (Exception e2) {
                    appendLog(e2.toString());
                }
            }
        } else {
            try {
                appendLog("urlName2 = " + adfonicUrl);
                String page;
                appendLog(page = fetchPage(adfonicUrl));
                ad = parseAltAd(page);
            } catch (Exception e) {
                appendLog(e.toString());
                try {
                    appendLog("urlName1 = " + qwapiUrl);
                    String page;
                    appendLog(page = fetchPage(qwapiUrl));
                    ad = parseImageAd(page);
                } catch (Exception e2) {
                    appendLog(e2.toString());
                }
            }
        }
        return ad;
    }

    public static String reduceDigits(String s) {
        char[] chars;
        // Drops the first two characters, then maps each remaining character c to one digit, (c /
        // 10 + c % 8) mod 10. For example, 'A' (65) gives 6 + 1 = 7, and 'Z' (90) gives 9 + 2 =
        // 11, so it contributes 1.
        int[] values = new int[(chars = s.substring(2).toCharArray()).length];
        String result = "";
        for (int i = 0; i < chars.length; i++) {
            values[i] = chars[i] / 10 + chars[i] % 8;
            result = new StringBuffer().append(result).append(String.valueOf(values[i] - (values[i] / 10) * 10)).toString();
        }
        return result;
    }

    public static String getLicenseStatus(boolean trialAllowed) {
        String status = "OK";
        try {
            byte[] data = new byte[100];
            RecordStore store;
            // Any record count other than one, including a fresh empty store, starts over with a
            // new random name "LE" plus eight capital letters and a use count of 1. In that case
            // the status stays "OK".
            if ((store = RecordStore.openRecordStore("GameLegend", true)).getNumRecords() != 1) {
                char[] alphabet = new char[26];
                char[] code = new char[8];
                for (int i = 0; i < alphabet.length; i++) {
                    alphabet[i] = (char) (i + 65);
                }
                for (int i = 0; i < code.length; i++) {
                    code[i] = alphabet[randomInt(0, 25)];
                }
                String name;
                String recordName = name = new StringBuffer().append("LE").append(new String(code)).toString();
                String emptyKey = "########";
                int pad = 0;
                // The store must be closed first because saveRecord deletes it, and deleting a
                // store that is still open fails.
                store.closeRecordStore();
                saveRecord(recordName, emptyKey, 1);
                reduceDigits(recordName);
            } else {
                // The buffer holds 100 bytes. A longer record makes getRecord throw, and the catch
                // leaves the status "OK".
                int recordLength = store.getRecord(1, data, 0);
                String text;
                int colon = (text = new String(data, 0, recordLength)).indexOf(":");
                int dash = text.indexOf("-");
                String name = text.substring(0, colon);
                String flag = text.substring(colon + 1, dash);
                int count = Integer.parseInt(text.substring(dash + 1));
                store.closeRecordStore();
                // Only the eight-'#' flag is limited, and any other flag returns "OK". When trials
                // are allowed, a count of 1 is raised to 2 and gives "TRIAL", and the next call
                // sees 2 and returns the name.
                if (flag.equals("########")) {
                    if (count >= 2) {
                        status = name;
                    } else if (trialAllowed) {
                        count++;
                        saveRecord(name, flag, count);
                        status = "TRIAL";
                    } else {
                        status = name;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the method returns "OK".
            Exception error = e;
            appendLog(e.toString());
        }
        return status;
    }

    public static void saveRecord(String name, String flag, int count) {
        try {
            String storeName = "GameLegend";
            // The whole store is deleted and recreated so that the record just added is again the
            // only one, record 1, which the readers expect. A failed delete is only logged.
            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore(storeName);
                } catch (Exception e) {
                    Exception error = e;
                    appendLog(e.toString());
                }
            }
            RecordStore store = RecordStore.openRecordStore("GameLegend", true);
            String text;
            // Writes, for example, "LEABCDEFGH:########-1".
            byte[] bytes = (text = new StringBuffer().append(name).append(":").append(flag).append("-").append(count).toString()).getBytes();
            store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
            return;
        } catch (Exception e) {
            Exception error = e;
            appendLog(e.toString());
            return;
        }
    }

    public static void resetRecord() {
        try {
            byte[] data = new byte[100];
            RecordStore store;
            if ((store = RecordStore.openRecordStore("GameLegend", true)).getNumRecords() == 1) {
                int recordLength = store.getRecord(1, data, 0);
                String text;
                int colon = (text = new String(data, 0, recordLength)).indexOf(":");
                int dash = text.indexOf("-");
                String name = text.substring(0, colon);
                String flag = text.substring(colon + 1, dash);
                // The count is parsed only to check it. A bad number throws, and the catch then
                // skips the reset to 0.
                Integer.parseInt(text.substring(dash + 1));
                store.closeRecordStore();
                if (flag.equals("########")) {
                    saveRecord(name, flag, 0);
                }
            }
            return;
        } catch (Exception e) {
            Exception error = e;
            appendLog(e.toString());
            return;
        }
    }

    private static Image loadImage(String url) throws IOException {
        HttpConnection connection = null;
        DataInputStream stream = null;
        try {
            int responseCode;
            // Both 200 and 302 are accepted as success, and any other status is turned into an
            // IOException.
            if ((responseCode = (connection = (HttpConnection) Connector.open(url)).getResponseCode()) != 200 && responseCode != 302) {
                throw new IOException("HTTP Response Code = " + responseCode);
            } else {
                int length = (int) connection.getLength();
                String type = connection.getType();
                appendLog("loadImage status=" + responseCode + " type=" + type + " len=" + length);
                if (!type.equals("image/png")) {
                    type.equals("image/jpeg");
                }
                stream = connection.openDataInputStream();
                // A length of 0 is replaced by available(). An unknown length (-1) or a still-zero
                // length falls to the byte-by-byte loop, which reads to end of stream.
                if (length == 0) {
                    length = stream.available();
                }
                if (length > 0) {
                    byte[] bytes = readBytes(stream, length);
                    return Image.createImage(bytes, 0, bytes.length);
                } else {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int readByte;
                    while ((readByte = stream.read()) >= 0) {
                        bytes.write(readByte);
                        appendLog(String.valueOf(readByte));
                    }
                    appendLog("why here?");
                    return Image.createImage(bytes.toByteArray(), 0, bytes.size());
                }
            }
        } finally {
            // The stream and connection are closed on every path, including when createImage or a
            // read throws.
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int remaining = length;
        // Reads at most 4096 bytes per pass until exactly the requested length has arrived. For
        // example, 10000 bytes come in reads of at most 4096, 4096 and 1808. If the stream ends
        // early, an EOFException is thrown instead of returning a short array.
        while (remaining > 0) {
            int read = stream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    private static String fetchPage(String url) throws IOException {
        HttpConnection connection = null;
        InputStreamReader reader = null;
        String page;
        try {
            (connection = (HttpConnection) Connector.open(url)).setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
            int responseCode;
            // Only status 200 is accepted here, unlike loadImage.
            if ((responseCode = connection.getResponseCode()) != 200) {
                throw new IOException("HTTP Response Code = " + responseCode);
            }
            String type = connection.getType();
            appendLog("type = " + type);
            type.indexOf("text/html");
            // Decodes the whole body as UTF-8, one character at a time, to end of stream.
            reader = new InputStreamReader(connection.openInputStream(), "UTF-8");
            StringBuffer buffer = new StringBuffer();
            int read;
            while ((read = reader.read()) >= 0) {
                buffer.append((char) read);
            }
            String text = buffer.toString();
            appendLog("strLength=" + text.length());
            page = text;
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return page;
    }

    private static int randomInt(int min, int max) {
        int nextInt;
        // A negative value is negated, and the modulus then maps it into min..max. For example,
        // randomInt(1, 10) takes the value mod 10 (0..9) and adds 1.
        if ((nextInt = random.nextInt()) < 0) {
            nextInt = -nextInt;
        }
        int result;
        return (result = nextInt % (max + 1 - min) + min);
    }
}
