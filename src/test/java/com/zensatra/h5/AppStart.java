package com.zensatra.h5;

import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zensatra.demo.R;
import com.zensatra.helper.DataHelper;
import com.zensatra.host.GameServer;
import com.zensatra.manager.FloatViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the Application and the launcher from the manifest, the
 * splash fade, a user who allows the permissions, MainActivity and its device init against the
 * game server stand-in. Prints what a user would see. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GameServer server = AppRun.server();
        SplashActivity splash = AppRun.launch();
        AppRun.endFade();
        AppRun.answerPermissions(splash, true);
        MainActivity main = AppRun.follow(splash, MainActivity.class);
        // doturl is stored at the end of device init; after ten seconds without it the output
        // shows whatever is there.
        AppRun.idleUntil(() -> !TextUtils.isEmpty(DataHelper.getStringSF(main, JZAPI.SAVE_DATA_KEY_DOTURL)));

        FrameLayout container = main.findViewById(R.id.web_container);
        WebView web = (WebView) container.getChildAt(0);
        // "ball shown" reads the visibility of the root view that holds the ball's layout.
        View ball = FloatViewManager.getInstance(main).getJzFloatLayout().getRootView();
        System.out.println("entry URL:   " + shadowOf(web).getLastLoadedUrl());
        System.out.println("deviceno:    " + DataHelper.getStringSF(main, JZAPI.SAVE_DATA_KEY_DEVICENO));
        System.out.println("doturl:      " + DataHelper.getStringSF(main, JZAPI.SAVE_DATA_KEY_DOTURL));
        System.out.println("ball shown:  " + (ball.getVisibility() == View.VISIBLE));
        // Every report received so far, start-up ones included.
        System.out.println("reports:     " + server.reports());
    }
}
