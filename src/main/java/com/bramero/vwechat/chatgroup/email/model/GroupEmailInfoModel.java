/*
 * Loads a group's members through GroupMemberModel and turns each into an EmailMemBean with name,
 * email, avatar, id and a pinyin sort key, then sorts them for an index-style list. Names
 * containing a Chinese character get uppercase pinyin and its first letter as initial; other names
 * get "#" as initial and "######" as pinyin. loadEmailMembers stores both the raw and the built
 * list in fields.
 */
package com.bramero.vwechat.chatgroup.email.model;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.util.ToPinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class GroupEmailInfoModel implements IGroupEmailInfoModel{
	private List<EmailMemBean> emailMembers = new ArrayList<EmailMemBean> ();
	private GroupMemberModel memberModel = new GroupMemberModel();
	private List<GroupMemberInfoBean> members = new ArrayList<GroupMemberInfoBean>();
	
	/**
	 * 判断是否包含中文
	 */
	 public static boolean containsChinese(String str) {
		// Matches any single character from U+4E00 to U+9FA5, the common CJK ideographs; one such
		// character is enough for true.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	public List<EmailMemBean> loadEmailMembers(String groupId) {
		// The member lookup is made on behalf of the logged-in user's id.
		members = memberModel.getGroupMembers(groupId, LoginUtil.getMemberID());
		try {
			emailMembers = buildEmailMembers(members);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return emailMembers;
	}

	private List<EmailMemBean> buildEmailMembers(List<GroupMemberInfoBean> members) throws BadHanyuPinyinOutputFormatCombination {
		List<EmailMemBean> emailMembers = new ArrayList<EmailMemBean>();
		for (int i = 0; i < members.size(); i++) {
			EmailMemBean emailMember = new EmailMemBean();
			// Kept when the name has no Chinese or the conversion throws; its "#" fails the [A-Z]
			// test below, giving initial "#".
			String pinyin = "######";
			boolean containsChinese = containsChinese(members.get(i).getMemberName());//判断名字是否包含中文
			if (containsChinese) {
				try {
					pinyin = ToPinYin.toUpperPinyin(members.get(i).getMemberName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// E.g. pinyin "ZHANGSAN" gives initial "Z"; a first character outside A-Z gives
				// "#".
				String first = pinyin.substring(0, 1).toUpperCase();
				if (first.matches("[A-Z]")) {
					emailMember.setShotPinyin(first.toUpperCase());
				} else
					emailMember.setShotPinyin("#");
			}else
				emailMember.setShotPinyin("#");
			if (containsChinese) {
				// Only the tie rule in PinyinComparator reads this, and "0" sorts before "1"
				// there.
				emailMember.setEngType("1");//设置1表明是中文
			}else 
				emailMember.setEngType("0");//设置0表明是英文
			emailMember.setPinyin(pinyin);
			emailMember.setMemberName(members.get(i).getMemberName());
			emailMember.setEmailAddress(members.get(i).getEmailAddress());
			emailMember.setAvatar(members.get(i).getAvatar());
			emailMember.setMemberId(members.get(i).getMemberId());
			emailMembers.add(emailMember);
		}
		Collections.sort(emailMembers, new PinyinComparator());
		return emailMembers;
	}
	
	/**
	 * Orders entries with initial "#" after all lettered ones, e.g. "Z" against "#" returns -1.
	 * Two "#" entries compare equal, and the stable sort then keeps their load order.
	 */
	public class PinyinComparator implements Comparator<EmailMemBean>{
		@Override
		public int compare(EmailMemBean o1, EmailMemBean o2) {
            if (o1.getShotPinyin().equals("#") && o2.getShotPinyin().equals("#")) {
                return 0;
            } else if (o2.getShotPinyin().equals("#")) {
                return  -1;
            } else if (o1.getShotPinyin().equals("#")) {
                return 1;
            } else {
            	if (o1.getShotPinyin().equals(o2.getShotPinyin())) {
            		// Lexicographic by character code, e.g. "ZHANG" sorts before "ZHOU".
            		return o1.getPinyin().compareTo(o2.getPinyin());//当字母相同时，按拼音进行排序
				}else {
					if (o1.getPinyin().equals(o2.getPinyin())) {
						return o1.getEngType().compareTo(o2.getEngType());//当拼音相同时，按中英文类型排序
					}else			
                    return o1.getShotPinyin().compareTo(o2.getShotPinyin());//当不相同时，按照字母的顺序进行排序
				}
            }
		}  
	}
}
