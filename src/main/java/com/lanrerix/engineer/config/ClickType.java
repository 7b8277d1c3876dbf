package com.lanrerix.engineer.config;

/**
 * 列表行里被点击的位置。
 */
public enum ClickType {
	/** 整行（进入详情） */
	root,
	/** 主按钮（报价、出发、实施、完工） */
	common,
	/** 收藏 */
	star,
	/** 编辑时选中/取消选中一行（收藏列表） */
	pen,
	/** 申请补偿 */
	otherApply,
	/** 取消服务 */
	otherCancle
}
