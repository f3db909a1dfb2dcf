/*
 * Final step of registration or password change. The two password fields must be non-empty and
 * equal, and then the password is sent in one of three ways. New users are registered and sent to
 * child setup. A reset with an old password updates it and closes; a reset by phone updates it,
 * signs the returned user in, and routes to the photo list or the no-child screen.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.evtetro.mengmeng.widget.Inputer;
import com.evtetro.mengmeng.widget.PublicHeader;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.account_reg_3_activity)
public class Register3Activity extends BaseActivity {

    @ViewById(R.id.password)
    Inputer passwordInputer;

    @ViewById(R.id.confirm_password)
    Inputer confirmPasswordInputer;

    @ViewById(R.id.header)
    PublicHeader header;

    @Extra
    String phone;

    @Extra
    int country;

    @Extra
    boolean isResetPassword;

    /**
     * Read only in reset mode: when present, the password is changed by old password instead of by
     * phone.
     */
    @Extra
    String oldPassword;

    @AfterViews
    void afterViews() {
        if (isResetPassword) {
            header.setMiddleText(R.string.set_new_password);
        }
        // Both fields mask their text as passwords.
        passwordInputer.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInputer.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Click(R.id.cancel)
    void preStep() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In reset mode back works as usual; during registration it opens the welcome screen
        // instead of returning to the code step.
        if (isResetPassword) {
            super.onBackPressed();
            return;
        }
        Intent intent = new Intent(getActivity(), WelcomeActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.publicheader_right_text)
    void nextStep() {
        final String password = passwordInputer.getValue();
        String passwordConfirm = confirmPasswordInputer.getValue();

        // Both fields must be non-empty and exactly equal (String.equals, case-sensitive) before
        // any request is made.
        if (password == null || password.length() == 0) {
            Toast.makeText(getActivity(), R.string.password_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (passwordConfirm == null || passwordConfirm.length() == 0) {
            Toast.makeText(getActivity(), R.string.password_error, Toast.LENGTH_SHORT).show();
            return;
        }


        if (!password.equals(passwordConfirm)) {
            Toast.makeText(this, R.string.password_different, Toast.LENGTH_LONG).show();
            return;
        }

        HashMap<String, String> paramMap = new
                HashMap<String, String>();
        paramMap.put("password", password);

        if (!isResetPassword) {
            UserHttpService.register(phone, country, password, new SingleCallBackHandler<UserVO>() {
                @Override
                public void onResult(ResultVO result, UserVO userVO) {
                    if (result.isOk()) {
                        // Registered user becomes the current user before child setup opens with
                        // fromReg set to true.
                        UserKeeper.changeUser(userVO);
                        Intent intent = new Intent(Register3Activity.this.getActivity(), ChildInfoActivity_.class);
                        intent.putExtra("fromReg", true);
                        startActivity(intent);
                    } else {
                        // Failure shows the general_error string rather than the server message.
                        Toast.makeText(Register3Activity.this, R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (oldPassword != null) {
                UserHttpService.updatePasswordByOldPassword(oldPassword, password, new SingleCallBackHandler<Object>() {
                    @Override
                    public void onResult(ResultVO resultVO, Object obj) {
                        if (resultVO.isOk()) {
                            // Success just closes this screen.
                            Register3Activity.this.getActivity().finish();
                        } else {
                            Toast.makeText(Register3Activity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                UserHttpService.updatePasswordByPhone(phone, password, new SingleCallBackHandler<UserVO>() {
                    @Override
                    public void onResult(ResultVO resultVO, UserVO obj) {
                        if (resultVO.isOk()) {
                            Message msg = new Message();
                            msg.obj = obj;
                            // handleMessage is called directly, not posted, so onLogin runs at
                            // once in this callback's thread.
                            handler.handleMessage(msg);
                        } else {
                            Toast.makeText(Register3Activity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handler bound to the main looper; its handleMessage passes the message's UserVO to onLogin.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onLogin((UserVO) msg.obj);
            super.handleMessage(msg);
        }
    };

    void onLogin(UserVO uservo) {
        // Child data is cleared only when no user is signed in or the uid differs, so the same
        // user keeps their current child.
        if (UserKeeper.getCurrUserVO() == null || !UserKeeper.getCurrUserVO().getUid().equals(uservo.getUid())) {
            ChildKeeper.clean();
            UserKeeper.changeUser(uservo);
        }
        final ChildVO childVO = ChildKeeper.getCurrChildVO();
        // With a current child, the photo list opens straight away; otherwise the user's children
        // are fetched first.
        if (childVO != null) {
            Intent intent = new Intent(Register3Activity.this, MainPicListActivity_.class);
            startActivity(intent);
        } else {
            ChildHttpService.queryChild(uservo.getUid(), null, null, false, new ListCallBackHandler<ChildVO>() {
                @Override
                public void onListResult(ResultVO resultVO, List<ChildVO> obj, int count) {
                    if (resultVO.isOk()) {
                        // First returned child becomes current; an empty or null list opens
                        // NoChildActivity, and a failed query opens nothing.
                        if (obj != null && obj.size() > 0) {
                            ChildKeeper.changeChid(obj.get(0));
                            Intent intent = new Intent(Register3Activity.this, MainPicListActivity_.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Register3Activity.this, NoChildActivity_.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
