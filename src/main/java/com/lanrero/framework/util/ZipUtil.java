package com.lanrero.framework.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

/**
 * 文 件 压 缩 类
 */
public class ZipUtil {

    @SneakyThrows
    public static void zipFiles(List<String> filesPath, String outPath) {
        Log.v("XZip", "ZipFolder(String, String)");
        //创建ZIP
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(outPath));
        try {
            for (String path : filesPath) {
                File file = new File(path);
                // Entry names are relative to each input's parent: /a/b/c.txt becomes "c.txt" and
                // folder /a/b becomes "b/...". Inputs sharing a name produce duplicate entries, which
                // ZipOutputStream rejects.
                String parent = file.getParent() + File.separator;
                //压缩
                addToZip(parent, file.getName(), outZip);
            }
            //完成和关闭
            outZip.finish();
        } finally {
            outZip.close();
        }
    }

    /**
     * 压 缩 文 件 夹 里 的 文 件<br>
     * 参 数 ：<br>
     * 输 入 要 压 缩 的 文 件 夹 的 名 称 (String)<br>
     * 压 缩 文 件 夹 里 的 文 件 的 相 对 路 径 (String)<br>
     * ZIP输 出 流 (ZipOutputStream)
     */
    @SneakyThrows
    private static void addToZip(String path, String srcFiles, ZipOutputStream out) {
        Log.v("XZip", "ZipFiles(String, String, ZipOutputStream)");
        if (out == null) return;
        File folder = new File(path + srcFiles);
        if (folder.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFiles);
            FileInputStream in = new FileInputStream(folder);
            try {
                out.putNextEntry(zipEntry);
                int len;
                byte[] buf = new byte[4096];
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        } else {
            // A missing path gives a null list and is skipped silently.
            String fileList[] = folder.list();
            // 文 件 列 表 为 空
            if (fileList == null) {
                return;
            }
            // An empty folder is kept as an entry whose name ends in the separator.
            if (fileList.length <= 0) {
                // 空 文 件 夹 处 理
                ZipEntry zipEntry = new ZipEntry(srcFiles + File.separator);
                out.putNextEntry(zipEntry);
                out.closeEntry();
            }
            // 递 归 压 缩 文 件 夹
            for (int i = 0; i < fileList.length; i++) {
                addToZip(path, srcFiles + File.separator + fileList[i], out);
            }
        }
    }

}
