/*
 * One search filter option: its ID, its shown name, and whether it is chosen.
 */
package com.lanrerix.engineer.bean;

/**
 * 搜索页的筛选项（产品类别、行业、设备厂商、设备类型）。
 */
public class SearchBean {
	public String	ID;
	public String	name;
	public boolean	isChecked;
}
