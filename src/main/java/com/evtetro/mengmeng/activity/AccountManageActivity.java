/*
 * The account screen: it shows the current user's phone and offers three actions. Changing the
 * phone starts the ChangePhone1 flow. Changing the password first checks the current password by
 * logging in again with it; on success it opens Register3Activity_ in reset mode, carrying the old
 * password. Exit asks for confirmation, then clears the child, user and message state, the
 * pull-down menu and the HTTP cookies before opening the login screen.
 */
package com.evtetro.mengmeng.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.MengmengHttpClient;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.evtetro.mengmeng.widget.LinerPicSelector;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.PullDownMenuView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.account_activity)
public class AccountManageActivity extends BaseActivity {
    @ViewById(R.id.change_phone)
    LinerPicSelector changePhone;

    @ViewById(R.id.headbar)
    PublicHeader header;
    
    private EditText passwordET = null;
    @AfterViews
    void afterViews(){
        initHeader();
        // The phone label is filled once, when the views are ready, from the user held in
        // UserKeeper.
        changePhone.setRightText(UserKeeper.getCurrUserVO().getPhone());
    }

    private void initHeader() {
        header.setmParent(this);
    }
    @Click(R.id.headbar_left_imgbtn)
    void onBack(){
        onBackPressed();
    }
    @Click(R.id.manage_phone)
    void changePhone(){
    	Intent intent = new Intent(this, ChangePhone1Activity_.class);
    	startActivity(intent);
    }
    @Click(R.id.manage_psw)
    void changePassWord(){
    	// A new EditText is made for each dialog and kept in the field, so the positive-button
    	// listener can read what was typed.
    	passwordET = new EditText(this);
        
    	new AlertDialog.Builder(this) 
        .setTitle(R.string.verify_password) 
        .setMessage(R.string.verify_password_tip)
        .setView(passwordET) 
        .setCancelable(false)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(final DialogInterface dialog, int which) { 
            	// This is called first on every confirm tap, before the empty check. The success
            	// branch and the cancel button both call hideDialogOnCancel before cancel().
            	showDialogOnClick(dialog);
                // 校验当前密码后进入重置密码界面
                String password = passwordET.getText().toString();
                // An empty password returns at once, with no request and no message.
                if (password.isEmpty()) return;  
                // The typed password is checked by a login request with the stored phone of the
                // current user.
                UserHttpService.login(UserKeeper.getCurrUserVO().getPhone(), password, new SingleCallBackHandler<UserVO>() {  
                    @Override  
                    public void onResult(ResultVO result, UserVO obj) {  
                        if(result.isOk()){
                        	hideDialogOnCancel(dialog);
                        	dialog.cancel();
                        	Intent intent = new Intent(AccountManageActivity.this ,Register3Activity_.class);
                        	// Register3Activity_ receives the verified password under
                        	// "oldPassword" and the flag "isResetPassword" set to true.
                        	intent.putExtra("oldPassword", password);
                            intent.putExtra("isResetPassword", true);
                        	startActivity(intent);
                        } else {
                            // On a failed check the server's message is shown and the dialog is
                            // not cancelled here.
                            Toast.makeText(AccountManageActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }   
                });
            } 
        }) 
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(DialogInterface dialog, int which) { 
            	hideDialogOnCancel(dialog);
            	dialog.cancel(); 
            } 
        }) 
        .create() 
        .show();  
    }
    
    @Click(R.id.exit_btn)
    void exit(){
    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		// The confirm button runs the cleanup and opens login; the cancel button only closes the
		// dialog.
		alertBuilder.setTitle("真的要离开？")
				.setMessage("你确定要离开？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//清理各种数据
						ChildKeeper.clean();
					    UserKeeper.clean(); 
					    // The shared child message list is set to null, not emptied.
					    UserMsgManager.childMsgList = null;
					    PullDownMenuView.clean();
						// Cookies are cleared before login opens, so the next login starts without
						// the old session's cookies.
						MengmengHttpClient.clearCookie();
						//完成后，启动登陆界面
						Intent intent = new Intent(AccountManageActivity.this,LoginActivity_.class);
	                    AccountManageActivity.this.startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		alertBuilder.show();
    }

}
