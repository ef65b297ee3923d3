/*
 * Holds one parameter an app needs, the value entered for it and whether that value is secret, and
 * orders parameters by their id.
 */
package com.bramero.vwechat.ui.im.serverno.model;
/**
 * A parameter an app needs before it opens (biSquare.do?act=getParams); secretFlag 1 hides the typed value.
 */
public class ParameterSet implements Comparable<ParameterSet> {
    private String paramId;
    private String paramName;
    private String value;
    private String secretFlag;

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSecretFlag() {
        return secretFlag;
    }

    public void setSecretFlag(String secretFlag) {
        this.secretFlag = secretFlag;
    }

    /** Parameters are listed by their id. */
    @Override
    public int compareTo(ParameterSet another) {
        // A null id on either side counts as empty text, so it sorts first. Ids compare as text,
        // so "10" comes before "2".
        String mine = paramId == null ? "" : paramId;
        return mine.compareTo(another.paramId == null ? "" : another.paramId);
    }
}
