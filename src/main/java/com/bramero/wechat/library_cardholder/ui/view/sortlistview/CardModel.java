package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardItem;

/**
 * A card in the sorted list, with its index letter. Two cards are equal when their ids are.
 */
public class CardModel extends QryBusiCardItem {

    private String sortLetter;

    public CardModel() {
    }

    public CardModel(String busiCardId) {
        setBusiCardId(busiCardId);
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CardModel)) {
            return false;
        }
        String id = getBusiCardId();
        return id != null && id.equals(((CardModel) obj).getBusiCardId());
    }

    @Override
    public int hashCode() {
        return getBusiCardId() == null ? 0 : getBusiCardId().hashCode();
    }
}
