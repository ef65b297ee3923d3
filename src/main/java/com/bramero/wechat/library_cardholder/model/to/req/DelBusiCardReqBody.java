/*
 * Request body that names the business card to delete by busiCardId, with serviceNum alongside.
 * equals and hashCode use busiCardId alone, so two bodies with the same id but different
 * serviceNum are equal and collapse into one HashSet entry.
 */
package com.bramero.wechat.library_cardholder.model.to.req;

public class DelBusiCardReqBody{
    private String busiCardId;
    private String serviceNum;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check means a subclass instance is never equal to this class.
        if (DelBusiCardReqBody.class == obj.getClass()){
            DelBusiCardReqBody delBusiCardReqBody = (DelBusiCardReqBody) obj;
            return this.busiCardId.equals(delBusiCardReqBody.busiCardId);
        }

        return false;
    }

    public String getBusiCardId() {
        return busiCardId;
    }

    public String getServiceNum() {
        return serviceNum;
    }

    @Override
    public int hashCode() {
        return this.busiCardId.hashCode();
    }

    public void setBusiCardId(String busiCardId) {
        this.busiCardId = busiCardId;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }
}
