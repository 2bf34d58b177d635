package network.http.okhttp.client.result;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The server's envelope without its data: {"resultCode":1,"resultMsg":"","data":...}; 1 means OK.
 * Used as the data type where only the code and message are read.
 */
public class CountableData {
    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public int getCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getMessage() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * True when the request succeeded; otherwise tells the user why and returns false.
     */
    public static boolean checkResult(Context context, CountableData result) {
        if (result != null && result.getResultCode() == 1) {
            return true;
        }
        String msg = result == null || TextUtils.isEmpty(result.getResultMsg()) ? "请求失败，请稍后再试" : result.getResultMsg();
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        return false;
    }
}
