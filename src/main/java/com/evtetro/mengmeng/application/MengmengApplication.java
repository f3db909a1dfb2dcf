/*
 * Application subclass that, on process start, sets up app-wide constants and the database helper,
 * configures the shared image loader, and registers two social share handlers in static fields.
 * onCreate fixes the order: constants first, then the loader, then sharing. It also keeps a static
 * reference to a current Activity, for code that has no Context of its own.
 */
package com.evtetro.mengmeng.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.evtetro.mengmeng.file.FileManager;
import com.evtetro.mengmeng.util.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;

public class MengmengApplication extends Application {

    public static FeedbackAgent agent;
    private static Activity curActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the database helper, screen metrics and Context exist before any DAO or
        // view code asks for them.
        MengmengConstant.init(this);
        // Default display options: decoded bitmaps skip the memory cache but go to disk, are
        // scaled exactly to the target view, and use RGB_565, which stores two bytes per pixel
        // instead of four.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
            .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Memory cache is an LRU of 10 MB (10 * 1024 * 1024 = 10485760 bytes) that keeps one size
        // per image; disk files go under the FileManager image path, named by the MD5 of the URI;
        // five threads load images.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
            .memoryCacheSize(10 * 1024 * 1024).denyCacheImageMultipleSizesInMemory()
            .discCache(new UnlimitedDiscCache(new File(FileManager.getImageCachePath())))
            .discCacheSize(100 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator())
            .threadPoolSize(5).defaultDisplayImageOptions(defaultOptions).build();
        // The singleton must be initialised here, before any display call elsewhere uses it.
        ImageLoader.getInstance().init(config);
        
       //初始化分享
        initWeixinShare();

    }
    
	/**
	 * 方法作用_描述：初始化微信分享
	 * @return void
	 */
	void initWeixinShare(){
		//实例化微信，并把AppID注册到微信
		Constants.wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID");
		Constants.wxHandler.addToSocialSDK();
        
        //实例化微信朋友圈，并把AppID注册到微信
		Constants.wxCircleHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID");
		// setToCircle(true) makes this second handler post to the circle feed instead of a single
		// chat; both handlers are then registered with the SDK.
		Constants.wxCircleHandler.setToCircle(true);
		Constants.wxCircleHandler.addToSocialSDK();
		
	}
    /**
     * <p>
     * 作用：取得当前Activity <br/>
     * 
     * </p>
     * 
     * @return Activity <br/>
     * */
    public static Activity getCurActivity()
    {
        // Null until setCurActivity is first called; after that, the last Activity passed in.
        return curActivity;
    }
    /**
     * <p>
     * 作用：传入当前Activity 
     * @param curActivity <br/>
     * */
    public static void setCurActivity(Activity curActivity)
    {
        MengmengApplication.curActivity = curActivity;
    }
     
}
