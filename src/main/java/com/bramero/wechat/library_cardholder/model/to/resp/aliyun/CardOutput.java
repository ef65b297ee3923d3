/*
 * Mirrors the outputs[].outputValue.dataValue path of the OCR reply, one object per level.
 * JsonParser builds these by hand and only binds DataValue through Gson.
 */
package com.bramero.wechat.library_cardholder.model.to.resp.aliyun;

public class CardOutput {

    private OutputValue outputValue;

    public OutputValue getOutputValue() {
        return outputValue;
    }

    public void setOutputValue(OutputValue outputValue) {
        this.outputValue = outputValue;
    }

    public static class OutputValue {

        private DataValue dataValue;

        public DataValue getDataValue() {
            return dataValue;
        }

        public void setDataValue(DataValue dataValue) {
            this.dataValue = dataValue;
        }
    }
}
