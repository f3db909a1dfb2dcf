/*
 * Static holder for process-wide values that init fills: screen metrics, touch slop, the
 * application Context and the single DBOpenHelper. The getters return only what init stored, so
 * before init they give null or 0. MengmengApplication.onCreate calls init before anything else.
 * getAppVersionName reads the package version through the stored Context.
 */
package com.evtetro.mengmeng.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;

import com.evtetro.mengmeng.db.DBOpenHelper;

public class MengmengConstant {

    
    
    /**
     * Created once in init and shared by every DAOHelper, so all DAOs work through one
     * SQLiteOpenHelper.
     */
    private static DBOpenHelper mDbOpenHelper;
    /**
     * 屏幕属性信息
     */
    private static Screen mScreen;
    /**
     * 移动多少像素后不认为是移动,默认值为0
     */
    private static int mSlop = 0;
    /**
     * 应用程序上下文
     */
    private static Context context = null;

    /**
     * 系统初始化接口<br/>
     * 作用：1、取得屏幕信息<br/>
     * 2、取得移动误差<br/>
     * 3、初始化数据库帮助类
     * 
     * @param application
     *            Application参数
     * */
    public static void init(Application application) {
        // 取得屏幕属性
        final DisplayMetrics metric = application.getResources().getDisplayMetrics();
        Screen mscreen = new Screen();
        mscreen.setScreenWidth(metric.widthPixels);
        mscreen.setScreenHeight(metric.heightPixels);
        mscreen.setScreenDensity(metric.density);
        mscreen.setScreenDensityDpi(metric.densityDpi);
        mScreen = mscreen;
        // 上下文实例化
        context = application.getApplicationContext();
        // 取得移动误差
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Touch slop is the scaled distance in pixels that a touch may travel before it counts as
        // a drag.
        mSlop = configuration.getScaledTouchSlop();
        
        // Guarded so a second init call keeps the existing helper instead of replacing it.
        if (mDbOpenHelper == null) {
            mDbOpenHelper = new DBOpenHelper(application.getApplicationContext());
        }
       
    }
    
    public static DBOpenHelper getDBOpenHelper() {
        return mDbOpenHelper;
    }
    /**
     * 屏幕信息内副类
     * 
     * @return 屏幕信息
     */
    public static Screen getmScreen() {
        return mScreen;
    }

    /**
     * 移动多少像素后不认为是移动
     * 
     * @return 移动多少像素后不认为是移动
     */
    public static int getSlop() {
        return mSlop;
    }

    /**
     * 应用程序上下文
     * 
     * @return 应用程序上下文
     */
    public static Context getContext() {
        return context;
    }

    /**
     * <p>
     * 作用：获取程序版本号<br/> 
     * </p>
     * 
     * @return String 版本号<br/>
     * */
    public static String getAppVersionName() {
        String versionName = "";
        // Any failure is logged and the method returns "". This includes a null context before
        // init, which throws here and is caught.
        try {
            // 取得包管理对象
            PackageManager pm = context.getPackageManager();
            // 取得包信息
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // 取得版本号
            versionName = pi.versionName;
            // 判断是否为空
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

}
