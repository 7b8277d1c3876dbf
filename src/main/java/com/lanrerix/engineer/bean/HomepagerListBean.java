/*
 * Data holder with public fields for list rows, plus static helpers that turn raw field values
 * into display labels; each helper returns text for any input, null included.
 */
package com.lanrerix.engineer.bean;

/**
 * 询价、报价、订单列表的一行；也是收藏（数据库）的实体，主键为 id。
 */
public class HomepagerListBean {
	/** 故障及维护 */
	public static final String	GOODS_ID_FAULT_AND_MAINTENANCE	= "1dc8b16a1f97465a9ece37e8b88216fb";

	/** 数据库主键 */
	public String				id;
	public String				AskPriceID;
	/** 厂商名 */
	public String				UserName;
	public String				Goodsname;
	public String				GoodsID;
	/** 服务项目（付费服务/免费服务），见 hasFee */
	public String				GoodsType;
	public String				ImplementCity;
	public String				HopeStartDate;
	/** 限制时间（天） */
	public String				TimeLimit;
	/** 当前最低报价 */
	public String				offerPrice;
	/** 我的出价 */
	public String				LastPrice;
	public String				AddDate;
	/** 来自哪个模块（Fragment 的类名） */
	public String				moduleName;
	public boolean				isCollected;
	/** 收藏列表是否在编辑状态 */
	public boolean				canEdit;
	/** 编辑时是否被选中 */
	public boolean				isEdited;
	/** 是否为报价失败 */
	public boolean				isFailed;

	// ---------------- 订单 ----------------
	public String				OrderID;
	public String				OrderNo;
	public int					OrderStateID;
	public String				OrderState;
	public String				money;
	public String				City;
	public String				Province;
	public String				Servicesname;
	/** 是否离开城市 */
	public boolean				IsLeave;
	/** 已同意退款 */
	public boolean				IsAgreeRefund;
	/** 创建这一行的时间（毫秒），用作 View 的 tag */
	public String				timeMillis;

	/** 服务项目：故障及维护为付费服务，其它为免费服务 */
	public static String hasFee(String goodsID) {
		// Compared ignoring case, so the id matches in any letter case; a null goodsID gives the
		// free-service label.
		if (GOODS_ID_FAULT_AND_MAINTENANCE.equalsIgnoreCase(goodsID)) {
			return "付费服务";
		}
		return "免费服务";
	}

	/** 限制时间：如 "3" → "3天"，null 或空串时为空串 */
	public static String getTimeLimitLabe(String timeLimit) {
		if (timeLimit == null || timeLimit.length() == 0) {
			return "";
		}
		// Only null and empty are special; other text, like "abc", becomes "abc天".
		return timeLimit + "天";
	}

	/** 报价：如 "500" → "¥500"，没有报价（null、空串、"null"）时为 "暂无报价" */
	public static String getOfferPricelable(String price) {
		// The text "null" in any case also counts as no offer, e.g. "NULL" gives 暂无报价.
		if (price == null || price.length() == 0 || "null".equalsIgnoreCase(price)) {
			return "暂无报价";
		}
		return "¥" + price;
	}

	/** 订单金额：如 "500" → "¥500"，null 或空串时为空串 */
	public static String getMoneyLable(String money) {
		if (money == null || money.length() == 0) {
			return "";
		}
		// E.g. "12.5" gives "¥12.5"; the value is not checked to be a number.
		return "¥" + money;
	}
}
