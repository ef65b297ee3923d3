/*
 * Builds probe tasks (TCP ping, ICMP ping and MTR) from plain arguments and hands them to a
 * CustomerScene. Each execute method packs its arguments into an argument object and wraps it with
 * constructParams into a task description. That description goes into a TaskEntity, and the
 * matching plugin is created with the scene and passed on through executeExtension. Every execute
 * method catches and logs any Throwable, so callers never see a failure.
 */
package com.networkbench.agent.impl.plugin.plugininterface;

import android.text.TextUtils;

import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogImpl;
import com.networkbench.agent.impl.plugin.PluginTask;
import com.networkbench.agent.impl.plugin.icmp.IcmpPingPlugin;
import com.networkbench.agent.impl.plugin.mtr.MtrPlugin;
import com.networkbench.agent.impl.plugin.scene.CustomerScene;
import com.networkbench.agent.impl.plugin.tcpping.TcpPingPlugin;
import com.networkbench.agent.impl.task.entity.TaskEntity;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;

public class NetworkPlugin {

  private static final String TCPPING_NAME = "tcpPing";
  private static final String ICMPPING_NAME = "";
  private static final String MTR_NAME = "";
  private static final AgentLog log = new AgentLogImpl(NetworkPlugin.class.getSimpleName());


  /**
   * Sends host, port, repeat and enableDNSCache=true as the argument; pingId becomes the task's
   * index, which ExecuteConditions sets to the target's position in its list.
   */
  public static void executeTcpPing(String host, int port, int repeat, String taskId, String taskGroup, CustomerScene customerScene, int pingId) {
    try {

      JsonObject params = new JsonObject();
      params.add("host", new JsonPrimitive(host));
      params.add("port", new JsonPrimitive(port));
      params.add("repeat", new JsonPrimitive(repeat));
      params.add("enableDNSCache", new JsonPrimitive(true));

      JsonObject jsonObject = NetworkPlugin.constructParams(taskGroup, taskId, TCPPING_NAME, params);

      TaskEntity hostEntity = new TaskEntity();
      hostEntity.setParams(jsonObject);

      PluginTask tcpPlugin = new TcpPingPlugin(customerScene, hostEntity);
      tcpPlugin.setIndex(pingId);

      executeExtension(customerScene, tcpPlugin);

    } catch (Throwable throwable) {
      log.error("executeTcpPing error", throwable);
    }
  }

  /**
   * Unlike executeTcpPing, no index is set on the task.
   */
  public static void executeIcmpPing(String host, int count, int payload, String taskId, String taskGroup, CustomerScene customerScene) {
    try {

      JsonObject params = new JsonObject();
      params.add("host", new JsonPrimitive(host));
      params.add("count", new JsonPrimitive(count));
      params.add("payload", new JsonPrimitive(payload));

      JsonObject jsonObject = NetworkPlugin.constructParams(taskGroup, taskId, ICMPPING_NAME, params);

      TaskEntity hostEntity = new TaskEntity();
      hostEntity.setParams(jsonObject);

      PluginTask icmpPlugin = new IcmpPingPlugin(customerScene, hostEntity);
      executeExtension(customerScene, icmpPlugin);

    } catch (Throwable throwable) {
      log.error("executeIcmpPing error", throwable);
    }
  }

  public static void executeMTR(String host, int repeat, String taskId, String taskGroup, final CustomerScene customerScene) {
    try {

      JsonObject params = new JsonObject();
      params.add("host", new JsonPrimitive(host));
      params.add("count", new JsonPrimitive(repeat));

      JsonObject jsonObject = NetworkPlugin.constructParams(taskGroup, taskId, MTR_NAME, params);

      TaskEntity hostEntity = new TaskEntity();
      hostEntity.setParams(jsonObject);

      PluginTask mtrPlugin = new MtrPlugin(customerScene, hostEntity);
      executeExtension(customerScene, mtrPlugin);

    } catch (Throwable throwable) {
      log.error("executeMTR error", throwable);
    }
  }

  private static void executeExtension(CustomerScene customerScene, PluginTask pluginTask) {

    // Every plugin type reaches the scene the same way, through updateBySdk with false.
    customerScene.updateBySdk(pluginTask, false);

  }


  /**
   * Produces {taskGroup, taskId, action, argument}. An empty or null group becomes "0", and a null
   * id or action becomes an empty string, so (null, null, "tcpPing", args) yields taskGroup "0",
   * taskId "", action "tcpPing". The argument object is added as is, not copied.
   */
  protected static JsonObject constructParams(String taskGroupParam, String taskIdParam, String actionParam, JsonObject jsonObject) {
    JsonObject result = new JsonObject();

    String taskGroup = (TextUtils.isEmpty(taskGroupParam) ? "0" : taskGroupParam);
    String taskId = (taskIdParam == null ? "" : taskIdParam);
    String action = (actionParam == null ? "" : actionParam);

    result.add("taskGroup", new JsonPrimitive(taskGroup));
    result.add("taskId", new JsonPrimitive(taskId));
    result.add("action", new JsonPrimitive(action));
    result.add("argument", jsonObject);

    return result;
  }

}
