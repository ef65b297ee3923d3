package cn.zendarel.shanpao.pedometerlib.core;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import cn.zendarel.shanpao.pedometerlib.StepManager;

/**
 * 功能: 加载插件Service并把它和宿主Service互相挂接
 */
public class ServiceProxyImpl {
    /** The plugin's service class, looked up through the plugin's class loader. */
    public static final String PLUGIN_SERVICE_CLASS = "cn.zendarel.shanpao.pedometer.plugin.StepPluginService";

    private final Service proxyService;

    public ServiceProxyImpl(Service proxyService) {
        this.proxyService = proxyService;
    }

    /**
     * Loads the plugin class from the APK named by the intent's "plugin_path", creates it, and
     * attaches the plugin and the proxy to each other. A plugin that cannot be loaded leaves the
     * proxy without one, so its calls stay no-ops.
     */
    public void init(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra("plugin_path");
        try {
            ClassLoader loader = StepManager.getInstance().getDexClassLoader(proxyService.getPackageName(), path);
            ServicePlugin plugin = (ServicePlugin) loader.loadClass(PLUGIN_SERVICE_CLASS).newInstance();
            plugin.attach(proxyService);
            ((ServiceAttachable) proxyService).attach(plugin);
            plugin.onCreate();
        } catch (Exception e) {
            Log.e("stepsdk", "plugin not loaded: " + e);
        }
    }
}
