package com.bramero.migushanpao.bean;

/**
 * A copy of the stored personal data, or the defaults when there is none; an unset target becomes
 * DEFAULT_TARGET. Height and weight stay 0 when unset, which StepUtil reads as unknown.
 */
public class DefaultPersonInfo extends StepPersonInfo {

    public DefaultPersonInfo(StepPersonInfo info) {
        if (info != null) {
            setPersionId(info.getPersionId());
            setTelNum(info.getTelNum());
            setHeight(info.getHeight());
            setWeight(info.getWeight());
            setSex(info.getSex());
            setTargetSteps(info.getTargetSteps());
        }
        if (getTargetSteps() <= 0) {
            setTargetSteps(DEFAULT_TARGET);
        }
    }
}
