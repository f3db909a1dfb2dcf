/*
 * Entry screen that decides where the app goes after launch. onCreate refreshes the analytics
 * online configuration and logs a device identity string. afterViews starts the feedback agent
 * and, after a one-second delay on the UI thread, either logs in the stored user or opens the
 * guide. Login keeps the cached child when the same user returns, then picks a screen from what is
 * cached: the photo viewer or the main picture list. When no child is cached, it uses the first
 * child fetched from the server or opens the no-child screen.
 */
package com.evtetro.mengmeng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.PhotoKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.welcome_activity)
public class WelcomeActivity extends BaseActivity{

    @SystemService WindowManager windowManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	MobclickAgent.updateOnlineConfig(this);
    	Log.d("DeviceInfo1",String.valueOf(getDeviceInfo(this)));
    }
    
    /**
     * Static, so it is replaced each time this screen's views are set up.
     */
    public static FeedbackAgent agent;
    
    /**
     * Builds a JSON string with the keys mac and device_id. Any exception thrown while reading
     * these values makes the method return null instead.
     */
    public static String getDeviceInfo(Context context) {  
        String info = null;
        try {
            org.json.JSONObject json = new org.json.JSONObject();  
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context  
                    .getSystemService(Context.TELEPHONY_SERVICE);  
            String device_id = tm.getDeviceId();  
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context  
                    .getSystemService(Context.WIFI_SERVICE);  
            String mac = wifi.getConnectionInfo().getMacAddress();  
            json.put("mac", mac);  
  
            // device_id falls back first to the MAC address and then to the secure ANDROID_ID
            // setting. Each fallback is used only when the previous value is null or empty.
            if (TextUtils.isEmpty(device_id)) {  
                device_id = mac;  
            }  
  
            if (TextUtils.isEmpty(device_id)) {  
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),  
                        android.provider.Settings.Secure.ANDROID_ID);  
            }  
  
            json.put("device_id", device_id);  
            info = json.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return info;  
    }  
    
    @AfterViews
    void afterViews(){
    	agent = new FeedbackAgent(getActivity());
    	agent.sync();
        if (UserKeeper.getCurrUserVO() != null){
        	autoLogin();
        }
        else{
            toGuide();
        }
    }
    
    /**
     * Both branches run one second later on the UI thread, which keeps the welcome layout visible
     * briefly.
     */
    @UiThread(delay=1000)
    void autoLogin(){
        onLogin(UserKeeper.getCurrUserVO());
    }
    
    @UiThread(delay=1000)
    void toGuide(){
    	Intent intent = new Intent(this,GuideActivity_.class);
        startActivity(intent);
    }

    void onLogin(final UserVO userVO){
        // A different uid clears the cached child before switching users. On auto-login the stored
        // user itself is passed in, so its uid matches and the cached child is kept.
        if (UserKeeper.getCurrUserVO() == null || !UserKeeper.getCurrUserVO().getUid().equals(userVO.getUid())){
            ChildKeeper.clean();
            UserKeeper.changeUser(userVO);
        }
        final ChildVO childVO = ChildKeeper.getCurrChildVO();
        if (childVO != null){
        	// A cached photo with a URL reopens the picture viewer; otherwise the main picture
        	// list opens.
        	if(PhotoKeeper.getCurrPhotoVO() != null 
        			&& PhotoKeeper.getCurrPhotoVO().getUrl() != null){
        		Intent intent = new Intent(getActivity(),ShowPicActivity_.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        	}else{
        		Intent intent = new Intent(getActivity(),MainPicListActivity_.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        	}
            
        }
        else{
            // Asks for at most 100 children starting at offset 0 and makes the first one current.
            // A failed result starts no screen.
            ChildHttpService.queryChild(userVO.getUid(), 0, 100, false, new ListCallBackHandler<ChildVO>() {

                @Override
                public void onListResult(ResultVO resultVO, List<ChildVO> obj, int total) {
                    if (resultVO.isOk()){
                        if (obj != null && obj.size() > 0){
                            ChildKeeper.changeChid(obj.get(0));
                            Intent intent = new Intent(getActivity(),MainPicListActivity_.class);
                            startActivity(intent);
                        }
                        else{
                            Intent intent = new Intent(getActivity(),NoChildActivity_.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
