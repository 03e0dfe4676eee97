/*
 * Holds three public, non-final static settings: a base address string, a numeric id and a role
 * name.
 */
package com.ralberen.bp.po;

public class ProConstants {
	public static String WXAPP_URL_BASEPATH = "http://app.example:80";
	/**
	 * 企业编号
	 */
	public static int WXAPP_BUS_ID = 9;
	/**
	 * 企业角色名称
	 */
	public static String WXAPP_BUS_ROLENAME = "企业管理员";
}
