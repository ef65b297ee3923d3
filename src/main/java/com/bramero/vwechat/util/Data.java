package com.bramero.vwechat.util;

import java.io.Serializable;

/**
 * Carries one serializable value (such as an ArrayList of image URLs) as an Intent extra.
 */
public class Data implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object object;

	public Data(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
