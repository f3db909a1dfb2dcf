/*
 * Turns responses from the loopj JSON client into a ResultVO and passes it to one ResultHandler. A
 * JSON success body is copied field by field. A failure yields an unsuccessful ResultVO carrying
 * the net_error text, with one exception: a 401 with a text body instead shows a login-expired
 * dialog on the current activity, and confirming it opens the login screen. In that 401 case the
 * ResultHandler is never called, so a caller waiting on onResult gets no answer.
 */
package com.evtetro.mengmeng.http;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.LoginActivity_;
import com.evtetro.mengmeng.application.MengmengApplication;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.vo.ResultVO;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class APIResponseHandler extends JsonHttpResponseHandler {

    private static final String TAG = "httpLog";

    private ResultHandler handler;

    public APIResponseHandler(ResultHandler handler) {
        this.handler = handler;
    }

    /**
     * Reports the same failed result as the JSON failure overload below and logs the request URI.
     */
    public void onFailure(Throwable error) {
        Log.i(TAG, "onFailure:throwable message=" + error.getMessage() + ",uri=" + getRequestURI());
        ResultVO resultVO = new ResultVO();
        resultVO.setCode(200);
        resultVO.setMessage(MengmengConstant.getContext().getString(R.string.net_error));
        resultVO.setSuccess(false);
        handler.onResult(resultVO);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        Log.i(TAG, "onFailure:statusCode=" + statusCode + ",throwable message=" + throwable.getMessage() + ",uri="
                + getRequestURI() + ",errorResponse=" + response);
        ResultVO resultVO = new ResultVO();
        resultVO.setCode(200);
        resultVO.setMessage(MengmengConstant.getContext().getString(R.string.net_error));
        resultVO.setSuccess(false);
        handler.onResult(resultVO);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // optInt, optString and optBoolean return 0, "" and false for absent keys, so a body
        // without these keys becomes an unsuccessful result with code 0.
        int code = response.optInt("code");
        String message = response.optString("message");
        boolean success = response.optBoolean("success");
        int now = response.optInt("now");
        ResultVO resultVO = new ResultVO();
        resultVO.setCode(code);
        resultVO.setMessage(message);
        resultVO.setSuccess(success);
        resultVO.setNow(now);
        resultVO.setData(response.optString("data"));
        //分页查询的数据总数
        JSONObject jsonObject = null;
        try {
            // For paged queries the body carries a query object whose total is copied. For other
            // bodies getJSONObject throws, the exception is ignored, and total is left unset.
            jsonObject = response.getJSONObject("query");
        } catch (JSONException ignored) {
        }
        if (jsonObject != null) {
            resultVO.setTotal(jsonObject.optInt("total"));
        }
        // optString gives "" when data is missing, so such a body hands its whole text to the
        // caller as data; {"success":true} arrives with data set to that same text.
        if (resultVO.getData() == null || resultVO.getData().length() == 0) {
            resultVO.setData(response.toString());
        }
        handler.onResult(resultVO);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.i(TAG, "onFailure:i=" + statusCode + ",s=" + responseString + ",throwable message=" + throwable.getMessage() + ",uri="
                + getRequestURI());
        // A 401 is read as an expired login. The dialog needs MengmengApplication.getCurActivity()
        // to return a live activity, and confirming clears the stored user and child before
        // LoginActivity_ is opened.
        if (statusCode == 401) {
            new AlertDialog.Builder(MengmengApplication.getCurActivity()).setTitle(R.string.login_expired_error)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserKeeper.clean();
                            ChildKeeper.clean();
                            Intent intent = new Intent(MengmengApplication.getCurActivity(), LoginActivity_.class);
                            MengmengApplication.getCurActivity().startActivity(intent);
                        }
                    }).create().show();
        } else {
            ResultVO resultVO = new ResultVO();
            // Other statuses keep the real status code, unlike the throwable-only and JSON failure
            // handlers.
            resultVO.setCode(statusCode);
            resultVO.setMessage(MengmengConstant.getContext().getString(R.string.net_error));
            resultVO.setSuccess(false);
            handler.onResult(resultVO);
        }
    }
}
