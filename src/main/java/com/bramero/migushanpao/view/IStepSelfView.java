/*
 * Contract for a personal step screen that takes carol, targe, mileage, step, a date string and
 * week data, and shows or hides previous and after controls.
 */
package com.bramero.migushanpao.view;

import com.bramero.migushanpao.bean.StepDayInfo;

import java.util.List;

public interface IStepSelfView {

    void setCarol(double carol);

    void setTarge(int targe);

    void setMileage(double mileage);

    void setStep(int step);

    void hidePrevious();

    void showPrevious();

    void setDate(String date);

    void hideAfter();

    void showAfter();

    void setWeekData(List<StepDayInfo> dayInfos);
}
