/*
 * Loads bitmaps for a chat and list UI and keeps them in one shared memory cache. A bitmap comes
 * from that cache, from a local file, from a URL or AVFile download, or from a frame of a local
 * video. Public load methods check the cache first and return a hit at once. On a miss they start
 * background work, either on the shared pool or as a keyed Thread recorded in the task map.
 * Results go back through a Handler created on the calling thread, so callers must be on a Looper
 * thread such as the UI thread, and decoded bitmaps are added to the cache.
 */
package com.gu.appapplication.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.toString();

    /**
     * Eagerly created single instance; the constructor is private, so getInstance is the only way
     * to reach the cache and pool.
     */
    private static ImageLoader mInstance = new ImageLoader();

    /**
     * Five workers shared by the grid, preview, order and original-image loads; the per-message
     * loaders below run on their own Threads instead.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(5);

    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Maps a task key to its running Thread; a key stays present from addTask until the task calls
     * removeTask at the end of its run, which is what containsTask tests to skip duplicates.
     */
    private Map<String, Thread> taskMap = new HashMap<String, Thread>();

    private ImageLoader() {
        // Budget is in KB: a 256 MB heap gives 262144 KB, and a quarter of that is 65536 KB of
        // bitmaps.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        System.out.println("最大内存maxMemory=" + maxMemory + "KB");
        int cacheSize = maxMemory / 4;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size is reported in KB so it matches the budget unit; a 1080x1920 ARGB_8888
                // bitmap has 4320 bytes per row, giving 4320*1920/1024 = 8100 KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Removal recycles the bitmap whether it was evicted, removed or cleared, so a
                // bitmap a caller got from the cache earlier becomes unusable once its entry
                // leaves.
                if ((oldValue != null) && (!oldValue.isRecycled())) {
                    oldValue.recycle();
                }

                System.out.println("cache remove,key=" + key);
            }
        };
    }

    public static ImageLoader getInstance() {
        return mInstance;
    }

    /**
     * Returns the cached grid bitmap or null; on null, decodes on the pool and reports through the
     * callback, caching under the path plus a grid suffix so grid thumbnails never collide with
     * full-size entries for the same path.
     */
    public Bitmap loadGridImage(final String path,
                                final NativeImageCallBack mCallBack) {
        Bitmap bitmap = getBitmapFromMemCache(path + "_in_grid");
        // A Handler built with no Looper binds to the calling thread's Looper, so this method must
        // be called from a thread that has one, and the callback runs there.
        final Handler mHander = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mCallBack.onImageLoader((Bitmap) msg.obj, path);
                msg.obj = null;
            }
        };
        if (bitmap == null) {
            mImageThreadPool.execute(new Runnable() {

                public void run() {
                    Bitmap mBitmap = BitmapUtils.decodeGridBitmapFromFile(path);

                    Message msg = mHander.obtainMessage();
                    msg.obj = mBitmap;
                    mHander.sendMessage(msg);
                    // The bitmap is cached only after the decode, so two calls for the same path
                    // before it finishes each start a decode; the second put is ignored by
                    // addBitmapToMemoryCache.
                    addBitmapToMemoryCache(path + "_in_grid", mBitmap);
                }
            });
        }
        return bitmap;
    }

    /**
     * Decodes a preview-size bitmap on the pool every time, with no cache lookup or insert, and
     * delivers it through the callback on the caller's thread.
     */
    public void loadNativeImageBig(final String path,
                                   final NativeImageCallBack mCallBack) {

        final Handler mHander = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mCallBack.onImageLoader((Bitmap) msg.obj, path);
                msg.obj = null;
            }
        };

        mImageThreadPool.execute(new Runnable() {

            public void run() {
                Bitmap mBitmap = BitmapUtils.decodePreviewBitmapFromFile(path);
                Message msg = mHander.obtainMessage();
                msg.obj = mBitmap;
                mHander.sendMessage(msg);
            }
        });
    }

    /**
     * 判断是否包含该任务
     *
     * @param key
     */
    public synchronized boolean containsTask(String key) {
        return taskMap.containsKey(key);
    }

    /**
     * 判断是否包含该文件
     *
     * @param path
     */
    public synchronized boolean containsFile(String path) {
        File f = new File(path);
        // Answers whether anything exists at the path, not whether it is a complete image.
        return f.exists();
    }

    /**
     * Recording the task before starting it means the key is already visible to containsTask when
     * the thread begins.
     */
    public synchronized void addTask(String key, Thread task) {
        taskMap.put(key, task);
        task.start();
    }

    public synchronized void removeTask(String key) {
        taskMap.remove(key);
    }

    /**
     * 一般文件，小图加载
     *
     * @param lv
     * @param msg
     * @param position
     * @param mCallBack
     */
    public Bitmap loadSmallImageAndWriteFile(ListView lv, AVIMImageMessage msg,
                                             int position, ImageCallBack mCallBack) {
        // The cache key is the URL alone, but the task key adds the list position, so the same
        // image shown at two positions can have two tasks running.
        String url = msg.getFileUrl();
        Bitmap bitmap = getBitmapFromMemCache(url);
        if (bitmap == null) {// 缓存没有，去找文件
            if (containsTask(url + position)) {
                Log.e("tag", "尝试启动一个下载中的TASK,任务被清除！");
            } else {
                // The URL is passed as the key prefix, so ImageTask later caches under the URL,
                // which is the key looked up above.
                addTask(url + position, new ImageTask(lv, msg, url, position,
                        mCallBack));
            }
        }
        return bitmap;
    }

    public Bitmap loadSendImageFromLocal(ListView lv, AVIMImageMessage msg,
                                         int position, ImageCallBack mCallBack) {
        // The local file name comes from the message text and is kept inside the picture directory
        // by fileInDir.
        String path = fileInDir(DataManager.getInstance().getPicPath(),
                msg.getText());
        Bitmap bitmap = getBitmapFromMemCache(path);
        if (bitmap == null) {
            if (containsTask(path + position)) {
                Log.e("tag", "尝试启动一个下载中的TASK,任务被清除！");
            } else {
                // Here the local path is the key prefix, so ImageTask caches under the path,
                // matching the lookup above.
                addTask(path + position, new ImageTask(lv, msg, path, position,
                        mCallBack));
            }
        }
        return bitmap;
    }

    public Bitmap loadVideoPreviewPic(ListView lv, AVIMVideoMessage msg,
                                      int position, ImageCallBack callBack) {
        // The thumbnail is keyed by the local video path, which serves as cache key and task key,
        // without the position.
        String path = fileInDir(DataManager.getInstance().getVideoPath(),
                msg.getText());
        String url = msg.getFileUrl();
        Bitmap bitmap = getBitmapFromMemCache(path);
        if (bitmap == null) {
            // A duplicate request is skipped silently while the first task for this path is still
            // running.
            if (!containsTask(path)) {
                addTask(path, new LoadVideoPreviewPicTask(lv, url, path,
                        position, callBack));
            }
        }
        return bitmap;
    }

    /**
     * 加载一个背景图片或者订单图片，先查询内存，再查询磁盘。如果缓存没有，则加入图片任务队列，图片下载后，同时写文件和缓存
     *
     * @param url
     * @param filename
     * @param mCallBack
     */
    public Bitmap loadOrderImageAndWriteFile(String url, String filename,
                                             ServerImageCallBack mCallBack) {
        // Copies into finals so the anonymous Handler can use them.
        final String url2 = url;
        final ServerImageCallBack mCallBack2 = mCallBack;
        final Handler mHander = new Handler() {
            public void handleMessage(Message msg) // 处理消息的方法
            {
                super.handleMessage(msg);
                // Only what code 1 carries a bitmap; other codes are ignored.
                if (msg.what == 1) {
                    mCallBack2.onImageLoader((Bitmap) msg.obj, url2);
                    msg.obj = null;
                }
            } // handleMessage()方法结束
        }; // 创建Handler对象的结束
        Bitmap bitmap = getBitmapFromMemCache(url);
        if (bitmap == null) {// 缓存没有，去找文件
            Log.e(TAG, "缓存没有该图片");
            // The file lives in the picture directory under the given name, while the cache key
            // stays the URL.
            final String path = fileInDir(DataManager.getInstance().getPicPath(),
                    filename);
            mImageThreadPool.execute(new Runnable() {

                public void run() {
                    File f = new File(path);
                    if (f.exists()) {
                        Bitmap mBitmap = decodeThumbBitmapForFileSmall(path);
                        Message hmsg = mHander.obtainMessage();
                        hmsg.obj = mBitmap;
                        hmsg.what = 1;
                        mHander.sendMessage(hmsg);
                        System.out.println("缓存没有，但从磁盘上找到！");
                        if (mBitmap != null) {
                            addBitmapToMemoryCache(url, mBitmap);
                        }
                    } else {
                        System.out.println("缓存没有，磁盘上也没有，从网络下载！");
                        // Always true in this branch; creating the empty file first means the
                        // download writes into an existing file.
                        if (!f.exists()) {
                            try {
                                f.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                        }

                        // 下载图片
                        boolean result = false;
                        try {
                            System.out.println("下载一张开始，path=" + url);
                            result = getImage(f, url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // On success the file is decoded from disk with thumbnail sampling rather
                        // than reusing the downloaded bytes.
                        if (result) {
                            Bitmap mBitmap = decodeThumbBitmapForFileSmall(path);
                            Message handlermsg = mHander.obtainMessage();
                            handlermsg.obj = mBitmap;
                            handlermsg.what = 1;
                            mHander.sendMessage(handlermsg);
                            System.out.println("下载一张成功，url=" + url + ",path=" + path);
                            addBitmapToMemoryCache(url, mBitmap);
                            System.out.println("下载结束，写缓存结束！更新view");
                        } else {
                            // Deleting the partial file keeps a later call from treating it as
                            // already on disk and decoding a broken image.
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "缓存有该图片，不用下载，直接加载!");
        }
        return bitmap;
    }

    /**
     * Joins dir and name but keeps the result inside dir. With dir /sdcard/pic and name ../x.jpg
     * the canonical form /sdcard/x.jpg does not start with /sdcard/pic/, so the fallback keeps
     * only x.jpg and returns /sdcard/pic/x.jpg.
     */
    private static String fileInDir(String dir, String name) {
        String path = dir + File.separator + name;
        try {
            String base = new File(dir + File.separator).getCanonicalPath();
            // Adding the trailing separator stops a sibling such as /sdcard/pic2 from passing the
            // prefix test for /sdcard/pic.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (new File(path).getCanonicalPath().startsWith(base)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Falls back to the last path segment; a null name becomes the text null through
        // String.valueOf, and a bare dot or double dot is dropped so the result is the directory
        // itself.
        String file = new File(String.valueOf(name)).getName();
        if ("..".equals(file) || ".".equals(file)) {
            file = "";
        }
        return dir + File.separator + file;
    }

    private void updateProgressPb(ListView lv, String strtag, int progress) {
        final ListView lv2 = lv;
        final String strtag2 = strtag;
        final int progress2 = progress;
        // Views are found by tag, so a list row that was recycled and retagged yields null and is
        // skipped.
        ProgressBar pb = (ProgressBar) lv2.findViewWithTag(strtag2 + "_pb");
        if (pb != null) {
            pb.setProgress(progress2);
        }
    }

    private void updateProgressTv(ListView lv, String strtag, int progress) {
        final ListView lv2 = lv;
        final String strtag2 = strtag;
        final String progress2 = String.valueOf(progress) + "%";
        // The text view tag is the same key with a _pbtv suffix, and it shows the value as a
        // percentage.
        TextView tv = (TextView) lv2.findViewWithTag(strtag2 + "_pbtv");
        if (tv != null) {
            tv.setText(progress2);
        }
    }

    /**
     * Progress variant: opens the URL through HttpController and, if a stream comes back, copies
     * it to the file while reporting through the handler.
     */
    private boolean getImage(Handler handler, File file, String url,
                             int totalsize) throws Exception {
        // 获得输入流
        InputStream inStream = HttpController.getInputStream(url);
        if (inStream != null) {
            System.out.println("从网络上取出图片");
            return readStream(handler, inStream, file, totalsize);
        }
        System.out.println("从网络上取图片失败");
        return false;
    }

    /**
     * Plain variant used by loadOrderImageAndWriteFile; returns false when no stream is available.
     */
    private boolean getImage(File file, String url) throws Exception {
        // 获得输入流
        InputStream inStream = HttpController.getInputStream(url);
        if (inStream != null) {
            System.out.println("从网络上取出图片");
            return readStream(inStream, file);
        }
        System.out.println("从网络上取图片失败");
        return false;
    }

    /**
     * Copies in 1 KB chunks and returns true only if the whole stream was copied and both streams
     * closed without an IOException; on failure both streams are closed quietly.
     */
    private boolean readStream(InputStream inStream, File file) {
        // 创建文件输出流
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            FileController.close(inStream);
            return false;
        }
        // 创建读取长度
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            FileController.close(outStream);
            FileController.close(inStream);
        }
        return false;
    }

    private boolean readStream(Handler handler, InputStream inStream,
                               File file, int totalsize) {
        // Code 4 first makes the row's progress bar and text visible before any percentage
        // arrives.
        handler.sendEmptyMessage(4);
        // 创建文件输出流
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            FileController.close(inStream);
            return false;
        }
        // 创建读取长度
        int readsize = 0;// 图片保存的长度
        int dursize = 0;// 时间段内长度
        int blocksize = 10 * 1024;// 时间段的长度
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
                readsize += len;
                dursize += len;
                // With totalsize 102400, dursize first exceeds 10240 after the eleventh 1 KB read,
                // at 11264 bytes, giving 11 percent; a totalsize of 0 turns progress reports off
                // and avoids dividing by zero.
                if (totalsize != 0 && dursize > blocksize) {
                    dursize = 0;
                    // The 1F factor forces float division; integer division would give 0 until the
                    // download completed.
                    float percent = (1F * readsize / totalsize) * 100;
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.arg1 = (int) percent;
                    handler.sendMessage(msg);
                    // A sent Message belongs to the queue, so the second report needs its own
                    // obtained Message.
                    msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = (int) percent;
                    handler.sendMessage(msg);
                }
            }
            outStream.close();
            inStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            FileController.close(outStream);
            FileController.close(inStream);
        }
        return false;
    }

    /**
     * 从服务器上加载生图
     *
     * @param msg1
     * @param mCallBack
     */
    public void loadFromServerOriginalImage(AVIMImageMessage msg1,
                                            final ServerImageCallBack mCallBack) {
        // Reports with a null URL, so the callback cannot tell which image arrived from that
        // argument.
        final Handler mHander = new Handler() {
            public void handleMessage(Message msg) // 处理消息的方法
            {
                super.handleMessage(msg);
                mCallBack.onImageLoader((Bitmap) msg.obj, null);
                msg.obj = null;
            } // handleMessage()方法结束
        }; // 创建Handler对象的结束
        final AVFile avfile = msg1.getAVFile();
        mImageThreadPool.execute(new Runnable() {

            public void run() {
                byte[] data = null;
                try {
                    // getData downloads on this pool thread; if it throws or returns null, the
                    // method returns and the callback is never called.
                    data = avfile.getData();
                } catch (AVException e1) {
                    e1.printStackTrace();
                }
                if (data == null) {
                    System.out.println("下载图片数据data为空");
                    return;
                }
                Bitmap mBitmap = decodePreviewBitmap(data);
                Message msg = mHander.obtainMessage();
                msg.obj = mBitmap;
                mHander.sendMessage(msg);
            }
        });
    }

    /**
     * Picks a sample size from the short edge of the bounds-only decode: for 1080x1920 the short
     * edge is 1080, so sampling is 4 and the result is about 270x480.
     */
    private void adjustOptions(Options options) {
        // 获得原始图片的尺寸，用短边当做标杆
        int minlength;
        if (options.outWidth >= options.outHeight) {
            minlength = options.outHeight;
        } else {
            minlength = options.outWidth;
        }
        // 根据尺寸设置采样率
        if (minlength == 0) {
            options.outWidth = 100;
            options.outHeight = 100;
            options.inSampleSize = 1;
        } else if (minlength < 200) {
            options.inSampleSize = 1;
        } else if (minlength < 400) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 4;
        }
    }

    private void adjustPreviewOption(Options options) {
        // Sampling for previews is delegated with a 480 target; the options are changed in place.
        BitmapUtils.getSampleSize(options, 480);
    }

    /**
     * Same short-edge rule with an extra band: for 600x900 the short edge falls in 400 to 799,
     * giving sample size 3, and edges of 800 or more give 8.
     */
    private void adjustHtmlBitmapOptions(Options options) {
        // 获得原始图片的尺寸，用短边当做标杆
        int minlength;
        if (options.outWidth >= options.outHeight) {
            minlength = options.outHeight;
        } else {
            minlength = options.outWidth;
        }
        Log.e("tag", "adjust width=" + options.outWidth + ",height="
                + options.outHeight);
        int sampleSize = 1;
        // 根据尺寸设置采样率
        if (minlength == 0) {
            options.outWidth = 100;
            options.outHeight = 100;
            options.inSampleSize = 1;
            sampleSize = 1;
        } else if (minlength < 200) {
            options.inSampleSize = 1;
            sampleSize = 1;
        } else if (minlength < 400) {
            options.inSampleSize = 2;
            sampleSize = 2;
        } else if (minlength < 800) {
            options.inSampleSize = 3;
            sampleSize = 3;
        } else {
            options.inSampleSize = 8;
            sampleSize = 8;
        }
        Log.e(TAG, "***********options.inSampleSize----=" + sampleSize);

    }

    // 添加一个缓存：
    public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // First put wins: an existing entry is never replaced, so replacing a key needs clearItem
        // first, and null bitmaps are never stored.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    // 获取以一个缓存数据：
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Two-pass decode: the bounds pass fills outWidth and outHeight without pixels, adjustOptions
     * picks sampling from them, and the second pass decodes for real.
     */
    private Bitmap decodeThumbBitmapForFileSmall(String path) {
        // 首先，不加载图片 设置inJustDecodeBounds为true
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // 计算缩放比
        adjustOptions(options);
        // 真正的解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes a file with the wider html sampling bands and RGB_565 pixels.
     */
    public Bitmap decodeHtmlBitmap(String path) {
        // 首先，不加载图片 设置inJustDecodeBounds为true
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 计算缩放比
        adjustHtmlBitmapOptions(options);

        options.inPreferredConfig = Bitmap.Config.RGB_565;// 同等情况下降低图片品质为RGB_565，可以使图片内存缩小到一半:

        // 真正的解析图片
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Byte-array form of the same decode; data must be non-null because its length is read.
     */
    public Bitmap decodeHtmlBitmap(byte[] data) {
        // 首先，不加载图片 设置inJustDecodeBounds为true
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // 计算缩放比
        adjustHtmlBitmapOptions(options);

        options.inPreferredConfig = Bitmap.Config.RGB_565;// 同等情况下降低图片品质为RGB_565，可以使图片内存缩小到一半

        // 真正的解析图片
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public Bitmap decodeHeaderBitmap(String path) {
        // Header images share the grid decoding path.
        return BitmapUtils.decodeGridBitmapFromFile(path);
    }

    /**
     * Two-pass preview decode from downloaded bytes, used for original images fetched from the
     * server.
     */
    private Bitmap decodePreviewBitmap(byte[] path) {
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(path, 0, path.length, options);
        adjustPreviewOption(options);
        // 真正的解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(path, 0, path.length, options);
    }

    public void clear() {
        if (mMemoryCache != null) {
            // Eviction goes through entryRemoved, so every cached bitmap is recycled as well.
            mMemoryCache.evictAll();
        }
    }

    public void clearItem(String key) {
        if (mMemoryCache != null) {
            System.out.println("-------------clearItem()");
            // Removing an entry also recycles its bitmap through entryRemoved.
            mMemoryCache.remove(key);
        } else {
            System.out.println("------------mMemoryCache=null");
        }
    }

    public boolean hasItem(String key) {
        if (mMemoryCache != null) {
            // Uses get, so a hit also marks the entry as recently used.
            if (mMemoryCache.get(key) != null) {
                return true;
            }
        }
        return false;
    }
//=======================================load video small PIC======================================================

    class LoadVideoPreviewPicTask extends Thread {
        private String path;
        private ImageCallBack callBack;
        private ListView lv;
        private String url;
        private int position;

        /**
         * Created when the task is constructed, so it binds to the Looper of the thread calling
         * loadVideoPreviewPic; code 2 marks failure and has no action.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    callBack.onImageLoader(lv, (Bitmap) msg.obj, path, position);
                } else if (msg.what == 2) {

                }
            }
        };

        public LoadVideoPreviewPicTask(ListView lv, String url, String path,
                                       int position, ImageCallBack mCallBack) {
            this.path = path;
            this.callBack = mCallBack;
            this.lv = lv;
            this.url = url;
            this.position = position;
        }

        @Override
        public void run() {

            // The video is downloaded only when no file exists at the path; an existing file is
            // used as it is.
            if (!(ImageLoader.this.containsFile(path))) {
                if (!downloadVideo(url, path)) {
                    handler.sendEmptyMessage(2);
                    removeTask(path);
                    return;
                }
            }

            // Failing to read a frame is reported as code 2 and the task key released, so a later
            // call can retry.
            Bitmap bitmap = ImageLoader.createVideoThumbnail(path);
            if (bitmap == null) {
                handler.sendEmptyMessage(2);
                removeTask(path);
                return;
            }

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = bitmap;
            // Cached before the message is sent, so by the time the callback runs the lookup in
            // loadVideoPreviewPic already hits.
            addBitmapToMemoryCache(path, bitmap);
            handler.sendMessage(msg);
            removeTask(path);
        }

        /**
         * Fetches the whole video into memory and writes it to path; a failed write deletes the
         * file so the missing-file check above retries the download next time.
         */
        private boolean downloadVideo(String url, String path) {
            if (url == null || url.equals("")) {
                System.out.println("url=null！");
                return false;
            }
            System.out.println("--本地不存在该文件，开始重新下载！url=" + url);
            byte[] result = HttpController.download(url);
            if (result == null) {
                return false;
            } else {
                System.out.println("--文件下载成功！开始写磁盘");
                File file = new File(path);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                boolean rs = FileController.writeFile(file, result);
                if (!rs) {
                    System.out.println("写文件出错");
                    file.delete();
                    return false;
                } else {
                    System.out.println("写文件成功");
                    return true;
                }
            }
        }

    }

    /**
     * Grabs a frame from a local video, returns null if the source cannot be read, and always
     * releases the retriever in the finally block.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // With no time argument the retriever picks a representative frame itself.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

//=======================================load image task======================================================

    /**
     * 图片下载任务：先查磁盘，没有则下载并写文件，同时更新进度
     */
    class ImageTask extends Thread {
        ListView lv;
        private String path;
        private String keyprefix;
        private int totalsize;
        private String url;
        private int position;
        private ImageCallBack mCallBack;

        /**
         * Message codes: 1 delivers the bitmap, 2 sets the percent text, 3 sets the bar, and 4
         * shows both; views are found by the key prefix plus position.
         */
        Handler mHander = new Handler() {
            public void handleMessage(Message msg) // 处理消息的方法
            {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    mCallBack.onImageLoader(lv, (Bitmap) msg.obj, keyprefix,
                            position);
                    msg.obj = null;
                } else if (msg.what == 2) {
                    updateProgressTv(lv, keyprefix + position, msg.arg1);
                } else if (msg.what == 3) {
                    // The bar is set to 100 minus the percentage, so at 11 percent it shows 89.
                    updateProgressPb(lv, keyprefix + position, 100 - msg.arg1);
                } else if (msg.what == 4) {
                    ProgressBar pb = (ProgressBar) lv
                            .findViewWithTag(keyprefix + position + "_pb");
                    TextView tv = (TextView) lv.findViewWithTag(keyprefix
                            + position + "_pbtv");
                    if (pb != null) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.VISIBLE);
                    }
                }

            } // handleMessage()方法结束
        };

        /**
         * The expected size comes from the message's AVFile and drives the progress percentage;
         * the target file is resolved from the message text.
         */
        public ImageTask(ListView listView, AVIMImageMessage msg,
                         String keyprefix, int position, ImageCallBack mCallBack) {
            this.lv = listView;
            this.keyprefix = keyprefix;
            this.url = msg.getFileUrl();
            this.position = position;
            this.mCallBack = mCallBack;
            this.path = fileInDir(DataManager.getInstance().getPicPath(),
                    msg.getText());
            this.totalsize = msg.getAVFile().getSize();
        }

        public void run() {
            File f = new File(path);
            if (f.exists()) {
                Bitmap mBitmap = decodeThumbBitmapForFileSmall(path);
                Message hmsg = mHander.obtainMessage();
                hmsg.obj = mBitmap;
                hmsg.what = 1;
                mHander.sendMessage(hmsg);
                System.out.println("缓存没有，但从磁盘上找到！");
                if (mBitmap != null) {
                    // The cache key is the key prefix without the position, while the task key
                    // below adds the position, matching the keys used by the load methods.
                    addBitmapToMemoryCache(keyprefix, mBitmap);
                }
                // Releases the key registered by addTask so the image can be requested again.
                removeTask(keyprefix + position);
                return;
            } else {

                // Always true in this branch; the file is created empty so the download has a
                // target.
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        removeTask(keyprefix + position);
                        return;
                    }
                }

                System.out.println("缓存没有，磁盘上也没有，从网络下载！");
                // 下载图片
                boolean result = false;
                try {
                    System.out.println("下载一张开始,同时写文件，path=" + url);
                    result = getImage(mHander, f, url, totalsize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure the partial file is removed so the exists check above does not later
                // decode a truncated image.
                if (result) {
                    Bitmap mBitmap = decodeThumbBitmapForFileSmall(path);
                    Message hmsg = mHander.obtainMessage();
                    hmsg.obj = mBitmap;
                    hmsg.what = 1;
                    mHander.sendMessage(hmsg);
                    System.out.println("下载一张结束，url=" + url + ",path=" + path);
                    addBitmapToMemoryCache(keyprefix, mBitmap);

                    System.out.println("下载结束，写缓存结束！更新view");

                } else {
                    if (f.exists()) {
                        if (f.delete()) {
                            Log.e("tag", "下载失败，清除未下载完成文件！");
                        }
                    }

                }
                removeTask(keyprefix + position);
            }
        }
    }

    /**
     * Starts a task that downloads a URL and sets the result straight into an ImageView tagged
     * keytag inside view; no callback is involved.
     */
    public void loadImgTask(String url, String keytag, View view) {
        if (containsTask(keytag)) {
            Log.e("tag", "尝试启动一个下载中的TASK,任务被清除！");
        } else {
            addTask(keytag, new ImageNotCallbackTask(url, keytag, view));
        }
    }

//=======================================load image task ( not call back)====================================================


    class ImageNotCallbackTask extends Thread {
        private String url;
        private String keytag;
        private View view;

        /**
         * Sets the bitmap only if a view with the tag is still found, so a row that was reused for
         * other content is left alone.
         */
        Handler mHander = new Handler() {
            public void handleMessage(Message msg) // 处理消息的方法
            {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null && view != null) {
                        ImageView iv = (ImageView) view.findViewWithTag(keytag);
                        if (iv != null) {
                            iv.setImageBitmap(bitmap);
                        }
                        msg.obj = null;
                    }

                }

            } // handleMessage()方法结束
        };

        public ImageNotCallbackTask(String url, String keytag, View view) {
            this.url = url;
            this.keytag = keytag;
            this.view = view;
        }

        public void run() {
            // The cache is checked on the task thread, so even a hit goes through a Thread and the
            // Handler.
            Bitmap bm = getBitmapFromMemCache(url);
            if (bm != null) {
                Message msg = mHander.obtainMessage();
                msg.obj = bm;
                msg.what = 1;
                mHander.sendMessage(msg);
                Log.e("tag", "--------------从缓存中找到url=" + url);
                removeTask(keytag);
            } else {
                Log.e("tag", "启动下载url=" + url);
                byte[] result = HttpController.download(url);
                if (result != null) {
                    ImageLoader loader = getInstance();
                    // Downloaded bytes use the html sampling and RGB_565 decode, then are cached
                    // under the URL; a failed download or decode sends nothing but still releases
                    // the task key.
                    Bitmap bitmap = loader.decodeHtmlBitmap(result);
                    if (bitmap != null) {
                        loader.addBitmapToMemoryCache(url, bitmap);
                        Message handlermsg = mHander.obtainMessage();
                        handlermsg.obj = bitmap;
                        handlermsg.what = 1;
                        mHander.sendMessage(handlermsg);
                    }
                }
                removeTask(keytag);
            }
        }
    }

    public interface UrlImageCallBack {
        void onImageLoader();
    }

    /**
     * Receives a decoded bitmap, possibly null, along with the URL or path it was requested for.
     */
    public interface ServerImageCallBack {
        void onImageLoader(Bitmap bitmap, String url);
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String url);
    }

    /**
     * Receives the list view and row position as well, so the implementer can find the row that
     * asked for the bitmap.
     */
    public interface ImageCallBack {
        void onImageLoader(ListView lv, Bitmap bitmap, String url, int position);
    }

}
