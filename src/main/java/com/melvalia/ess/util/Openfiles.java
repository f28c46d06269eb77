/*
 * Downloads files and builds Intents to open them. downLoad streams a URL to a local path while
 * driving a progress dialog. getWordFileIntent wraps a local file in a FileProvider URI for a Word
 * viewer.
 */
package com.melvalia.ess.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并打开文件
 */
public class Openfiles {

    /**
     * 用 Word 打开文件的 Intent，文件经 FileProvider 共享
     */
    public static Intent getWordFileIntent(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-activity context start it; the read grant lets the viewer open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match the manifest's FileProvider, and the file must lie under its
        // configured roots, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)), "application/msword");
        return intent;
    }

    /**
     * 下载到 path，更新进度条；任何失败返回 null
     */
    public static File downLoad(String url, String path, ProgressDialog pd) {
        File file = new File(path);
        try {
            // Blocking network I/O; call it off the main thread, where Android throws.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int total = 0;
            for (int len; (len = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, len);
                total += len;
                // Progress is the running byte count: a 10,000-byte file read in full 4,096-byte
                // chunks reports 4096, 8192, then 10000.
                pd.setProgress(total);
            }
            os.close();
            is.close();
            return file;
        } catch (Exception e) {
            // Removes any partly written file so a failure leaves nothing at path.
            file.delete();
            return null;
        }
    }
}
