/*
 * Forwards analytics events and host lifecycle callbacks to AnalyticsManager. The
 * JavaScript-facing methods, onCreate and exit hand their work to one single-thread executor, so
 * those events reach the manager one at a time, in the order they were submitted. The lifecycle
 * methods and ApplicationCreate call the manager directly on the caller's thread, so they can run
 * ahead of queued events. Bridge payloads arrive URL-encoded and are decoded into maps before
 * forwarding; the two setup methods parse their JSON exactly as given.
 */
package com.zensatra.entity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.zensatra.common.log.JLog;
import com.zensatra.helper.JsonHelper;
import com.zensatra.manager.AnalyticsManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AnalyticsClass {

    private static AnalyticsClass mInstance;

    private Context mContext;

    public static final String TAG = "StatisticsClass";

    private ExecutorService mSingleThreadExecutor;

    /**
     * Lazily creates the one shared instance. The context passed on later calls is ignored, so
     * setContext is the only way to change it afterwards.
     */
    public static synchronized AnalyticsClass getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsClass(context);
        }
        return mInstance;
    }

    /**
     * The worker thread comes from WorkThreadFactory. It is created on the first queued task, and
     * a new one is created only if the current worker exits, for example when a task throws.
     */
    public AnalyticsClass(Context applicationContext) {
        mContext = applicationContext;
        // Obtained before any event is queued, so the manager already exists when the worker calls
        // its static methods.
        AnalyticsManager.getInstance(mContext);
        // 创建单线程线程池
        mSingleThreadExecutor = Executors.newSingleThreadExecutor(new WorkThreadFactory());
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Application#onCreate()你需要手动调用本方法
     */
    public void ApplicationCreate(String json) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            // Parses the raw string, since only the log line decodes it; the argument must already
            // be plain JSON. A parse error is logged and nothing is forwarded.
            JSONObject object = new JSONObject(json);
            JLog.d(TAG, "ApplicationCreate: " + URLDecoder.decode(json));
            map.put("analytics_data", object);
            // Runs synchronously on the caller's thread, unlike onCreate.
            AnalyticsManager.ApplicationOnCreate(mContext, map);
        } catch (Exception e) {
            JLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 用户初始化
     */
    public void onCreate(String json, HashMap<String, Object> dmap) {

        // Queued on the worker, so it finishes before any register, login or other event submitted
        // after it. When the task runs, it changes the caller's dmap in place, adding the parsed
        // JSON under "analytics_data".
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    JLog.d(TAG, "init: " + URLDecoder.decode(json));
                    dmap.put("analytics_data", object);
                    AnalyticsManager.init(mContext, dmap);
                } catch (Exception e) {
                    JLog.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty, so a page call to init has no effect; in the code shown, AnalyticsManager.init is
     * reached only through onCreate.
     */
    @JavascriptInterface
    public void init(final String json) {
    }

    @JavascriptInterface
    public void register(final String json) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, "register: " + decode);
                HashMap<String, Object> dmap = JsonHelper.json2map(decode);
                AnalyticsManager.register(dmap);
                // Holds the single worker for five seconds after registering, so every event
                // queued behind it waits at least that long.
                SystemClock.sleep(5000);
            }
        });
    }

    @JavascriptInterface
    public void login(final String json) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, decode);
                HashMap<String, Object> dmap = JsonHelper.json2map(decode);
                AnalyticsManager.login(mContext, dmap);
            }
        });
    }

    @JavascriptInterface
    public void logout(final String json) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, decode);
                HashMap<String, Object> dmap = JsonHelper.json2map(decode);
                AnalyticsManager.logout(mContext, dmap);
            }
        });
    }

    @JavascriptInterface
    public void pay(final String json) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, "pay: " + decode);
                HashMap<String, Object> dmap = JsonHelper.json2map(decode);
                AnalyticsManager.pay(mContext, dmap);
            }
        });
    }

    @JavascriptInterface
    public void submit(final String json) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String decode = URLDecoder.decode(json);
                JLog.d(TAG, "sumit: " + decode);
                HashMap<String, Object> dmap = JsonHelper.json2map(decode);
                AnalyticsManager.submitGameInfo(mContext, dmap);
                // Holds the worker for one second after submitting game info, delaying whatever is
                // queued next.
                SystemClock.sleep(1000);
            }
        });
    }

    public void exit() {
        // Queued rather than called directly, so exit is reported after any events still pending.
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.exitGame(mContext, null);
            }
        });
    }



    /**
     * These lifecycle forwarders run at once on the calling thread and are not ordered with the
     * queued events.
     */
    public void onPause() {
        AnalyticsManager.pauseAll(mContext);
    }

    public void onResume() {
        AnalyticsManager.resumeAll(mContext);
    }

    public void onStart() {
        AnalyticsManager.startAll(mContext);
    }

    public void onStop() {
        AnalyticsManager.stopAll(mContext);
    }

    public void onDestroy() {
        // Goes through the manager instance obtained with the current context rather than a static
        // call.
        AnalyticsManager.getInstance(mContext).destroy();
    }

    public void onNewIntent(Intent intent) {
        AnalyticsManager.onNewIntentAll(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AnalyticsManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        AnalyticsManager.onConfigurationChanged(newConfig);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        AnalyticsManager.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        AnalyticsManager.onSaveInstanceState(outState);
    }

    /**
     * Counts worker threads for the log: the count goes up when a thread is made and down when
     * that WorkThread's run ends.
     */
    class WorkThreadFactory implements ThreadFactory {

        // 定义原子类（线程安全）
        private AtomicInteger atomicInteger = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            int no = atomicInteger.incrementAndGet();
            JLog.d(TAG, "create no " + no + " Threads");
            // The logged number is the count after incrementing. The counter is handed to the
            // thread so it can decrement it when it ends.
            return new WorkThread(r, atomicInteger);
        }
    }

    class WorkThread extends Thread {

        private Runnable target;
        private AtomicInteger counter;

        public WorkThread(Runnable target, AtomicInteger ai) {
            super();
            this.target = target;
            this.counter = ai;
        }

        /**
         * target is the executor's worker loop, so the finally runs once, when the pooled thread
         * exits, not after each task.
         */
        @Override
        public void run() {
            try {
                target.run();
            } finally {
                // getAndDecrement returns the count before it drops, so a lone thread logs "create
                // no 1" and later "terminate no 1".
                int no = counter.getAndDecrement();
                JLog.d(TAG, "terminate no " + no + " Threads");
            }
        }
    }
}
