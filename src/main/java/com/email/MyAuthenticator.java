/*
 * Supplies a fixed user name and password to JavaMail whenever a mail session asks for
 * authentication; the no-argument constructor leaves both null.
 */
package com.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件发送的身份验证类
 */
public class MyAuthenticator extends Authenticator {
	private String m_serName = null;

	private String m_password = null;

	public MyAuthenticator() {
		super();
	}

	public MyAuthenticator(String serName, String password) {
		super();
		this.m_serName = serName;
		this.m_password = password;
	}

	// 获取PasswordAuthentication实例来进行用户身份认证
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Each call builds a new credential object from the two stored fields.
		return new PasswordAuthentication(m_serName, m_password);
	}

}
