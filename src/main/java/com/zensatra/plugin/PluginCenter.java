/*
 * Static registry that finds Plugin subclasses in the app's own dex file, instantiates them, and
 * keys them by getName. One of the load overloads must run first. It marks the center ready, scans
 * the plugin package, runs onCreate on each plugin it keeps, and fills sPlugins. After that, the
 * lookup methods select plugins by name, category or supported action, and the broadcast methods
 * forward Activity lifecycle events to every registered plugin. All of this state lives in two
 * static fields shared by every caller.
 */
package com.zensatra.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class PluginCenter extends PluginContent{

	private final static String TAG = "PluginCenter";

	/**
	 * Only dex entries starting with this prefix are considered; the subclass check in scanPlugins
	 * then narrows them to Plugin implementations.
	 */
	private static final String PLUGIN_PACKAGE_PREFIX = "com.zensatra.plugin.";
	/**
	 * Abstract Plugin subclasses must be listed here, because newInstance on them throws and the
	 * scan does not filter out abstract types.
	 */
	private static final String[] EXCLUDE_CLASSES = {
			"com.zensatra.plugin.PluginAnalytics"
	};


	/**
	 * Plugins keyed by getName; a later class with the same name replaces the earlier one. The
	 * field is null until the first load.
	 */
	private static Hashtable<String, Plugin> sPlugins;
	/**
	 * Set before scanning, so once a load has begun, later calls return immediately even if the
	 * scan found nothing.
	 */
	private static boolean sIsLoaded = false;

	/**
	 * Have the plugins been loaded?
	 *
	 * @return Loaded yes/no
	 */
	public static synchronized final boolean isReady() {
		return sIsLoaded;
	}

	/**
	 * Load all plugins found in the package com.zensatra.plugin
	 *
	 * @param ctx
	 */
	public static synchronized final void load(Context ctx) {

		if (isReady()) {
			return;
		} else {
			// Because the flag is set first, a failed scan still leaves the center marked loaded
			// with an empty table, and load cannot be retried.
			sIsLoaded = true;
		}

		ArrayList<Class<Plugin>> classes = scanPlugins(ctx);
		sPlugins = new Hashtable<>();
		List<String> excluded = Arrays.asList(EXCLUDE_CLASSES);
		if (classes != null) {
			for (Class<Plugin> cls : classes) {
				try {
					if(!excluded.contains(cls.getName())){
						// Requires an accessible no-argument constructor. A failure is logged and
						// the class skipped, without stopping the loop.
						Plugin plugin = cls.newInstance();
						String name = plugin.getName(ctx);
						JLog.d(TAG, "name=="+name);
						// onCreate runs before the name check, so a plugin with an empty name is
						// created but never registered and never receives later broadcasts.
						plugin.onCreate(ctx);
						if (!TextUtils.isEmpty(name)) {
							sPlugins.put(name, plugin);
							JLog.d(TAG, "Initialized plugin: " + plugin.getName(ctx) + ", v" + plugin.getVersion(ctx));
						}
					}

				} catch (Exception e) {
					JLog.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Same as load(Context) but registers only plugins whose name appears in pluginNames.
	 */
	public static synchronized final void load(Context ctx, JSONObject pluginObject, ArrayList<String> pluginNames) {

		if (isReady()) {
			return;
		} else {
			sIsLoaded = true;
		}
		// A null pluginObject is logged and loads nothing; the center stays unloaded, so a later
		// load can still run.
		if (pluginObject==null){
			JLog.e(TAG, "load plugins params error");
			sIsLoaded = false;
			return;
		}
		ArrayList<Class<Plugin>> classes = scanPlugins(ctx);
		sPlugins = new Hashtable<>();
		List<String> excluded = Arrays.asList(EXCLUDE_CLASSES);
		if (classes != null) {
			for (Class<Plugin> cls : classes) {
				if(!excluded.contains(cls.getName())){
					try {
						Plugin plugin = cls.newInstance();
						String name = plugin.getName(ctx);
						// Every scanned class is instantiated to read its name, but only listed
						// names get onCreate. A name listed twice calls onCreate twice on the same
						// instance. pluginNames must be non-null.
						for (String p:pluginNames){
							if (p.equals(name)){
								plugin.onCreate(ctx);
								if (!TextUtils.isEmpty(name)) {
									sPlugins.put(name, plugin);
									JLog.d(TAG, "Initialized plugin: " + plugin.getName(ctx) + ", v" + plugin.getVersion(ctx));
								}
							}
						}
					} catch (Exception e) {
						JLog.e(TAG, "load plugin error: "+e.getMessage());

					}
				}

			}
		}
	}


	/**
	 * Searched and return all plugins that claim the specified category
	 *
	 * @param ctx
	 * @param category
	 * @return
	 */
	public static final ArrayList<Plugin> pluginsWithCategory(Context ctx, String category) {

		// Returns null rather than an empty list when the center is not loaded or the category is
		// empty, so callers must tell null apart from a list with no matches.
		if (!isReady()) {
			return null;
		}

		if (TextUtils.isEmpty(category)) {
			return null;
		}

		ArrayList<Plugin> plugins = new ArrayList<Plugin>();

		for (Plugin p : sPlugins.values()) {
			// Matching ignores case, so "Analytics" finds KuaiShouAdvert's "analytics".
			if (category.equalsIgnoreCase(p.getCategory(ctx))) {
				plugins.add(p);
			}
		}

		return plugins;
	}


	/**
	 * Merely finds all Plugins under the package com.zensatra.plugin
	 *
	 * @param ctx
	 * @return
	 */
	private static ArrayList<Class<Plugin>> scanPlugins(Context ctx) {
		ArrayList<Class<Plugin>> pluginsClass = null;
		ArrayList<String> names = null;

		DexFile dexfile = null;
		try {
			// Opens the installed APK at sourceDir. Any failure returns null, which both loads
			// treat as no plugins.
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), 0);
			String path = appInfo.sourceDir;
			dexfile = new DexFile(path);
		} catch (Exception e) {
			JLog.d(TAG, e.getMessage());
			return null;
		}

		Enumeration<String> dexEntries = dexfile.entries();
		names = new ArrayList<String>();
		while (dexEntries.hasMoreElements()) {
			String name = dexEntries.nextElement();
			// Names containing '$' belong to inner or anonymous classes, such as KuaiShouAdvert's
			// response listeners, and are skipped.
			if (name.startsWith(PLUGIN_PACKAGE_PREFIX) && !name.contains("$")) {
				names.add(name);
			}
		}
		try {
			// Closing here is possible because Class.forName below loads classes through the
			// caller's class loader, not through this DexFile.
			dexfile.close();
		} catch (IOException e) {
			JLog.d(TAG, e.getMessage());
		}

		pluginsClass = new ArrayList<Class<Plugin>>();

		for (String entryName : names) {
			String name = entryName.replace('/', '.');

			Class cls;
			try {
				cls = Class.forName(name);
				// Plugin itself is excluded here; abstract subclasses still pass this check and
				// rely on EXCLUDE_CLASSES.
				if (cls != Plugin.class && Plugin.class.isAssignableFrom(cls)) {
					pluginsClass.add(cls);
				}
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		return pluginsClass;
	}

	public static final Plugin pluginWithName(String name) {
		if (sPlugins == null || sPlugins.isEmpty()){
			// Null both when nothing is registered and when the name is unknown. With a non-empty
			// table, a null name throws NullPointerException, because Hashtable rejects null keys.
			return null;
		}
		return sPlugins.get(name);
	}

	public static final ArrayList<Plugin> pluginsWithAction(Context ctx, String action, String category) {

		// Unlike pluginsWithCategory, this checks the table itself rather than isReady.
		if (sPlugins == null || sPlugins.isEmpty()) {
			return null;
		}

		if (TextUtils.isEmpty(action) || TextUtils.isEmpty(category)) {
			return null;
		}

		ArrayList<Plugin> plugins = new ArrayList<Plugin>();

		for (Plugin p : sPlugins.values()) {
			// Both conditions must hold, and isActionSupported reflects on each plugin on every
			// call; for example, ("paySuccess", "analytics") returns KuaiShouAdvert.
			if (category.equalsIgnoreCase(p.getCategory(ctx)) && p.isActionSupported(action)) {
				plugins.add(p);
			}
		}

		return plugins;
	}

	public static final Collection<Plugin> allPlugins(Context ctx) {
		if (sPlugins != null) {
			// Hashtable.values() returns a view backed by the table, not a copy.
			return sPlugins.values();
		}
		return null;
	}

	public static final void pluginsPause(Context ctx) {
		// Each broadcast returns silently before load and otherwise calls the hook on every
		// registered plugin. Of these hooks, KuaiShouAdvert passes only pause and resume to its
		// SDK.
		if (!isReady()) {
			return;
		}
		for (String key : sPlugins.keySet()) {
			Plugin plugin = sPlugins.get(key);
			plugin.onPause(ctx);
		}
	}

	public static final void pluginsResume(Context ctx) {
		if (!isReady()) {
			return;
		}
		for (String key : sPlugins.keySet()) {
			JLog.d(TAG, "sendData key: " + key);
			Plugin plugin = sPlugins.get(key);
			plugin.onResume(ctx);
		}
	}
	public static final void pluginsRestart(Context ctx) {
		if (!isReady()) {
			return;
		}
		for (String key : sPlugins.keySet()) {

			JLog.d(TAG, "sendData key: " + key);
			Plugin plugin = sPlugins.get(key);
			plugin.onRestart(ctx);
		}
	}
	public static final void pluginsStart(Context ctx) {
		if (!isReady()) {
			return;
		}
		for (String key : sPlugins.keySet()) {
			JLog.d(TAG, "sendData key: " + key);
			Plugin plugin = sPlugins.get(key);
			plugin.onStart(ctx);
		}
	}
	public static final void pluginsStop(Context ctx) {
		if (!isReady()) {
			return;
		}
		for (String key : sPlugins.keySet()) {
			JLog.d(TAG, "sendData key: " + key);
			Plugin plugin = sPlugins.get(key);
			plugin.onStop(ctx);
		}
	}
	public static final void destroyAll(Context ctx) {
		// Unlike the other broadcasts, this one also returns when the table is null.
		if (!isReady() || sPlugins == null) {
			return;
		}

		for (String key : sPlugins.keySet()) {
			Plugin plugin = sPlugins.get(key);
			plugin.onDestroy(ctx);
		}
	}


	/**
	 *  ---------------------
	 *  Common lifecycle event handlers for plugins
	 *  ---------------------
	 */

	public static final void newIntentAll(Intent intent) {
		if (!isReady()) {
			return;
		}
		for (String key : sPlugins.keySet()) {
			Plugin plugin = sPlugins.get(key);
			plugin.onNewIntent(intent);
		}

	}
	public static final void activityResultAll(int requestCode, int resultCode, Intent intent) {
		if (!isReady()) {
			return;
		}

		for (String key : sPlugins.keySet()) {
			Plugin plugin = sPlugins.get(key);
			plugin.onActivityResult(requestCode, resultCode, intent);
		}
	}
	public static final void configurationChangedAll(Configuration newConfig) {
		if (!isReady()) {
			return;
		}

		for (String key : sPlugins.keySet()) {
			Plugin plugin = sPlugins.get(key);
			plugin.onConfigurationChanged(newConfig);
		}
	}
	public static final void  restoreInstanceStateAll(Bundle extras) {
		if (!isReady()) {
			return;
		}

		for (String key : sPlugins.keySet()) {
			Plugin plugin = sPlugins.get(key);
			plugin.onRestoreInstanceState(extras);
		}
	}

	public static final void  saveInstanceStateAll(Bundle outState) {
		if (!isReady()) {
			return;
		}

		for (String key : sPlugins.keySet()) {
			Plugin plugin = sPlugins.get(key);
			plugin.onSaveInstanceState(outState);
		}
	}

	/**
	 * 获取数据
	 * @param ctx
	 * @param pluginName
	 * @return
	 */
	public static final HashMap<String, String> getData(Context ctx, String pluginName) {
		if (sPlugins == null || sPlugins.isEmpty()) {
			return null;
		}
		// Delegates to the named plugin's getData; the result is null for an unknown name or an
		// empty registry.
		Plugin p = sPlugins.get(pluginName);
		if (p != null) {
			return p.getData(ctx);
		}
		return null;
	}

}
