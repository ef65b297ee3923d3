/*
 * Holds mail account settings as strings: name, domain, the receive host, port, protocol and SSL
 * value, and the SMTP host, port and SSL value. It converts both ways with MailConfig, whose two
 * SSL settings are integers. The constructor stores them with String.valueOf, and toMailConfig
 * parses them back with Integer.parseInt.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

/**
 * 邮箱配置
 */
@NotProguard
public class EmailConfig
{
	private String mailDomain;
	private String mailName;
	private String receiveAdderss;
	private String receivePort;
	private String receiveProtocol;
	private String receiveSsl;
	private String smtpAddress;
	private String smtpPort;
	private String smtpSsl;
	
	public EmailConfig()
	{
		
	}
	
	/**
	 * 直接从邮件配置对象生成配置缓存对象
	 * @param configBean
	 */
	public EmailConfig(MailConfig configBean)
	{
		// Copies each MailConfig field into the matching string field; the SSL values become their
		// decimal text, so 1 becomes "1".
		setMailName(configBean.getMailname());
		setMailDomain(configBean.getMaildomain());
		setReceiveProtocol(configBean.getReceiveprotocol());
		setReceiveAdderss(configBean.getReceiveadderss());
		setReceivePort(configBean.getReceiveport());
		setReceiveSsl(String.valueOf(configBean.getReceivessl()));
		setSmtpAddress(configBean.getSmtpaddress());
		setSmtpPort(configBean.getSmtpport());
		setSmtpSsl(String.valueOf(configBean.getSmtpssl()));
	}
	public String getMailDomain()
	{
		return mailDomain;
	}
	public String getMailName()
	{
		return mailName;
	}
	public String getReceiveAdderss()
	{
		return receiveAdderss;
	}
	public String getReceivePort()
	{
		return receivePort;
	}
	public String getReceiveProtocol()
	{
		return receiveProtocol;
	}
	public String getReceiveSsl()
	{
		return receiveSsl;
	}
	public String getSmtpAddress()
	{
		return smtpAddress;
	}
	public String getSmtpPort()
	{
		return smtpPort;
	}
	public String getSmtpSsl()
	{
		return smtpSsl;
	}
	public void setMailDomain(String mailDomain)
	{
		this.mailDomain = mailDomain;
	}
	public void setMailName(String mailName)
	{
		this.mailName = mailName;
	}
	public void setReceiveAdderss(String receiveAdderss)
	{
		this.receiveAdderss = receiveAdderss;
	}
	public void setReceivePort(String receivePort)
	{
		this.receivePort = receivePort;
	}
	public void setReceiveProtocol(String receiveProtocol)
	{
		this.receiveProtocol = receiveProtocol;
	}
	public void setReceiveSsl(String receiveSsl)
	{
		this.receiveSsl = receiveSsl;
	}
	public void setSmtpAddress(String smtpAddress)
	{
		this.smtpAddress = smtpAddress;
	}
	public void setSmtpPort(String smtpPort)
	{
		this.smtpPort = smtpPort;
	}
	public void setSmtpSsl(String smtpSsl)
	{
		this.smtpSsl = smtpSsl;
	}
	
	/**
	 * 将当前的邮箱配置信息，转换成邮箱基本配置对象
	 * @return
	 */
	public MailConfig toMailConfig()
	{
		// Both SSL strings must hold an integer, because a null or non-numeric value makes
		// Integer.parseInt throw NumberFormatException. So an EmailConfig made with the empty
		// constructor can be converted only after both SSL setters have been given numeric text.
		MailConfig config = new MailConfig();
		config.setMailname(getMailName());
		config.setMaildomain(getMailDomain());
		config.setReceiveprotocol(getReceiveProtocol());
		config.setReceiveadderss(getReceiveAdderss());
		config.setReceiveport(getReceivePort());
		config.setReceivessl(Integer.parseInt(getReceiveSsl()));
		config.setSmtpaddress(getSmtpAddress());
		config.setSmtpport(getSmtpPort());
		config.setSmtpssl(Integer.parseInt(getSmtpSsl()));
		return config;
	}
	
}
