/*
 * Contract for a screen that reads and writes height, weight, target and sex, and can go back; it
 * also extends RequestView.
 */
package com.bramero.migushanpao.view;

import com.bramero.migushanpao.network.view.RequestView;

public interface IStepPersonInfoView extends RequestView {

    void setHeight(int height);

    int getHeight();

    public void setWeight(double weight);

    void setTarget(int target);

    void onBack();

    public double getWeight();

    public int getTarget();

    int getSex();

    void setSex(int sex);
}
