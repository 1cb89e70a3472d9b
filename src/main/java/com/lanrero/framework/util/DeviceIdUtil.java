/*
 * Produces a device identifier by trying, in order, the telephony device ID with ANDROID_ID as a
 * fallback, then the hardware serial, then a generated value. The generated value is stored in the
 * "device_info" preferences under "device_id" and reused on later calls. A source that throws
 * yields an empty string, so the next source is tried.
 */
package com.lanrero.framework.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

import com.lanrero.framework.AppContext;

public class DeviceIdUtil {
    /**
     * 设备标识，依次取IMEI、序列号，都为空时生成并保存一个
     */
    public static String getDeviceId2() {
        String deviceId = getImei();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = getSerialNumber();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // The stored value is checked before a new one is generated, so once written it is reused
        // on every later call.
        deviceId = PreferenceUtil.getString2("device_info", "device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            // Built from model, SDK level, OS release and the current time in milliseconds; the
            // time part keeps devices with identical builds from sharing a value.
            String uuid = Build.MODEL + "_" + Build.VERSION.SDK_INT + "_"
                    + Build.VERSION.RELEASE + "_" + System.currentTimeMillis();
            PreferenceUtil.putString2("device_info", "device_id", uuid);
            // Read back after writing, so the return value is whatever preferences now hold.
            deviceId = PreferenceUtil.getString2("device_info", "device_id", "");
        }
        return deviceId;
    }

    private static String getImei() {
        String deviceId;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException without phone-state permission; the catch
            // below turns that into an empty string.
            deviceId = tm.getDeviceId();
            if (deviceId == null) {
                // ANDROID_ID is used only when the device ID is null, not when it is empty.
                deviceId = Settings.Secure.getString(AppContext.getContext().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * 序列号
     */
    private static String getSerialNumber() {
        String serialNumber = "";
        try {
            // API 28+ uses getSerial, API 26–27 (above N) reads Build.SERIAL, and N or lower reads
            // the ro.serialno system property through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                serialNumber = Build.getSerial();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                serialNumber = Build.SERIAL;
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // get is a static method, so the receiver argument passed to invoke is ignored.
                serialNumber = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            // Any failure keeps the initial empty string, which makes getDeviceId2 fall through to
            // the stored value.
            e.printStackTrace();
        }
        return serialNumber;
    }

}
