/*
 * Second step of registration or password reset. It shows where the code was sent and runs a 60
 * second countdown before a new code may be requested. It checks the typed code with the server
 * before opening Register3Activity. Phone, country and reset flag arrive as extras and are
 * forwarded unchanged to the next or the previous step.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.listener.TextWatcherAfterTextChange;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.PublicHeader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.account_reg_2_activity)
public class Register2Activity extends BaseActivity {
    private static final String TAG = ".activity.Register2Activity";

    @ViewById(R.id.header)
    PublicHeader publicHeader;

    @ViewById(R.id.send_verify_code_result)
    TextView verifyResultTextView;

    @ViewById(R.id.verify_code)
    EditText verifyCodeEditText;

    @ViewById(R.id.timer)
    Button timerButton;

    @Extra
    int country;

    @Extra
    boolean isResetPassword;

    @Extra
    String phone;

    @ViewById(R.id.publicheader_right_text)
    TextView nextStep;


    @AfterViews
    void afterViews() {
        // Destination reads as plus sign, country code, space, phone: country 44 and phone 123
        // give "+44 123".
        verifyResultTextView.setText(getString(R.string.send_verify_code_result, "+" + country + " " + phone));

        if (isResetPassword) {
            publicHeader.setMiddleText(R.string.input_code);
        }
        timerInit();

        verifyCodeEditText.addTextChangedListener(new TextWatcherAfterTextChange() {
            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only while the field holds at least one character.
                if (verifyCodeEditText.getText() != null && verifyCodeEditText.getText().toString().length() > 0) {
                    nextStep.setEnabled(true);
                } else {
                    nextStep.setEnabled(false);
                }
            }
        });
    }


    /**
     * Disables the resend button and shows 60 before the first tick, so no new code can be
     * requested until the countdown ends.
     */
    void timerInit() {
        timerButton.setEnabled(false);
        timerButton.setText(60 + getString(R.string.second));
        timer(60);
    }

    /**
     * Each call runs on a background thread one second after it is invoked and hands the next
     * value to the UI thread; a result of zero or below ends the countdown.
     */
    @Background(delay = 1000)
    void timer(int t) {
        int i = t - 1;
        if (i > 0) {
            setTime(i);
        } else {
            setTime(0);
        }
    }

    @UiThread
    void setTime(int i) {
        // setTime and timer call each other. Starting from 60, setTime(59) runs after one second,
        // then 58, and so on until timer(1) yields setTime(0). That takes about 60 seconds in all
        // and re-enables the button with the send_again text.
        if (i > 0) {
            timerButton.setText(i + getString(R.string.second));
            timer(i);
        } else {
            timerButton.setEnabled(true);
            timerButton.setText(R.string.send_again);
        }
    }

    @Click(R.id.timer)
    void sendVerifyCode() {
        // The countdown restarts at once without waiting for the result, and a failed request is
        // logged and shown without stopping it. The button is disabled while counting, so a new
        // countdown can start only after the previous one ends.
        UserHttpService.sendCode(phone, country, !isResetPassword, new SingleCallBackHandler<Object>() {
            @Override
            public void onResult(ResultVO result, Object obj) {
                if (!result.isOk()) {
                    Log.e(TAG, result.toString());
                    Toast.makeText(Register2Activity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        timerInit();
    }

    @Click(R.id.cancel)
    void preStep() {
        onBackPressed();
    }

    /**
     * Does not call super. It opens step 1 with the phone and country so step 1 can refill the
     * field and skip resending the code, and closes this step.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getActivity(), Register1Activity_.class);
        intent.putExtra("phone", phone);
        intent.putExtra("country", country);
        intent.putExtra("isResetPassword", isResetPassword);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }

    @Click(R.id.publicheader_right_text)
    void nextStep() {
        String verifyCode = verifyCodeEditText.getText().toString();
        // getText().toString() does not return null, so only the empty check takes effect.
        if (verifyCode == null || verifyCode.length() == 0) {
            Toast.makeText(getActivity(), R.string.verify_code_error, Toast.LENGTH_SHORT).show();
            return;
        }
        UserHttpService.verifyCode(phone, country, verifyCode, new SingleCallBackHandler<Object>() {
            @Override
            public void onResult(ResultVO result, Object obj) {
                if (result.isOk()) {
                    // This step stays open under step 3; a wrong code shows verify_code_error and
                    // keeps the user here.
                    Intent intent = new Intent(getActivity(), Register3Activity_.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("country", country);
                    intent.putExtra("isResetPassword", isResetPassword);
                    startActivity(intent);
                } else {
                    Toast.makeText(Register2Activity.this.getActivity(), R.string.verify_code_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
