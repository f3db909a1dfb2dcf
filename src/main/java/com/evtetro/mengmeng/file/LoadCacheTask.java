/*
 * Performs the cache read off the main thread for FileCache, then hands the file text, or null, to
 * the callback it was given.
 */
package com.evtetro.mengmeng.file;

import android.os.AsyncTask;

public class LoadCacheTask extends AsyncTask<Void,Void,Void> {
    private FileCache.CacheCallBack cacheCallBack;
    private String uri;
    private Long uid;

    public LoadCacheTask(String uri,Long uid,FileCache.CacheCallBack cacheCallBack){
        this.uri = uri;
        this.uid = uid;
        this.cacheCallBack = cacheCallBack;
    }
    @Override
    protected Void doInBackground(Void... params) {
        if (FileCache.checkCacheExpires(uri, uid)) {
            String fileName = FileName.getFileName(uri, uid);
            String s = FileManager.readFileContent(fileName);
            // The callback runs on the background thread, so it must not touch views directly;
            // FileCache's callback forwards the text through a main-looper Handler for this
            // reason.
            cacheCallBack.execute(s);
        } else {
            cacheCallBack.execute(null);
        }
        return null;
    }
}
