package com.lanrerix.engineer.config;

/**
 * 页面之间共用的状态（静态字段，随时读写）。
 */
public class BaseEvent {
	/** 首页列表是否需要刷新 */
	public static boolean	canRefreshHomePager;
	/** 订单详情改变后订单列表是否需要刷新 */
	public static boolean	canRefreshOrderDetail;
	/** 报价列表是否需要刷新 */
	public static boolean	canRefreshPrice;
	/** 收藏是否改变 */
	public static boolean	hasChange;
	/** 底部导航的下标（0..3） */
	public static int		index;
	/** 订单子页的下标（0..5） */
	public static int		indexOrder;
	/** 报价子页的下标（0..1） */
	public static int		indexPrice;
	/** 未读消息数 */
	public static int		notReadCount;
	/** 需要从列表中删除的行，-1 表示没有 */
	public static int		position	= -1;
	/** 当前显示的 Fragment 的类名（getSimpleName） */
	public static String	moduleName;
}
