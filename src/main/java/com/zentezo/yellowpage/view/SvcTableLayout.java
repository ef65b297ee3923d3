/*
 * createTable clears the table and lays the catalogs out row by row. It pads the last row with
 * blank white cells so every row has the full column count. Each cell is white with a 1px right
 * and bottom margin, and the table's own background shows through those gaps, which is how the
 * divider colour becomes the lines. Each named cell opens NumSvcPageActivity with the catalog's
 * name, id and a first-page marker as extras.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.main.NumSvcPageActivity;

import java.util.ArrayList;

/**
 * The home page's catalog table: catalog names, a given number to a row, with divider lines;
 * tapping one opens its numbers and services page.
 */
public class SvcTableLayout extends TableLayout {
	private int textSize = 15;
	private int textColor = Color.BLACK;

	public SvcTableLayout(Context context) {
		super(context);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setDividerColor(int color) {
		setBackgroundColor(color);
	}

	public TableLayout createTable(ArrayList<CatalogEntity> catalogs, int columns) {
		removeAllViews();
		setStretchAllColumns(true);
		TableRow row = null;
		// Ceiling division: 7 catalogs in 3 columns give (7 + 2) / 3 = 3 rows, so 9 cells with the
		// last two blank. columns must be above zero.
		int rows = (catalogs.size() + columns - 1) / columns;
		for (int i = 0; i < rows * columns; i++) {
			// A new row starts at each multiple of columns, so row is set before the first cell is
			// added to it.
			if (i % columns == 0) {
				row = new TableRow(getContext());
				addView(row);
			}
			TextView cell = new TextView(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 32, 0, 32);
			cell.setBackgroundColor(Color.WHITE);
			cell.setTextSize(textSize);
			cell.setTextColor(textColor);
			// Padding cells get no text and no click listener.
			if (i < catalogs.size()) {
				final CatalogEntity catalog = catalogs.get(i);
				cell.setText(catalog.getName());
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), NumSvcPageActivity.class);
						intent.putExtra("title", catalog.getName());
						// The marker string is passed as it stands for the opened page to read.
						intent.putExtra("lastPage", "firstpage");
						intent.putExtra("catalogId", catalog.getCatalogId());
						getContext().startActivity(intent);
					}
				});
			}
			TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
			// The 1px gap on the right and bottom lets the table's background show as divider
			// lines.
			params.setMargins(0, 0, 1, 1);
			row.addView(cell, params);
		}
		return this;
	}
}
