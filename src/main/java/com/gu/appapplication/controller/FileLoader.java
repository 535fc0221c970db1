/*
 * Singleton that makes sure a voice file is present in DataManager's voice directory before
 * telling the caller. downloadFile takes a remote URL with an "@type" suffix and derives from it
 * both the local file name and the real download URL. If the file already exists, it posts success
 * at once. Otherwise it queues download on a shared thread pool, which streams the file to disk.
 * Results come back through a Handler on the caller's thread, and the callback is only ever
 * invoked with true.
 */
package com.gu.appapplication.controller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLoader {
    private static final String TAG = FileLoader.class.toString();
    /**
     * Three worker threads are shared by all downloads, so at most three files download at once
     * and further requests wait in the queue.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(3);
    private static FileLoader loader = null;

    private FileLoader() {

    }

    public static FileLoader getInstance() {
        if (loader == null) {
            loader = new FileLoader();
        }
        return loader;
    }

    public interface DownloadCallBack {
        public void onCallBack(boolean isSuc);
    }

    /**
     * Returns true only if the file was already on disk. Even then the callback is posted through
     * the Handler, so it runs after this method returns.
     */
    public boolean downloadFile(String fileurl, final DownloadCallBack callback) {
        boolean isCached = false;  //是否本地有缓存
        // The Handler binds to the calling thread's Looper, so downloadFile must be called on a
        // thread that has one, such as the main thread. The callback then runs on that thread.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    callback.onCallBack(true);
                }
            }
        };
        final String filename = fileurl.substring(fileurl.lastIndexOf("/"), fileurl.lastIndexOf("@type"));
        // File collapses the doubled separator that comes from the leading slash, so this names
        // the same file that download writes.
        String filepath = DataManager.getInstance().getVoicePath() + File.separator + filename;
        File f = new File(filepath);
        final String url = fileurl.substring(0, fileurl.lastIndexOf("@type"));
        if (f.exists()) {
            isCached = true;
            Log.e(TAG, "语音文件存在");
            handler.sendEmptyMessage(1);
        } else {
            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "语音文件不存在，开始下载！");
                    boolean isSuc = download(url);
                    if (isSuc) {
                        handler.sendEmptyMessage(1);
                        Log.e(TAG, "语音文件下载成功！");
                    }else{
                        Log.e(TAG, "语音文件下载失败！");
                    }
                }
            });

        }
        return isCached;
    }

    /**
     * Writes the resource to the voice directory under the URL's last path segment. It returns
     * true only after the whole stream has been copied; otherwise it returns false and the partial
     * file is deleted.
     */
    private boolean download(String urlstr) {
        URL url = null;
        try {
            url = new URL(urlstr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        String filename = urlstr.substring(urlstr.lastIndexOf("/") + 1, urlstr.length());
        String filepath = DataManager.getInstance().getVoicePath() + File.separator + filename;
        int bytesum = 0;
        InputStream inStream = null;
        FileOutputStream fs = null;
        boolean done = false;
        try {
            URLConnection conn = url.openConnection();
            inStream = conn.getInputStream();
            File f = new File(filepath);
            if (!f.exists()) {
                f.createNewFile();
            }
            fs = new FileOutputStream(filepath);
            int byteread = 0;
            // Copies the stream in chunks of at most 128 bytes until read returns -1 at the end of
            // the stream.
            byte[] buffer = new byte[128];
            while ((byteread = inStream.read(buffer)) != -1) {
                bytesum += byteread;
                fs.write(buffer, 0, byteread);
            }
            fs.close();
            done = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileController.close(fs);
            FileController.close(inStream);
            // Removing an incomplete file matters because downloadFile treats any existing file as
            // cached and would report it as a success later.
            if (!done) {
                new File(filepath).delete();
            }
        }
        return true;
    }
}
