/*
 * Fades in a splash image, asks for phone-state and storage permissions, then records app
 * parameters and device ids for analytics and opens MainActivity. onCreate loads the identifier
 * library if this process has not loaded it yet, starts the fade and obtains the analytics
 * manager. The end of the fade triggers checkPermission. Both a grant and a denial lead to
 * gotoGame, so the game opens whatever the user answers.
 */
package com.zensatra.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.zensatra.common.log.JLog;
import com.zensatra.common.permissions.OnPermission;
import com.zensatra.common.permissions.XXPermissions;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.common.utils.FileUtil;
import com.zensatra.demo.R;
import com.zensatra.helper.OAIDSDKHelper;
import com.zensatra.manager.AnalyticsManager;

import java.util.HashMap;
import java.util.List;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jzyx_splash);
        // The loaded flag is static. A later splash in the same process skips the load, while a
        // failed load leaves it false and is tried again here.
        if(!OAIDSDKHelper.isLibraryLoaded()) {
            OAIDSDKHelper.preLoad();
        }
        appendAnimation();
        // The returned manager is not kept; gotoGame later calls PreInit with the device ids.
        AnalyticsManager.getInstance(this);
    }

    private void appendAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // With a repeat count of 0 the repeat mode has no effect: the image goes once from
        // transparent to opaque.
        alphaAnimation.setRepeatMode(Animation.REVERSE); // REVERSE(倒转)，RESTART(重新开始)
        alphaAnimation.setRepeatCount(0);
        // Milliseconds, so the permission check waits two seconds.
        alphaAnimation.setDuration(2000);

        ImageView imageView = findViewById(R.id.jzyx_splash_img);
        imageView.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Only this callback does work; with no repeats it fires once, after the fade.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 闪屏动画结束后再检查权限
                checkPermission();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void checkPermission() {
        // The same array is both checked and requested.
        String[] permission = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Below API 23 (M) hasPermission is true without asking, so the game opens at once.
        if (hasPermission(this, permission)) {
            gotoGame();
        } else {
            /**
             * 不论拒绝或者授权，都进入游戏
             */
            XXPermissions.with(this).permission(permission).constantRequest().request(new OnPermission() {
                @Override
                public void hasPermission(List<String> grantedList, boolean isAllGranted) {
                    JLog.d("SplashActivity>>>>>>", "hasPermission:" + grantedList.toString() + ">>>>>>>" + isAllGranted);
                    gotoGame();
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void noPermission(List<String> deniedList, boolean isNeverAsk) {
                    gotoGame();
                }
            });
        }
    }

    private void initAppParams() {
        /** 初始化appinfo**/
        String appParams = FileUtil.getMetaInfStr(this, "data");
        HashMap<String, Object> otherInfo = new HashMap<>();
        // Both device values are read after the permission step, so they see whatever it granted.
        otherInfo.put("androidid", DeviceUtil.getAndroidId(this));
        otherInfo.put("imei", DeviceUtil.getDeviceNo(this));
        // Analytics are pre-initialised with the device ids before AppInfo receives the "data"
        // string.
        AnalyticsManager.PreInit(this, otherInfo);
        AppInfo.getInstance().setAppParams(appParams);
    }

    private void gotoGame() {
        // Any exception is printed and swallowed, which leaves the splash on screen with nothing
        // further scheduled.
        try {
            initAppParams();
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back in MainActivity does not
            // return here; the fade transition replaces the default one.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasPermission(Context context, String[] permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || XXPermissions.isHasPermission(context, permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
