/*
 * Contract for a screen that switches between a self frame and a ranking frame.
 */
package com.bramero.migushanpao.view;

public interface IStepView {

    void showSelfFrame();

    void showRankingFrame();
}
