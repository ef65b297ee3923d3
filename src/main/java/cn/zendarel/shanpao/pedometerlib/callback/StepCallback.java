/*
 * Receives the new step value whenever the step count changes.
 */
package cn.zendarel.shanpao.pedometerlib.callback;

/**
 * 功能: 步数变化监听回调
 */
public interface StepCallback {
    void onStepChange(long step);
}
