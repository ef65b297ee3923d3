package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.CityEntity;

import java.util.ArrayList;

/**
 * The cities of a province as a table of names, a given number to a row, with 1px lines between
 * the cells; tapping a name hands the city to the ICityName listener.
 */
public class CityTableLayout extends TableLayout {

	/** Told which city the user picked. */
	public interface ICityName {
		void onCityChosen(String cityName, int cityId);
	}

	private ICityName listener;
	private int textSize = 16;
	private int textColor = Color.BLACK;

	public CityTableLayout(Context context) {
		super(context);
	}

	public void setCityNameListener(ICityName listener) {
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

	public TableLayout createTable(ArrayList<CityEntity> cities, int columns) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (CityEntity city : cities) {
			names.add(city.getName());
			ids.add(city.getCityId());
		}
		fill(this, names, ids, columns, textSize, textColor, listener);
		return this;
	}

	/** Rows of `columns` cells; a short last row is padded with empty cells. */
	static void fill(TableLayout table, ArrayList<String> names, final ArrayList<Integer> ids,
			int columns, int textSize, int textColor, final ICityName listener) {
		table.removeAllViews();
		table.setStretchAllColumns(true);
		TableRow row = null;
		int rows = (names.size() + columns - 1) / columns;
		for (int i = 0; i < rows * columns; i++) {
			if (i % columns == 0) {
				row = new TableRow(table.getContext());
				table.addView(row);
			}
			TextView cell = new TextView(table.getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 24, 0, 24);
			cell.setBackgroundColor(Color.WHITE);
			cell.setTextSize(textSize);
			cell.setTextColor(textColor);
			TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
			params.setMargins(0, 0, 1, 1);
			if (i < names.size()) {
				final String name = names.get(i);
				final int id = ids.get(i);
				cell.setText(name);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) listener.onCityChosen(name, id);
					}
				});
			}
			row.addView(cell, params);
		}
	}
}
