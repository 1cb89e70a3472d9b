/*
 * Downloads a URL into a local file on the shared AppExecutor pool and reports whole-percent
 * progress, the saved path or the exception to an optional listener. Every listener call happens
 * on the pool thread, not on the caller's thread. DownloadTask keeps the connection and the
 * streams in fields so that cancel, which runs as a separate pool task, can disconnect the same
 * connection that start is reading from. The connection field is volatile so the cancelling thread
 * sees the value that start assigned.
 */
package com.lanrero.framework.media2;

import com.lanrero.framework.executor.AppExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public static class DownloadTask {
        private volatile HttpURLConnection connection;
        private InputStream input;
        private OutputStream output;
        private String url;
        private String fileName;
        private String directory;
        private DownloadListener listener;

        public DownloadTask(String url, String directory, String fileName) {
            this.url = url;
            this.directory = directory;
            this.fileName = fileName;
        }

        public DownloadTask(String url, String directory, String fileName, DownloadListener listener) {
            this.url = url;
            this.directory = directory;
            this.listener = listener;
            this.fileName = fileName;
        }

        public void start() {
            AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // create directory if not exist
                        File d = new File(directory);
                        if (!d.exists()) {
                            // mkdirs creates any missing parent folders as well.
                            d.mkdirs();
                        }

                        URL url = new URL(DownloadTask.this.url);
                        connection = (HttpURLConnection) url.openConnection();
                        // get size
                        int fileSize = connection.getContentLength();

                        input = connection.getInputStream();
                        byte[] b = new byte[1024 * 4]; // 4k

                        int count = 0; // downloaded bytes
                        int progress = 0;
                        int lastProgress = 0;
                        // The path is directory + fileName with no separator added, so directory
                        // must end with one. For example, "/data/dl/" + "a.zip" gives
                        // "/data/dl/a.zip".
                        output = new FileOutputStream(directory + fileName);
                        int writtenBytes = 0;

                        while ((writtenBytes = input.read(b)) != -1) {
                            output.write(b, 0, writtenBytes);
                            count += writtenBytes;
                            // Integer percent. For example, with fileSize 10000 and count 4096,
                            // the value is 40.96, which truncates to 40. onProgress fires only
                            // when the percent rises, so it is called at most once for each
                            // whole-percent step.
                            progress = (int) ((double) count / fileSize * 100);
                            if (progress > lastProgress) {
                                lastProgress = progress;
                                if (listener != null) {
                                    listener.onProgress(progress);
                                }
                            }
                        }

                        // Closing before onSuccess means the file is fully flushed when the
                        // listener opens it. The finally block closes the streams again and
                        // ignores any errors.
                        output.close();
                        input.close();
                        if (listener != null) {
                            listener.onSuccess(directory + fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(e);
                        }
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }

        /**
         * Disconnects on a pool thread. If start's task has not yet assigned connection, this does
         * nothing.
         */
        public void cancel() {
            AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            });
        }

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }
    }

    public interface DownloadListener {
        void onSuccess(String localPath);

        void onError(Exception e);

        void onProgress(int value);
    }
}
