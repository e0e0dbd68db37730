/*
 * Sends one email on its own thread, from a fixed account to that same account, with the subject
 * and content given at construction, and then reports success to an optional listener. Set the
 * listener before calling start(), because run reads it once the send has finished.
 */
package com.email;

import com.lorvetix.tracker.AppContext;

/**
 * 发送邮件
 * 
 */
public class SendEmailToE2link extends Thread{
	// 邮件主题
	private String subject = "null";
	//邮件内容
	private String content = "null";
	//邮件结果监听
	private OnEmailResultListener resultListener;
	
	private final String EMAIL_NAME		= "mailer@mail.example";
	private final String EMAIL_PASSW		= "YOUR_EMAIL_PASSWORD";
	

	public SendEmailToE2link(String subject,String content) {
		this.subject = subject;
		this.content = content;
	}
	
	public void setResultListener(OnEmailResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void run() {
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();  
		mailInfo.setMailServerHost("smtp.exmail.qq.com");  
		mailInfo.setMailServerPort("25");
		// AppContext.smtpHost replaces the default host and port and must have the form
		// "host:port"; for example, "mail.host:465" gives host "mail.host" and port "465".
		if (AppContext.smtpHost != null) {
			mailInfo.setMailServerHost(AppContext.smtpHost.split(":")[0]);
			mailInfo.setMailServerPort(AppContext.smtpHost.split(":")[1]);
		}
		mailInfo.setValidate(true);  
		mailInfo.setUserName(EMAIL_NAME);  //用户名
		mailInfo.setPassword(EMAIL_PASSW);//您的邮箱密码  
		mailInfo.setFromAddress(EMAIL_NAME );  
		mailInfo.setToAddress(EMAIL_NAME);  
		mailInfo.setSubject(subject);  
		mailInfo.setContent(content);  
		
		boolean isOk = MultiMailsender.sendMailtoMultiReceiver(mailInfo);
		if (resultListener != null) {
			resultListener.onResult(isOk);
		}
	}
	
	public interface OnEmailResultListener {
		
		public void onResult(boolean isOk);
	}
}
