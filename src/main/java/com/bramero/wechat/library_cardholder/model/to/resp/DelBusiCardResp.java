package com.bramero.wechat.library_cardholder.model.to.resp;

/**
 * Reply envelope of the card service: "0000" is success; response_body holds the body as JSON text.
 */
public class DelBusiCardResp {

    private String response_code;
    private String response_desc;
    private String response_body;

    public String getResponse_code() {
        return response_code;
    }

    public String getResponse_desc() {
        return response_desc;
    }

    public String getResponse_body() {
        return response_body;
    }
}
