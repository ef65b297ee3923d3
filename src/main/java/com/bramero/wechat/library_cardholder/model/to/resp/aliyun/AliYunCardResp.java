package com.bramero.wechat.library_cardholder.model.to.resp.aliyun;

import java.util.List;

/**
 * Reply of the business-card OCR service: one output per recognised image.
 */
public class AliYunCardResp {

    private List<CardOutput> outputs;

    public List<CardOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(List<CardOutput> outputs) {
        this.outputs = outputs;
    }
}
