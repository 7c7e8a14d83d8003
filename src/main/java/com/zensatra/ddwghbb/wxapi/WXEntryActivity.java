/*
 * Starts a WeChat authorization request and turns the SDK's reply into an activity result.
 * onCreate builds the IWXAPI with an app id passed in by the launching intent, and onNewIntent
 * hands later intents to it. The IWXAPI then calls onResp or onReq. A successful auth response
 * returns its code under the "code" extra with result code 200; every other outcome only shows a
 * toast.
 */
package com.zensatra.ddwghbb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    /**
     * WeChat auth entry. It sends a SendAuth request when first created and finishes once any
     * response or request comes back.
     */
    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // 除Android 8.0外固定竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The app id comes from the launching intent's "appId" extra.
        String appId = getIntent().getStringExtra("appId");
        //获取appID
        api = WXAPIFactory.createWXAPI(this, appId, true);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        // The state value is sent with the request, and WeChat returns it with the response.
        req.state = "jzsdk_wx";
        // A recreated activity waits for the answer to the request it sent before.
        if (savedInstanceState == null) {
            api.sendReq(req);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // handleIntent dispatches the reply to onResp or onReq on this activity.
        api.handleIntent(intent, this);
    }
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp r = null;
                // A successful response of any other type breaks out without setting a result.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
                    //授权登录返回
                    r = (SendAuth.Resp)resp;
                }else{
                    break;
                }
                String code = r.code;
                Intent intent = new Intent();
                intent.putExtra("code",code);
                // The caller has to check for result code 200, not RESULT_OK.
                setResult(200,intent);
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝
                Toast.makeText(this, "授权已拒绝", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT://不支持
                Toast.makeText(this, "不支持授权", Toast.LENGTH_SHORT).show();
                break;
            default://其他错误
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                break;
        }
        // Every branch ends here; when no result was set, the caller gets the default
        // RESULT_CANCELED.
        finish();
    }
    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        // Any request from WeChat, whatever its type, just closes the activity.
        finish();
    }

}
