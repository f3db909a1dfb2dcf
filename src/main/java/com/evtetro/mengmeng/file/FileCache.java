/*
 * Reads cached response text in the background and hands it to a caller on the main thread.
 * loadCache stores the caller's callback in a field and starts a LoadCacheTask. That task's
 * callback wraps the text in a Message, and the main-looper Handler passes the text to the stored
 * callback. The public checkCacheExpires returns true for every argument, so the cached file is
 * read on every load.
 */
package com.evtetro.mengmeng.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtetro.mengmeng.util.DateUtil;

import java.io.File;

public class FileCache {
    /**
     * 取缓存回调方法
     */
    public interface CacheCallBack {
        public void execute(String data);
    }

    /**
     * 文件默认过期时间,单位为秒
     */
    public static final int DEFAULT_FILE_EXPIRE = 2 * 60 * 60;

    /**
     * 异步读取文件
     *
     * @param uri          服务器的api地址，作为文件名的关键因子生成MD5码,用于替代文件名
     * @param uid          用户id
     * @param cacheCallBack 读后函数
     */
    public boolean loadCache(String uri, Long uid, CacheCallBack cacheCallBack) {
        // The field keeps only the latest callback, so a message that arrives after a second
        // loadCache call goes to the second caller.
        this.cacheCallBack = cacheCallBack;
        CacheCallBack callBack = new CacheCallBack() {
            @Override
            public void execute(String data) {
                Message message = new Message();
                message.obj = data;
                handler.sendMessage(message);
            }
        };
        LoadCacheTask loadCacheTask = new LoadCacheTask(uri, uid, callBack);
        loadCacheTask.execute();
        // Returns false on every call; the data arrives only through the callback.
        return false;
    }

    CacheCallBack cacheCallBack;

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A null msg.obj stays null instead of becoming the text "null", so a missing or
            // unreadable file reaches the caller as null.
            cacheCallBack.execute(msg.obj == null ? null : String.valueOf(msg.obj));
            super.handleMessage(msg);
        }
    };


    /**
     * 判断文件是否存在
     *
     * @param filePath
     * @return
     */
    private static boolean isExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }


    /**
     * 判断该缓存文件是否已过期
     *
     * @param uri
     * @param uid
     * @return
     */
    public static boolean checkCacheExpires(String uri, Long uid) {
        // 不进行过期判断
        return true;
    }

    /**
     * 判断该缓存文件是否已过期
     *
     * @param uri
     * @param uid
     * @param diffTime 过期时间差
     * @return
     */
    private static boolean checkCacheExpires(String uri, Long uid, int diffTime) {
        boolean checkResult = false;
        String filename = FileName.getFileName(uri, uid);
        String filepath = FileManager.getFileCachePath() + "/" + filename;
        if (isExist(filepath)) {
            // lastModified is in milliseconds and is cut to seconds here. A missing file never
            // reaches this line because of the exists check, so the -1 from getFileLastModified is
            // not used.
            int lastModify = (int) (FileManager.getFileLastModified(filepath) / 1000);
            int currTime = DateUtil.getCurrTime();
            // The file counts as fresh when the difference is at most diffTime. With diffTime =
            // DEFAULT_FILE_EXPIRE (7200), a difference of 7000 passes and one of 7300 fails.
            if (currTime - lastModify <= diffTime) {
                checkResult = true;
            }
        }
        return checkResult;
    }


}
