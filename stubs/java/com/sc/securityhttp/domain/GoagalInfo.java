// Stand-in for com.sc.securityhttp.domain.GoagalInfo of the "securityhttp" client library, which the
// project cannot obtain. Written from its callers: the app-wide holder of the device uid and the
// library's public key (get(), init(ctx), getUid(ctx), publicKey, getPublicKey(String),
// getPublicKeyString()). The same class is what Gson fills from the "data" of a -100 answer, whose
// JSON carries the new key as {"publicKey": "..."}.
package com.sc.securityhttp.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.sc.securityhttp.utils.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class GoagalInfo {

    /** File the key is kept in, inside PathUtils.getKeyDir (BaseEngine writes the same name). */
    private static final String KEY_FILE = "rsa_public_key.pem";
    private static final String PREFS = "securityhttp";
    private static final String PREF_UID = "uid";

    private static volatile GoagalInfo instance;

    /** The key the library works with; in a parsed -100 answer, the key the server sent. */
    public String publicKey;

    private transient Context context;
    private transient String uid;

    private GoagalInfo() {
    }

    public static GoagalInfo get() {
        if (instance == null) {
            synchronized (GoagalInfo.class) {
                if (instance == null) {
                    instance = new GoagalInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, works out the device uid and takes up a key saved by an
     * earlier run (see KeyFileUtils.saveKey), if there is one.
     */
    public void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        getUid(context);
        String saved = readSavedKey(context);
        if (!TextUtils.isEmpty(saved)) {
            publicKey = saved;
        }
    }

    /**
     * A stable id for this install: the MD5 of ANDROID_ID when the device has one, else a random
     * UUID; worked out once and kept in the library's preferences.
     */
    public String getUid(Context ctx) {
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        synchronized (this) {
            if (!TextUtils.isEmpty(uid)) {
                return uid;
            }
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(PREF_UID, null);
            if (TextUtils.isEmpty(stored)) {
                String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                stored = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString().replace("-", "") : md5(androidId);
                prefs.edit().putString(PREF_UID, stored).apply();
            }
            uid = stored;
            return uid;
        }
    }

    /**
     * The bare key from a key text: PEM header and footer lines and all white space are taken
     * out. Returns null for null.
     */
    public String getPublicKey(String keyString) {
        if (keyString == null) {
            return null;
        }
        return keyString.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    }

    /** The key text this object holds (for a parsed -100 answer: the one the server sent). */
    public String getPublicKeyString() {
        return publicKey;
    }

    private static String readSavedKey(Context ctx) {
        File file = new File(PathUtils.getKeyDir(ctx), KEY_FILE);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
