/*
 * The host Service receives its loaded plugin here, right after the plugin attaches to it.
 */
package cn.zendarel.shanpao.pedometerlib.core;

/**
 * 功能: 宿主Service, 插件Service加载后挂到它上面
 */
public interface ServiceAttachable {
    void attach(ServicePlugin service);
}
