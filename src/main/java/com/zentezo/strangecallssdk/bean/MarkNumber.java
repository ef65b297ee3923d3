/*
 * One number's mark data, shared by the mark table, the cache table and server lookups. The type
 * field picks the table, and DataParser gives markType the same text as mark.
 */
package com.zentezo.strangecallssdk.bean;

/**
 * 号码标记：本地标记表、缓存表和服务器查询结果共用的数据.
 */
public class MarkNumber {
	/** 标记号码（如诈骗、快递），存入标记表 */
	public static final int TYPE_MARKED = 1;
	/** 其它查询结果（品牌、黄页号码），存入缓存表 */
	public static final int TYPE_OTHER = 0;

	/** 标记来自本机用户，尚待上传 */
	public static final String SOURCE_LOCAL = "0";
	/** 标记来自服务器 */
	public static final String SOURCE_NETWORK = "1";

	public String phoneNumber;
	/** 标记分类 */
	public String markType;
	public String markTime;
	/** 标记表的状态：SOURCE_LOCAL 或 SOURCE_NETWORK */
	public String source;
	public int type;
	/** 被标记次数 */
	public int count;
	public String logo;
	public String mark;
	public String brand;
	/** 来源信息 */
	public String poi;
}
