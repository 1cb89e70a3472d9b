/*
 * Reads the running app's package name, version code and version name from PackageManager through
 * the AppContext context, returning "" or 0 when the lookup throws. installApk builds a view
 * intent for an APK file. On Android N and later it uses a FileProvider content URI whose
 * authority is the package name plus ".fileprovider"; earlier it uses a file URI. It grants read
 * access to each activity that matches the intent, then pins the intent to a known installer
 * package when isPackageInstalled finds one.
 */
package com.lanrero.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import com.lanrero.framework.AppContext;

/**
 * App相关的工具
 */
public class AppUtil {
    /**
     * app安装包名称
     */
    public static String getPackageName2() {
        PackageManager pm;
        PackageInfo info;
        try {
            pm = AppContext.getContext().getPackageManager();
            info = pm.getPackageInfo(AppContext.getContext().getPackageName(), 0);
            // Looks up the app's own package, so this matches the context's package name; the
            // catch path returns an empty string instead.
            return info.packageName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * app内部版本号
     */
    public static int getVersionCode() {
        PackageManager pm;
        PackageInfo info;
        // Stays 0 when the lookup throws, so callers get 0 rather than an exception.
        int versionCode = 0;
        try {
            pm = AppContext.getContext().getPackageManager();
            info = pm.getPackageInfo(AppContext.getContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * app外部版本号
     */
    public static String getVersionName() {
        PackageManager pm;
        PackageInfo info;
        String versionName;
        try {
            pm = AppContext.getContext().getPackageManager();
            info = pm.getPackageInfo(AppContext.getContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    /**
     * 安装指定路径的apk安装包
     *
     * @param filename apk文件路径
     */
    public static void installApk(Context context, String filename) {
        String type = "application/vnd.android.package-archive";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("file://" + filename);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // is declared and its paths cover the file.
            uri = FileProvider.getUriForFile(context, AppUtil.getPackageName2() + ".fileprovider", new File(filename));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Grants go to every package that resolves the intent as it stands at this point.
            grantUriPermissions(context, uri, intent);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, type);
        }

        // The installer with the first package name is tried first, then the second; if neither is
        // installed the intent stays unpinned and the system picks the handler.
        if (AppUtil.isPackageInstalled(AppContext.getContext(), "com.android.packageinstaller")) {
            intent.setPackage("com.android.packageinstaller");
        } else if (AppUtil.isPackageInstalled(AppContext.getContext(), "com.miui.packageinstaller")) {
            intent.setPackage("com.miui.packageinstaller");
        }
        context.startActivity(intent);
    }

    /**
     * Each activity returned with MATCH_DEFAULT_ONLY, meaning those that accept CATEGORY_DEFAULT,
     * gets read and write access to the URI; an empty result grants nothing.
     */
    private static void grantUriPermissions(Context context, Uri uri, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // 查询所有符合 intent 跳转目标应用类型的应用，注意此处为 MATCH_DEFAULT_ONLY
        List<ResolveInfo> resInfoList =
                pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfoList) {
            String packageName = resInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * 判断应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // 获取packageManager
        final PackageManager packageManager = context.getPackageManager();
        // 查询指定包名的包信息，查不到即未安装
        try {
            // The flag only adds activity details to the result; presence is decided solely by
            // whether NameNotFoundException is thrown.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
