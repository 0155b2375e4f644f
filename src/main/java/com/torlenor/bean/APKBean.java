/*
 * UpdateManager compares versionCode with the installed package's versionCode.
 */
package com.torlenor.bean;

/**
 * 版本检查返回的安装包信息，字段由 Gson 按名字填充。
 */
public class APKBean {

	public String apkName;

	public String apkUrl;

	public int versionCode;

	public String versionName;
}
