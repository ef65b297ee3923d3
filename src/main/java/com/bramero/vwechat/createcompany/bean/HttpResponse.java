/*
 * Each field carries a JSONField name, so fastjson maps the server's snake_case keys onto
 * camelCase properties; callers parse getResponseBody a second time into its own type.
 */
package com.bramero.vwechat.createcompany.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The JSON reply of the HTTP server: response_code ("0000" means success), response_desc and
 * response_body (itself a JSON string).
 */
public class HttpResponse {

    /**
     * The JSON key comes from the annotation, so renaming the Java field keeps the mapping.
     */
    @JSONField(name = "response_code")
    private String responseCode;

    @JSONField(name = "response_desc")
    private String responseDesc;

    @JSONField(name = "response_body")
    private String responseBody;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
