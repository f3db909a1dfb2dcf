/*
 * Shows the installed app's version name on the about screen and handles its buttons. One button
 * starts an update check through the Umeng update agent. Another flips the Wi‑Fi auto-update flag
 * kept in SettingsKeeper.
 */
package com.evtetro.mengmeng.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.keeper.SettingsKeeper;
import com.evtetro.mengmeng.vo.SettingsVO;
import com.umeng.update.UmengUpdateAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.about_activity)
public class AboutActivity extends BaseActivity {
    @ViewById(R.id.liuliang)
    TextView textView;

    @AfterViews
    void init() {
        PackageManager pm = getPackageManager();
        try {
            // Flags 0 asks only for the basic package info, whose versionName is shown as-is in
            // the text view.
            PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            textView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the view shows a fixed error text instead of a version.
            textView.setText("版本获取出错");
        }
    }

    @Click(R.id.about_clean_cache)
    void cleanCache(){
    }

    @Click(R.id.about_wifi)
    void wifi(){
    }

    @Click(R.id.about_check_update)
    void checkUpdate(){
        // Runs the update check on the spot, in answer to the user's tap.
        UmengUpdateAgent.forceUpdate(this);
    }

    @Click(R.id.about_wifi_auto_update)
    void wifiAutoUpdate(){
        // Reads the stored flag and writes back its opposite, so true becomes FALSE and false
        // becomes TRUE.
        SettingsVO vo = SettingsKeeper.getSettingsVO();
        boolean currentWifi = vo.isWifiAutoUpdate();
        if(currentWifi){
            SettingsKeeper.updateWifiAutoUpdate(Boolean.FALSE);
        }else{
        	SettingsKeeper.updateWifiAutoUpdate(Boolean.TRUE);
        }
    }

}
