package com.zensatra.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zensatra.demo.R;
import com.zensatra.manager.FloatViewManager;
import com.zensatra.plugin.KuaiShouAdvert;
import com.zensatra.plugin.PluginCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Test
    public void appStartsFromItsManifestThroughSplashToMain() throws Exception {
        AppRun.server();
        assertTrue(RuntimeEnvironment.getApplication() instanceof H5Application);
        assertNotNull(AppInfo.getInstance().getAppParams());
        assertTrue(PluginCenter.pluginWithName("kuaishou") instanceof KuaiShouAdvert);

        SplashActivity splash = AppRun.launch();
        AppRun.endFade();
        AppRun.answerPermissions(splash, true);
        assertTrue(splash.isFinishing());

        MainActivity main = AppRun.follow(splash, MainActivity.class);
        AppRun.idle();
        FrameLayout container = main.findViewById(R.id.web_container);
        WebView web = (WebView) container.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(JZAPI.API_MAIN));
        assertNotNull(FloatViewManager.getInstance(main).getJzFloatLayout().getParent());
    }
}
