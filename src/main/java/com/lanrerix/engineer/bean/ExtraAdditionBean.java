/*
 * Plain holder of an option's id and displayed name.
 */
package com.lanrerix.engineer.bean;

/**
 * 差旅费的选项（交通、住宿）。
 */
public class ExtraAdditionBean {
	public String	id;
	public String	name;
}
