/*
 * Holds one shared AsyncHttpClient, created on first use with a 30 second timeout and a persistent
 * cookie store, and sends relative paths to the API host. Every request first checks for an
 * active, available network. get lets the NetworkErrorException escape to its caller, while both
 * post forms report it through the response handler's onFailure instead.
 */
package com.evtetro.mengmeng.http;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;

public final class MengmengHttpClient {
    //连接对象
    private static AsyncHttpClient client = null;
    //Cookie
    private static CookieStore cookieStore = new PersistentCookieStore(MengmengConstant.getContext());

    public static AsyncHttpClient getInstance() throws NetworkErrorException {
        // The network check runs on every call, not only when the client is first built.
        checkNet();
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(30*1000);
            client.setCookieStore(cookieStore);
        }
        return client;
    }

    private static void checkNet() throws NetworkErrorException {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)MengmengConstant.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        if (mNetworkInfo == null || !mNetworkInfo.isAvailable()){
            throw new NetworkErrorException("没有网络链接");
        }
    }

    public static void get(String url, RequestParams params, APIResponseHandler responseHandler) throws NetworkErrorException {
    	getInstance().get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, APIResponseHandler responseHandler) {
        try {
            getInstance().post(getAbsoluteUrl(url), params, responseHandler);
        } catch (NetworkErrorException e) {
            responseHandler.onFailure(e);
        }
    }

    public static void post(String url, HttpEntity entity, String contentType, APIResponseHandler responseHandler) {
        try {
            getInstance().post(MengmengConstant.getContext(), getAbsoluteUrl(url), entity, contentType, responseHandler);
        } catch (NetworkErrorException e) {
            responseHandler.onFailure(e);
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        if (!relativeUrl.startsWith("http://")) {
            return APIConstant.host("http://app-server.example") + relativeUrl;
        }
        return relativeUrl;
    }

    public static void clearCookie(){
    	// Empties the store the shared client uses, so later requests go out without the earlier
    	// session cookies.
    	cookieStore.clear();
    }
}
