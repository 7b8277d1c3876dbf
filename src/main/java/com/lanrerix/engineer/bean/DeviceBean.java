/*
 * Plain holder with public text fields, count included, filled and read directly by callers.
 */
package com.lanrerix.engineer.bean;

/**
 * 询价中的设备（服务对象）。
 */
public class DeviceBean {
	public String	DeviceID;
	public String	AskPriceID;
	/** 设备厂商 */
	public String	DeviceFactory;
	/** 设备类型 */
	public String	Devicetype;
	/** 设备型号 */
	public String	DeviceNumber;
	/** 设备数量 */
	public String	DeviceCount;
	public String	PackageType;
}
