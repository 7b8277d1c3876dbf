/*
 * Maps an order state ID to the confirm dialog's question; state 21 and unknown IDs get an empty
 * string.
 */
package com.lanrerix.engineer.config;

/**
 * 订单状态：18 待出发、19 待实施、20 待完工、21 已完工、22 其他（申请补偿/取消服务）。
 */
public class OrderStateID {

	/** 确认对话框的提示语 */
	public static String id2Tip(int orderStateID) {
		switch (orderStateID) {
		case 18:
			return "是否确定需要出发";
		case 19:
			return "是否确定需要实施";
		case 20:
			return "是否已完工";
		case 22:
			return "是否确定取消服务";
		default:
			return "";
		}
	}
}
