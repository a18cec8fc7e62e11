/*
 * Static helpers for an ad library: dip-to-pixel conversion, turning int code arrays into strings,
 * an md5-keyed stream encryption, toasts, property loading, reflective class lookup, md5 hex
 * digests and Unix-second timestamps. encrypt builds its key with decodeChars over
 * ChannelConfig.keyCodesA and then md5, so it depends on both helpers. loadAdProperties goes
 * through loadProperties, which tries the APK's META-INF entries before the assets folder. The
 * class has no fields, so its methods need no call order.
 */
package com.bririrex.ad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.bririrex.ad.ChannelConfig;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtils {

    public static int dipToPx(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel, e.g. 10
        // dip at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int)(dipValue * scale + 0.5f);
    }

    /**
     * Each int becomes one char, so only its low 16 bits are kept.
     */
    public static String decodeChars(int[] codes) {
        return decodeChars(codes, null);
    }

    /**
     * Private, and the only caller passes null, so the append branch is not taken in the shown
     * code.
     */
    private static String decodeChars(int[] codes, String append) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codes.length; ++i) {
            sb.append((char) codes[i]);
        }
        if (!TextUtils.isEmpty(append)) {
            sb.append(append);
        }
        return sb.toString();
    }

    /**
     * Encrypts the text with an RC4-like stream cipher keyed by the md5 of the built-in key
     * plus the given suffix, and returns the result as Base64 without line wraps.
     */
    public static String encrypt(String text, String keySuffix) {
        byte[] textBytes = text.getBytes();
        // The key is the decoded built-in codes, with the suffix appended only when it is
        // non-empty.
        String key = CommonUtils.decodeChars(ChannelConfig.keyCodesA);
        if (!TextUtils.isEmpty(keySuffix)) {
            key += keySuffix;
        }
        // The key state is built from the md5 hex string, which is 32 ASCII characters, so
        // keyLength is 32.
        byte[] keyBytes = md5(key).getBytes();
        int keyLength = keyBytes.length;
        byte[] keyChunkData = new byte[256];
        // Fills the 256-byte state by repeating the key bytes, e.g. slot 40 gets keyBytes[40 % 32]
        // = keyBytes[8]; there is no separate shuffling pass before the keystream loop.
        for (int i = 0; i < 256; i++) {
            keyChunkData[i] = keyBytes[i % keyLength];
        }
        int textBytesLength = textBytes.length;
        byte[] ciphertextData = new byte[textBytesLength];
        int ciphertextDataLength = ciphertextData.length;
        int j = 0;
        byte temp;
        // Each step swaps two state slots and XORs one text byte with a state byte chosen by their
        // sum; the & 0xFF masks keep every index in 0..255 even though the bytes are signed.
        // XORing the ciphertext bytes with the same keystream gives back the text bytes.
        for (int i = 0, k = 0; i < ciphertextDataLength; k &= 0xFF, i++) {
            k = (k + 1) & 0xFF;
            j = (j + keyChunkData[k]) & 0xFF;
            temp = keyChunkData[k];
            keyChunkData[k] = keyChunkData[j];
            keyChunkData[j] = temp;
            byte z = keyChunkData[(keyChunkData[k] + keyChunkData[j]) & 0xFF];
            ciphertextData[i] = (byte) (textBytes[i] ^ z);
        }
        return Base64.encodeToString(ciphertextData, Base64.NO_WRAP);
    }

    public static void showToast(Context context, String text) {
        // Does nothing when the context is null.
        if (context != null)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static Properties loadAdProperties(Context context, String label) {
        // For example, label "x" looks for META-INF/ad_x.properties and then the asset
        // ad_x.properties.
        return loadProperties(context, "ad_" + label);
    }

    // Looks in the APK's META-INF first, then falls back to the assets folder.
    private static Properties loadProperties(Context context, String label) {
        Properties properties = loadPropertiesFromApk(context, label);
        if (properties == null) {
            properties = new Properties();
            // Only reached when the APK lookup found no match or failed; try-with-resources closes
            // the asset stream.
            try (InputStream in = context.getAssets().open(label + ".properties")) {
                properties.load(in);
            } catch (IOException e) {
                // Returns null rather than empty properties when the asset cannot be opened or
                // read, so callers get null if both sources fail.
                properties = null;
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * Opens the installed APK file as a zip and loads the first entry whose name starts with
     * META-INF/<label>.properties; returns null when none matches or any exception occurs.
     */
    private static Properties loadPropertiesFromApk(Context context, String label) {
        ZipFile zipFile = null;
        String matchName = "META-INF/" + label + ".properties";
        Properties properties = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), 0);
            zipFile = new ZipFile(applicationInfo.sourceDir);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                // startsWith also accepts longer names beginning with the same text, and the first
                // match in entry order wins.
                if (zipEntry.getName().startsWith(matchName)) {
                    properties = new Properties();
                    properties.load(zipFile.getInputStream(zipEntry));
                    break;
                }
            }
        } catch (Exception e) {
            properties = null;
            e.printStackTrace();
        } finally {
            // The zip is closed in finally so it is released whether loading succeeded, matched
            // nothing or threw.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * Returns null when the class is not found; the class name is logged only when Logger.isDebug
     * is set.
     */
    public static Class<?> loadClass(String className) {
        Class<?> clazz = null;
        try {
            Logger.info("refect className=" + className);
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public static String md5(String str) {
        return md5(str, false);
    }

    /**
     * Returns 32 hex digits of the UTF-8 md5 digest, or null if hashing throws.
     */
    public static String md5(String str, boolean upperCase) {
        String md5 = null;
        StringBuffer buf = new StringBuffer(32);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] b = digest.digest(str.getBytes("utf-8"));
            int size = b.length;
            for (int i = 0; i < size; i++) {
                if (upperCase) {
                    // OR-ing with 0x100 forces three hex digits so substring(1, 3) keeps a leading
                    // zero, e.g. byte 0x0a gives "10a" and then "0a".
                    buf.append(Integer.toHexString(0x100 | (b[i] & 0xff)).toUpperCase().substring(1, 3));
                } else {
                    buf.append(Integer.toHexString(0x100 | (b[i] & 0xff)).toLowerCase().substring(1, 3));
                }
            }
            md5 = buf.toString();
        } catch (Exception e) {
        }
        return md5;
    }

    public static String timestamp() {
        // Seconds since the epoch, as a decimal string.
        return Long.valueOf(System.currentTimeMillis() / 1000).toString();
    }
}
