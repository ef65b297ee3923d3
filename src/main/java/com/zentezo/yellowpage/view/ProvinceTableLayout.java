package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TableLayout;

import com.zentezo.yellowpage.entity.ProvinceEntity;

import java.util.ArrayList;

/**
 * The municipalities (provinces that are cities) as a table of names like CityTableLayout;
 * tapping one hands its name and province id to the listener as the chosen city.
 */
public class ProvinceTableLayout extends TableLayout {
	private CityTableLayout.ICityName listener;
	private int textSize = 16;
	private int textColor = Color.BLACK;

	public ProvinceTableLayout(Context context) {
		super(context);
	}

	public void setCityNameListener(CityTableLayout.ICityName listener) {
		this.listener = listener;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setLineColor(int lineColor) {
		setBackgroundColor(lineColor);
	}

	public TableLayout createTable(ArrayList<ProvinceEntity> provinces, int columns) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (ProvinceEntity province : provinces) {
			names.add(province.getName());
			ids.add(province.getProvinceId());
		}
		CityTableLayout.fill(this, names, ids, columns, textSize, textColor, listener);
		return this;
	}
}
