/*
 * Sets a ListView's height to fit all its rows, so it can be shown fully expanded inside another
 * scrolling container.
 */
package com.bramero.vwechat.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
	/** 
	* 动态设置ListView的高度 
	* 类似ScrollView中的ListView设置 
	* @param listView 
	*/
	public static void setListViewHeightBasedOnChildren(ListView listView) { 
		// 获取ListView对应的Adapter 
		try {
		    // Any exception thrown while measuring is swallowed, leaving the height unchanged.
		    ListAdapter listAdapter = listView.getAdapter();
		    if (null == listAdapter) {
		        return;
		    }
		    int totalHeight = 0;
		    for (int i = 0; i < listAdapter.getCount(); i++) {//listAdapter.getCount()返回数据项的数目
		        View listItem = listAdapter.getView(i, null, listView);
		        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
		        listItem.measure(0, 0); // 计算子项View 的宽高
		        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		    }
		    ViewGroup.LayoutParams params = listView.getLayoutParams();
		    // Rows plus one divider between each pair: three 100 px rows with 2 px dividers give
		    // 304.
		    params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);//listView.getDividerHeight()获取子项间分隔符占用的高度//listAdapter.getCount()子项个数
		    listView.setLayoutParams(params);
		}catch(Exception e){}
	}
}
