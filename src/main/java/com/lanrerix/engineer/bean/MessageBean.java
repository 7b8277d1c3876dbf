/*
 * Holds one row of the message list in public fields; NewsTypeID decides whether ResourceID names
 * an order or an ask-price.
 */
package com.lanrerix.engineer.bean;

/**
 * 消息列表的一行。
 */
public class MessageBean {
	public String	NewsID;
	/** -1 公告；55、57 订单消息；其它为询价消息 */
	public int		NewsTypeID;
	public String	NewsType;
	public String	Content;
	public String	AddDate;
	public boolean	IsRead;
	/** 订单消息为 OrderID，询价消息为 AskPriceID */
	public String	ResourceID;
	public String	ChooseType;
	public String	UserOrEngineerID;
}
