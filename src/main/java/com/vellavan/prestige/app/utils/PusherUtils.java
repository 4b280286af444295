/*
 * Sends app events to a hosted push service over its REST API. The event is wrapped in a JSON
 * body, and the body's MD5 plus an HMAC-SHA256 signature of the request lines authenticate it. The
 * POST then runs on a new thread. Failures at any step are printed or swallowed, so callers get no
 * result either way.
 */
package com.vellavan.prestige.app.utils;

import com.github.kevinsawicki.http.HttpRequest;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PusherUtils {
    public static final String EVENT_PARAM = "event";
    public static final String DEBUG_PARAM = "debug";
    private static final String APP_ID = "YOUR_PUSHER_APP_ID";
    private static final String AUTH_KEY = "YOUR_PUSHER_AUTH_KEY";
    private static final String SECRET = "YOUR_PUSHER_SECRET";
    private static final String CHANNEL = "channel";
    private static final String EVENT = "event";

    /**
     * Returns the lower-case hex digest, or null when MD5 is unavailable. The input bytes use the
     * platform default charset.
     */
    public static String generateMD5(String data) {
        String strHexString = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());
            byte[] outData = md5.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte md5Byte : outData) {
                String strAdd = Integer.toHexString(md5Byte & 0xff);
                // Pads single-digit bytes: 0x0a gives "a", which is written as "0a", so every byte
                // takes exactly two characters.
                if (strAdd.length() != 2) {
                    strAdd = "0" + strAdd;
                }

                hexString.append(strAdd);
            }
            strHexString = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return strHexString;
    }

    /**
     * Both the secret and the data are encoded as ASCII. Returns the hex HMAC, or null if the
     * algorithm or the key is rejected.
     */
    public static String generateSignature(String data, String secret) {
        try {
            Charset ascii = Charset.forName("ASCII");
            Mac sha256 = Mac.getInstance("HmacSHA256");
            final SecretKeySpec secretKey = new SecretKeySpec(ascii.encode(secret).array(), "HmacSHA256");
            sha256.init(secretKey);

            byte[] macData = sha256.doFinal(ascii.encode(data).array());
            StringBuilder hexString = new StringBuilder();
            for (byte i : macData) {
                String strAdd = Integer.toHexString(i & 0xff);
                if (strAdd.length() != 2) {
                    strAdd = "0" + strAdd;
                }

                hexString.append(strAdd);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void pusherSendEvent(String event, boolean isDebug) {
        try {
            // Wraps the event as an object with an event string and a debug flag.
            pusherSendEvent(new JSONObject().put(EVENT_PARAM, event).put(DEBUG_PARAM, isDebug));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static void pusherSendEvent(JSONObject object) {
        if (object != null) {
            // Seconds since the epoch. The same value goes into the signed string and the URL, and
            // the two must match.
            long timestamp = System.currentTimeMillis() / 1000;
            // The event JSON is embedded as a string with its quotes escaped; for example, {"a":1}
            // becomes the data value {\"a\":1}.
            final String postData = String.format("{\"name\":\"%s\",\"channels\":[\"%s\"],\"data\":\"%s\"}", EVENT, CHANNEL, object.toString().replace("\"", "\\\""));
            String md5hash = PusherUtils.generateMD5(postData);
            if (md5hash != null) {
                // The string to sign consists of the method, path and query lines. The query keys
                // appear here in the same order as in the URL below.
                String data = String.format("POST\n/apps/%s/events\nauth_key=%s&auth_timestamp=%d&auth_version=1.0&body_md5=%s", APP_ID, AUTH_KEY, timestamp, md5hash);
                String signature = PusherUtils.generateSignature(data, SECRET);
                if (signature != null) {
                    final String outUrl = String.format("http://api.pusherapp.com/apps/%s/events?auth_key=%s&auth_timestamp=%d&auth_version=1.0&body_md5=%s&auth_signature=%s", APP_ID, AUTH_KEY, timestamp, md5hash, signature);

                    // The network call runs off the caller's thread because Android forbids it on
                    // the main thread. code() makes the request actually run; its result and any
                    // HTTP failure are discarded.
                    Thread tr = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HttpRequest
                                        .post(outUrl)
                                        .contentType("application/json")
                                        .send(postData)
                                        .code();
                            } catch (HttpRequest.HttpRequestException e) {
                            }
                        }
                    });
                    tr.start();

                }
            }
        }
    }
}
