/*
 * Logs a user in by phone and password and then routes them by child data. login validates the
 * form, calls UserHttpService.login and passes the returned user to onLogin. onLogin replaces the
 * stored user when the uid differs and opens the main picture list if a current child exists.
 * Otherwise it asks the server for children and opens either the main list or the no-child screen.
 * It also binds the push alias to the user's uid on a background thread. The autoLogin extra skips
 * the form and runs onLogin with the stored user.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.StringUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.evtetro.mengmeng.widget.ImageInputer;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.C;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EActivity(R.layout.account_login_activity)
public class LoginActivity extends BaseActivity {

	@ViewById(R.id.header)
	PublicHeader publicHeader;

	@ViewById(R.id.phone)
	ImageInputer phoneII;

	@ViewById(R.id.password)
	ImageInputer passwordII;

	/**
	 * Boxed so that a missing extra stays null; only an explicit true triggers the immediate
	 * login.
	 */
	@Extra
	Boolean autoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void afterViews() {
		if (autoLogin != null && autoLogin == true) {
			onLogin(UserKeeper.getCurrUserVO());
		}
		// The password variation masks the typed characters.
		passwordII.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Click(R.id.cancelBtn)
	void cancelLogin() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getActivity(), GuideActivity_.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Click({R.id.topSubmit,R.id.loginBtn})
	void login() {
		final String phone = phoneII.getValue();
		String password = passwordII.getValue();
		// The phone is checked first, so an invalid phone with an empty password shows only the
		// phone error.
		if (StringUtil.isPhone(phone) == false) {
			Toast.makeText(getActivity(), R.string.phone_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (password == null || password.length() == 0) {
			Toast.makeText(getActivity(), R.string.password_error, Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);

		// On failure the server message is shown and the pop hidden; on success the user goes on
		// to onLogin.
		UserHttpService.login(phone, password, new SingleCallBackHandler<UserVO>() {

			@Override
			public void onResult(ResultVO result, UserVO obj) {
				if (result.isOk()) {

				} else {
					Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					hidePop();
					return;
				}
				onLogin(obj);
			}
		});

		// Shown after the request is sent; it is hidden on the failure paths and by onResume when
		// the user returns to this screen.
		showLoadPop();

	}

	public void onResume() {
		super.onResume();

		hidePop();

	}

	void onLogin(final UserVO userVO) {
		Intent intent = null;
		// Stored child data is cleared only when there is no stored user or the uid differs, so
		// the same user keeps the current child.
		if (UserKeeper.getCurrUserVO() == null || !UserKeeper.getCurrUserVO().getUid().equals(userVO.getUid())) {
			ChildKeeper.clean();
			UserKeeper.changeUser(userVO);
		}
		ChildVO childVO = ChildKeeper.getCurrChildVO();
		if (childVO != null) {
			intent = new Intent(this, MainPicListActivity_.class);
			startActivity(intent);
		} else {
			// 向服务器查询孩子列表
			ChildHttpService.queryChild(userVO.getUid(), 0, 100, false, new ListCallBackHandler<ChildVO>() {

				@Override
				public void onListResult(ResultVO resultVO, List<ChildVO> obj, int total) {
					if (resultVO.isOk()) {
						if (obj != null && obj.size() > 0) {
							// The first returned child becomes current before the main list opens.
							ChildKeeper.changeChid(obj.get(0));
							// 我的小孩界面
							Intent intent = new Intent(LoginActivity.this, MainPicListActivity_.class);
							startActivity(intent);
						} else {
							// 添加小孩
							Intent intent = new Intent(LoginActivity.this, NoChildActivity_.class);
							startActivity(intent);
						}
					} else {
						Toast.makeText(LoginActivity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
						hidePop();
					}
				}

			});
		}
		// Runs straight away, without waiting for the child query, and uses the user stored above.
		openUmengPush(UserKeeper.getCurrUserVO());
	}

	@Background
	void openUmengPush(UserVO currUser) {
		
		PushAgent mPushAgent = PushAgent.getInstance(getActivity());
		if(!mPushAgent.isEnabled()){
			mPushAgent.enable();
		}
		
		// With last alias "42" and uid 42 nothing changes; with uid 7, "42" is removed and "7"
		// added; with no last alias, the uid is simply added.
		String lastAlias = MessageSharedPrefs.getInstance(getActivity()).getLastAlias("monmon");
		if (lastAlias != null && lastAlias.length() > 0) {
			if (!lastAlias.equals(String.valueOf(currUser.getUid()))) {
				try {
					mPushAgent.removeAlias(lastAlias, "monmon");
					mPushAgent.addAlias(String.valueOf(currUser.getUid()), "monmon");
				} catch (C.e e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				mPushAgent.addAlias(String.valueOf(currUser.getUid()), "monmon");
			} catch (C.e e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		mPushAgent.setDebugMode(true);
		
	}

	@Click(R.id.turnHelp)
	void turnHelp() {
		Intent intent = new Intent(this, LoginHelpActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.turnModifyPassword)
	void turnModifyPassword() {
		Intent intent = new Intent(this, Register1Activity_.class);
		// Opens the registration screen with isResetPassword set to true.
		intent.putExtra("isResetPassword", true);
		startActivity(intent);
	}

}
