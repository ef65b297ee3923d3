/*
 * Supplies mail server settings and address history, stored in a per-login SharedPreferences file
 * kept apart from MailConfigModel's. getMailConfig picks a config for an address in this order:
 * the user's saved config when both ports are set; a built-in six-entry string array resource for
 * listed domains; and, if that resource config lacks a port, a generic imap./smtp. guess on SSL
 * ports 993 and 465. A domain with no resource gives null. The class also keeps a JSON list of
 * address suffixes, merged with a default list from resources, and a set of previously entered
 * addresses. The single instance is reached through getInstance.
 */
package com.bramero.vwechat.mail.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MailDefaultConfigModel {
	private static final MailDefaultConfigModel INSTANCE = new MailDefaultConfigModel();
	
	public static MailDefaultConfigModel getInstance() {
		return INSTANCE;
	}
	
	private SharedPreferences getPreferences() {
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(MailDefaultConfigModel.class.getName() + LoginUtil.getLN()), Context.MODE_PRIVATE);
    }
	
	/**
	 * Any domain not listed returns 0, which loadConfigFromResource treats as having no built-in
	 * config; matching is exact and case-sensitive.
	 */
	private int getDomainArrayRes(String domain) {
        int domainArrayRes = 0;

        /* 判断支持的邮箱服务商 */
        switch (domain) {
            case "qq.com" :
                domainArrayRes = R.array.mail_qq;
                break;
            case "sina.com" :
                domainArrayRes = R.array.mail_sina;
                break;
            case "163.com" :
                domainArrayRes = R.array.mail_163;
                break;
            case "126.com":
                domainArrayRes = R.array.mail_126;
                break;
            case "139.com":
                domainArrayRes = R.array.mail_139;
                break;
            case "corp.example":
                domainArrayRes = R.array.mail_roya;
                break;
        }

        return domainArrayRes;
    }
	
	/**
	 * The key is the mail name or, when that is empty, the domain part of maildomain; with
	 * neither, nothing is stored. The whole config is saved as JSON under that key.
	 */
	public void cacheConfig(MailConfig mc) {
		if (mc != null) {
			String key = mc.getMailname();
			if (StringUtils.isEmpty(key)) {
				key = extractDomain(mc.getMaildomain());
			}
			if (StringUtils.isNotEmpty(key)) {
				getPreferences().edit().putString(key, JSON.toJSONString(mc)).apply();
			}
		}
	}
	
	/**
	 * 获取邮箱后缀列表
	 */
	public List<String> getHostList() {
		List<String> list = null;
		// On first use an empty list is saved. saveHostList fills that same list with the resource
		// defaults in place, so the list returned already holds them.
		String json = getPreferences().getString("host_list_key", null);
		if (json == null) {
			list = new ArrayList<>();
			saveHostList(list);
		} else {
			list = JSON.parseArray(json, String.class);
		}
		return list;
	}
	
	public MailConfig getMailConfig(String mailName) {
		if (StringUtils.isEmpty(mailName)) {
			return null;
		}
		// A saved user config takes priority: with both ports non-empty it is returned as is and
		// logged as case 1, whatever the address's domain.
		MailConfig result = MailConfigModel.loadMailConfig();
		String use;
		if (StringUtils.isNotEmpty(result.getReceiveport()) && StringUtils.isNotEmpty(result.getSmtpport())) {
			use = "1";
			LogFileUtil.getInstance().writeMailLog("[config]" + use + ":" + result.toString());
			return result;
		}
		String domain = extractDomain(mailName);
		if (!StringUtils.isEmpty(result.getReceiveport()) && !StringUtils.isEmpty(result.getSmtpport())) {
			use = "2";
		} else {
			use = "3";
			result = loadConfigFromResource(getDomainArrayRes(domain));
			if (result != null) {
				result.setMaildomain(domain);
				// Cached under the domain, since a config read from resources has no mail name.
				cacheConfig(result);
			}
		}
		/* 本地配置缺少端口时使用默认的imap/smtp配置 */
		if (result != null && (StringUtils.isEmpty(result.getReceiveport()) || StringUtils.isEmpty(result.getSmtpport()))) {
			// Case 0 replaces the partial config entirely with imap.<domain>:993 and
			// smtp.<domain>:465, both with SSL on.
			use = "0";
			result = new MailConfig();
			result.setReceiveadderss("imap." + domain);
			result.setReceiveport("993");
			result.setReceivessl(1);
			result.setSmtpaddress("smtp." + domain);
			result.setSmtpport("465");
			result.setSmtpssl(1);
		}
		if (result != null) {
			LogFileUtil.getInstance().writeMailLog("[config]" + use + ":" + result.toString());
		}
		return result;
	}

	public String extractDomain(String mailName) {
		if (mailName != null && mailName.contains("@")) {
			mailName = mailName.split("@", -1)[1];
		}
		return mailName;
	}
	
	void addHost(final String newMail) {
		if (StringUtils.isEmpty(newMail)) {
			return ;
		}
		List<String> hostList = getHostList();
		String mailSuffix = String.format("@%s", extractDomain(newMail));
		if (hostList != null && hostList.contains(mailSuffix)) {
			return;
		}
		if (hostList == null) {
			hostList = new ArrayList<>();
		}
		hostList.add(mailSuffix);
		saveHostList(hostList);
	}
	
	/**
	 * 缓存邮箱后缀列表，并补充默认的邮箱后缀
	 * @param hostList 邮箱后缀列表
	 */
	public void saveHostList(Collection<String> hostList) {
		if (hostList == null) {
			hostList = new ArrayList<>();
		}
		// Default suffixes from resources are added when absent, so they are always part of the
		// saved list. The collection passed in is itself modified.
		String hosts[] = VWeChatApplication.getApplication().getResources().getStringArray(R.array.mail_host_list);
		for (String s : hosts) {
			if (!hostList.contains(s)) {
				hostList.add(s);
			}
		}
		getPreferences().edit().putString("host_list_key", JSON.toJSONString(hostList)).apply();
		
	}
	
	/**
	 * 读取本地配置
	 * @param domainArrayRes 配置数组资源
	 */
	private MailConfig loadConfigFromResource(int domainArrayRes) {
		// Expects exactly six entries, in this order: receive host, port, SSL flag, SMTP host,
		// port, SSL flag. Any other length, or a resource id of 0, gives null.
		if (domainArrayRes > 0) {
            String[] configArr = VWeChatApplication.getApplication().getResources().getStringArray(domainArrayRes);
            if (configArr.length == 6) {
                MailConfig mailConfig = new MailConfig();
                mailConfig.setReceiveadderss(configArr[0]);
                mailConfig.setReceiveport(configArr[1]);
                try {
	                // A non-numeric SSL flag is logged and left at the MailConfig default instead
	                // of failing the whole config.
	                mailConfig.setReceivessl(Integer.valueOf(configArr[2]));
                } catch (NumberFormatException e) {
	                LogFileUtil.getInstance().onException(e);
                }
                mailConfig.setSmtpaddress(configArr[3]);
                mailConfig.setSmtpport(configArr[4]);
                 try {
	                mailConfig.setSmtpssl(Integer.valueOf(configArr[5]));
                } catch (NumberFormatException e) {
	                LogFileUtil.getInstance().onException(e);
                }
                 return mailConfig;
            }
        }
		return null;
	}
	
	/**
	 * 获取已经输入过的有效邮箱
	 */
	public List<String> getUsedEmails() {
		String json = getPreferences().getString("userd_email", null);
		try {
			// A parse failure yields an empty list.
			return JSON.parseArray(json, String.class);
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}
	
	/**
	 * 标记已经输入过的邮箱
	 * @param email 邮箱
	 */
	public void addMailHistory(String email) {
		SharedPreferences preferences = getPreferences();
		Set<String> set = preferences.getStringSet("mail_history", null);
		if (set == null) {
			set = new LinkedHashSet<>();
		} else {
			// 不能直接修改SharedPreferences返回的集合，否则修改不会被保存
			set = new LinkedHashSet<>(set);
		}
		// Set semantics drop an address that is already recorded.
		set.add(email);
		preferences.edit().putStringSet("mail_history", set).apply();
	}

	/**
	 * 获取已经输入过的有效邮箱
	 */
	public Set<String> getMailHistory() {
		// Returns null when no address has been recorded yet; by the note in addMailHistory, the
		// returned set must not be modified.
		return getPreferences().getStringSet("mail_history", null);
	}
	
}
