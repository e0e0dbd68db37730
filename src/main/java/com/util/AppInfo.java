/*
 * Holds one launchable app's package name, launcher class name, display name and icon. Fields
 * start as empty strings and a null icon. They can be set all at once through the four-argument
 * constructor or setInfo, or one at a time through the single-argument name-style methods, whose
 * no-argument forms return the values.
 */
package com.util;

import android.graphics.drawable.Drawable;

public class AppInfo {

	private String m_szPkgName = "";	// 包名
	private String m_szLauncherClassName = "";// 启动类名
	private String m_szAppName = "";	// APP名称
	private Drawable m_drawableIcon = null;// APP图标
	
	public AppInfo()
	{
		m_szPkgName = "";
		m_szLauncherClassName = "";
		m_szAppName  = "";
		m_drawableIcon = null;
	}
	public AppInfo(String szPkgName, String szLauncherClassName, String szAppName, Drawable drawableIcon)
	{
		m_szPkgName = szPkgName;
		m_szLauncherClassName = szLauncherClassName;
		m_szAppName  = szAppName;
		m_drawableIcon      = drawableIcon;
	}
	
	/**
	 * Overwrites all four fields together; null arguments are stored as given and replace the
	 * empty-string defaults.
	 */
	public void setInfo( String szPkgName, String szLauncherClassName, String szAppName, Drawable drawableIcon )
	{
		m_szPkgName = szPkgName;
		m_szLauncherClassName = szLauncherClassName;
		m_szAppName  = szAppName;
		m_drawableIcon  = drawableIcon;
	}
	
	public void pkgName(String szPkgName) {
		this.m_szPkgName = szPkgName;
	}

	public void launcherClassName(String szLauncherClassName) {
		this.m_szLauncherClassName = szLauncherClassName;
	}

	public void appName(String szAppName) {
		this.m_szAppName = szAppName;
	}

	public void icon(Drawable drawable) {
		this.m_drawableIcon = drawable;
	}

	public String pkgName() {
		return m_szPkgName;
	}

	public String launcherClassName() {
		return m_szLauncherClassName;
	}

	public String appName() {
		return m_szAppName;
	}

	public Drawable icon() {
		return m_drawableIcon;
	}

}
