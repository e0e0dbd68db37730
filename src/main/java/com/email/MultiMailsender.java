package com.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends an HTML mail over SMTP (javax.mail). Both calls block until the server has answered, so
 * they must run off the UI thread.
 */
public class MultiMailsender {

    /**
     * Sends the mail to the "to" address. Returns false when it could not be sent.
     */
    public static boolean sendMailtoMultiReceiver(MultiMailSenderInfo mailInfo) {
        return send(mailInfo, false);
    }

    /**
     * Sends the mail to the "to" address with a copy to each of the CC addresses.
     */
    public static boolean sendMailtoMultiCC(MultiMailSenderInfo mailInfo) {
        return send(mailInfo, true);
    }

    private static boolean send(MultiMailSenderInfo mailInfo, boolean bCc) {
        MyAuthenticator authenticator = null;
        if (mailInfo.validate)
            authenticator = new MyAuthenticator(mailInfo.userName, mailInfo.password);
        Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
        try {
            Message mailMessage = new MimeMessage(session);
            mailMessage.setFrom(new InternetAddress(mailInfo.fromAddress));
            mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.toAddress));
            if (bCc && mailInfo.ccs != null) {
                Address[] ccAdresses = new InternetAddress[mailInfo.ccs.length];
                for (int i = 0; i < mailInfo.ccs.length; i++)
                    ccAdresses[i] = new InternetAddress(mailInfo.ccs[i]);
                mailMessage.setRecipients(Message.RecipientType.CC, ccAdresses);
            }
            mailMessage.setSubject(mailInfo.subject);
            mailMessage.setSentDate(new Date());
            mailMessage.setContent(mailInfo.content, "text/html;charset=utf-8");
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Server, account and content of one mail.
     */
    public static class MultiMailSenderInfo {
        private String mailServerHost;
        private String mailServerPort = "25";
        private boolean validate = false;
        private String userName;
        private String password;
        private String fromAddress;
        private String toAddress;
        private String[] ccs;
        private String subject;
        private String content;

        Properties getProperties() {
            Properties p = new Properties();
            p.put("mail.smtp.host", mailServerHost);
            p.put("mail.smtp.port", mailServerPort);
            p.put("mail.smtp.auth", validate ? "true" : "false");
            return p;
        }

        public void setMailServerHost(String mailServerHost) {
            this.mailServerHost = mailServerHost;
        }

        public void setMailServerPort(String mailServerPort) {
            this.mailServerPort = mailServerPort;
        }

        public void setValidate(boolean validate) {
            this.validate = validate;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
        }

        public void setToAddress(String toAddress) {
            this.toAddress = toAddress;
        }

        public void setCcs(String[] ccs) {
            this.ccs = ccs;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
