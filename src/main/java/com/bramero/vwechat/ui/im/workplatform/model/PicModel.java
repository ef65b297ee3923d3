/*
 * Pairs an image URL with a drawable id to show in its place. Equality and hashing use only the
 * URL.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;

@NotProguard
public class PicModel {
    private String imgUrl;	
    private int defaultPic = R.drawable.empty_photo;
    
    public PicModel(int defaultPic,String imgUrl){
    	this.defaultPic = defaultPic;
    	this.imgUrl = imgUrl;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The exact class check means a subclass instance never equals a PicModel. Because
		// defaultPic is ignored, two models with the same URL but different placeholders are
		// equal.
		if (o == null || PicModel.class != o.getClass())
			return false;
		PicModel picModel = (PicModel) o;
		return imgUrl != null ? imgUrl.equals(picModel.imgUrl) : picModel.imgUrl == null;
	}

	public int getDefaultPic() {
        return defaultPic;
    }

    public String getImgUrl() {
        return imgUrl;
    }

	@Override
	public int hashCode() {
		// Matches equals: a null URL hashes to 0, like every other null-URL model.
		return imgUrl != null ? imgUrl.hashCode() : 0;
	}

	public void setDefaultPic(int defaultPic) {
        this.defaultPic = defaultPic;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
