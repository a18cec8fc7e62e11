/*
 * Gathers device and network facts for the ad library: a persistent hashed device id, IMEI, MAC
 * address, app version, Wi-Fi SSID and BSSID, and a local IP address. The deviceId, imei,
 * macAddress and gameVersion values are cached in static fields that start empty; an empty or null
 * cached value counts as not yet known, so a failed lookup is tried again on the next call.
 * getDeviceId builds on getAndroidId, getImei and getMACAddress, hashes with CommonUtils.md5 and
 * stores the result in shared preferences. Every public method except getDeviceModel,
 * getDeviceVersion and intToIp needs a Context.
 */
package com.bririrex.ad.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Process-wide caches shared by all callers; "" means not yet computed.
     */
    private static String deviceId = "";
    private static String imei = "";
    private static String macAddress = "";
    private static String gameVersion = "";

    /**
     * Returns a cached device id: the md5 of the Android id, IMEI or MAC address,
     * or of a random UUID when none of them is available.
     */
    public static String getDeviceId(Context context) {
        // Order of lookup: memory cache, then the stored "id" preference, then a freshly built
        // value.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        SharedPreferences prefs = context.getSharedPreferences("bririrex_devices",
                Context.MODE_PRIVATE);
        deviceId = prefs.getString("id", "");
        if (TextUtils.isEmpty(deviceId)) {
            // Sources are tried in order Android id, IMEI, MAC address, each only when the
            // previous gave an empty value.
            String tag = null;
            if (context != null) {
                tag = getAndroidId(context);
                if (TextUtils.isEmpty(tag)) {
                    tag = getImei(context);
                }
                if (TextUtils.isEmpty(tag)) {
                    tag = getMACAddress(context);
                }
            }
            // The all-zero-style MAC string is treated as no usable address, and a random UUID is
            // used instead; once stored, that random id is reused as long as the preference is
            // kept.
            if (TextUtils.isEmpty(tag) || "02:00:00:00:00:00".equals(tag)) {
                tag = UUID.randomUUID().toString();
            }
            deviceId = CommonUtils.md5(tag);
            // Only the md5 hash is stored, so the raw identifier never reaches the preferences.
            prefs.edit().putString("id", deviceId).apply();
        }

        return deviceId;
    }

    public static String intToIp(int i) {
        // Takes the lowest byte first, e.g. 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 24) & 0xFF);
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    public static String getImei(Context context) {
        // Without READ_PHONE_STATE the cached "" is returned; a null from the telephony service
        // leaves the cache empty, so the lookup runs again next time.
        if (TextUtils.isEmpty(imei) && context != null) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getGamePkgName(Context context) {
        return context.getPackageName();
    }

    public static String getGameVersion(Context context) {
        if (TextUtils.isEmpty(gameVersion)) {
            try {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                // On failure gameVersion stays empty and the lookup is retried on the next call.
                gameVersion = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gameVersion;
    }

    public static String getMACAddress(Context context) {
        if (TextUtils.isEmpty(macAddress) && context != null) {
            macAddress = getWifiMacAddress(context);
            // When the Wi-Fi service reports this placeholder value, the wlan0 interface is read
            // instead.
            if ("02:00:00:00:00:00".equals(macAddress)) {
                macAddress = getWlanMacAddress();
            }
        }
        return macAddress;
    }

    // Reads the hardware address of the wlan0 interface directly.
    private static String getWlanMacAddress() {
        // Stays as the placeholder when no wlan0 interface exists or enumeration throws; the catch
        // swallows the error.
        String mac = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaceList = Collections.list(
                    NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = intf.getHardwareAddress();
                    if (hardwareAddress == null) {
                        // A wlan0 interface with no hardware address yields "" rather than the
                        // placeholder.
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aHardwareAddress : hardwareAddress) {
                        // Formats each byte as two unsigned hex digits plus a colon, e.g. {0x0A,
                        // 0xBC} becomes "0A:BC:" before the trailing colon is removed and the text
                        // lowercased to "0a:bc".
                        buf.append(String.format("%02X:", aHardwareAddress));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    mac = buf.toString().toLowerCase(Locale.ENGLISH);
                    break;
                }
            }
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Asks the Wi-Fi service for the current connection's MAC address with no null checks on the
     * service or connection info.
     */
    private static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifiManager.getConnectionInfo();
        return winfo.getMacAddress();
    }

    public static String getWifiSSID(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns "" unless the Wi-Fi network is currently connected or when there is no
        // connection info.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo == null ? "" : wifiInfo.getSSID();
        } else {
            return "";
        }
    }

    public static String getWifiBssid(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Same connection checks as getWifiSSID, returning the BSSID instead.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo == null ? "" : wifiInfo.getBSSID();
        } else {
            return "";
        }
    }

    // Returns the first non-loopback IPv4 address on mobile, or the Wi-Fi IP; "127.0.0.1" otherwise.
    public static String getLocalIpAddress(Context context) {
        String ipaddress = "127.0.0.1";
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                // On mobile data, scans every interface in enumeration order, not only the
                // cellular one, and returns the first IPv4 address that is not loopback.
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        Enumeration en = NetworkInterface.getNetworkInterfaces();
                        while (en.hasMoreElements()) {
                            NetworkInterface inf = (NetworkInterface) en.nextElement();
                            for (Enumeration enumIpAddr = inf.getInetAddresses();
                                    enumIpAddr.hasMoreElements();) {
                                InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress()) {
                                    if (inetAddress instanceof Inet4Address) {
                                        return inetAddress.getHostAddress();
                                    }
                                }
                            }
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(
                            Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // The Wi-Fi IP arrives as an int and is converted by intToIp.
                    return intToIp(wifiInfo.getIpAddress());
                }
            }
        }
        return ipaddress;
    }
}
