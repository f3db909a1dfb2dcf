/*
 * First step of registration or password reset. The user enters a phone number, and the Next
 * header button is enabled only for a valid number. Pressing Next requests a verification code and
 * opens Register2Activity with the phone, country code and reset flag. When this screen is
 * reopened from step 2 with the same phone, the code request is skipped.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.listener.TextWatcherAfterTextChange;
import com.evtetro.mengmeng.util.StringUtil;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.Inputer;
import com.evtetro.mengmeng.widget.PublicHeader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.account_reg_1_activity)
public class Register1Activity extends BaseActivity {
    private static final String TAG = ".activity.Register1Activity";

    @ViewById(R.id.phone)
    Inputer phoneInputer;

    @ViewById(R.id.country)
    Inputer countryInputer;

    @ViewById(R.id.header)
    PublicHeader publicHeader;

    @ViewById(R.id.publicheader_right_text)
    TextView nextStep;

    @StringArrayRes(R.array.country)
    String[] countries;

    @StringArrayRes(R.array.country_code)
    String[] countryCodes;

    @Extra
    boolean isResetPassword;

    /**
     * Phone passed back by Register2Activity when the user steps back; when it is set, the field
     * is prefilled and Next starts enabled.
     */
    @Extra
    String phone;

    @AfterViews
    void afterViews() {
        if (isResetPassword) {
            publicHeader.setMiddleText(R.string.input_phone);
        }

        countryInputer.more.setVisibility(View.VISIBLE);
        countryInputer.value.setFocusable(false);
        countryInputer.value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        nextStep.setEnabled(false);
        if (phone != null) {
            nextStep.setEnabled(true);
            phoneInputer.value.setText(phone);
        }

        // Every edit re-checks the whole value with StringUtil.isPhone, so Next always follows the
        // current text.
        phoneInputer.value.addTextChangedListener(new TextWatcherAfterTextChange() {
            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isPhone(phoneInputer.getValue())) {
                    nextStep.setEnabled(true);
                } else {
                    nextStep.setEnabled(false);
                }
            }
        });
    }

    @Click(R.id.cancel)
    void cancel() {
        onBackPressed();
    }

    @Click(R.id.publicheader_right_text)
    synchronized void nextStep() {
        // Next is disabled before the request so repeated taps cannot send more codes; the
        // callback enables it again whatever the result.
        nextStep.setEnabled(false);
        final String phone = phoneInputer.getValue();
        // Country code is parsed from the phone inputer's name label with plus signs removed, so
        // "+44" gives 44; a label that is still not a number makes parseInt throw.
        final int country = Integer.parseInt(phoneInputer.name.getText().toString().replace("+", ""));
        // Same number as the one step 2 passed back means a code was already sent, so step 2 opens
        // directly without a new request.
        if (phone.equals(this.phone)) {
            Intent intent = new Intent(getActivity(), Register2Activity_.class);
            intent.putExtra("phone", phone);
            intent.putExtra("country", country);
            intent.putExtra("isResetPassword", isResetPassword);
            startActivity(intent);
        } else {
            // Third argument is the inverse of the reset flag.
            UserHttpService.sendCode(phone, country, !isResetPassword, new SingleCallBackHandler<Object>() {
                @Override
                public void onResult(ResultVO result, Object obj) {
                    nextStep.setEnabled(true);
                    if (result.isOk()) {
                        Intent intent = new Intent(getActivity(), Register2Activity_.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("country", country);
                        intent.putExtra("isResetPassword", isResetPassword);
                        startActivity(intent);
                    } else {
                        // Failure is logged and shown, and the user stays here with Next enabled
                        // to retry.
                        Log.e(TAG, result.toString());
                        Toast.makeText(Register1Activity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
