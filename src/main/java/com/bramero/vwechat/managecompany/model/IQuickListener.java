package com.bramero.vwechat.managecompany.model;

/**
 * 快捷索引监听
 * 
 */
public interface IQuickListener {
	
	/**
	 * 条目被选中
	 * 
	 * @param item 被选中的条目
	 */
	void onSelected(String item);
	
	/**
	 * 取消选中事件
	 */
	void onCancel();

}
