package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
@NotProguard
public class WeixinService {

    /**
     * 所有的企业名称+联系人(联系人去除自己)
     * @return List<WeixinInfo>
     */
    public List<WeixinInfo> getWeixinAdressByEnterIdNoCurrentUser(String orgNum, Context context) {
        net.sqlcipher.Cursor cursor = null;

        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        try {
            StringBuilder selectPersonSql = new StringBuilder();
            List<WeixinInfo> personlist = new ArrayList<WeixinInfo>();

            selectPersonSql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell," +
                    "m.duty,m.sex,m.email,m.jobNum,m.avatar,m.corpId,m.activation").append(newCheckColoum(true, false));
            selectPersonSql.append(" from member_info m where m.orgNum=? ");
            selectPersonSql.append(" order by m.sort");
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(selectPersonSql.toString(), new String[]{orgNum});
            while (cursor.moveToNext()) {
                //WeixinInfo人员信息
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setTelNum(cursor.getString(1));

                weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                weixinInfo.setCorpId(cursor.getString(12));
                weixinInfo.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                //parentId设置为组ID
                weixinInfo.setParentId(orgNum);
                //设置为成员类型 ：0企业1人员
                weixinInfo.setType(1);
                //排除自己的信息
                if (weixinInfo.getId().equals(LoginUtil.getMemberID(context))){
                    continue;
                }
                getLastColoum(weixinInfo, cursor, 13, false);
                if (visible(weixinInfo)) {
                    personlist.add(weixinInfo);
                }
            }

            closeDB(cursor, null);

            String newCheckEnterpriseInfo = newCheckEnterpriseInfo(context);
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT id,orgNum,partName,corpId" + newCheckEnterpriseInfo + " FROM enterprise_info " +
                    " where orgNum=? order by sort", new String[]{orgNum});
            while (cursor.moveToNext()) {
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setParentId(cursor.getString(1));
                weixinInfo.setType(0);
                weixinInfo.setMemberName(cursor.getString(2));
                weixinInfo.setCorpId(cursor.getString(3));
                getLastEnterpriseInfo(weixinInfo, cursor, 3);
                personlist.add(weixinInfo);
            }

            //取出人员和企业后添加到总list中
            list.addAll(personlist);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return list;
    }

    /**
     * 按corpId查找
     */
    public List<WeixinInfo> getWeixinAdressByNumByCorpId(String telNum, String corpId, Context context) {
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        try {
            StringBuilder selectPersonSql = new StringBuilder();
            selectPersonSql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique").append(newCheckColoum(true, true));
            selectPersonSql.append(" from VIEW_MEMBER_ENTERPRISE m where m.telNum=? and corpId=?");
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(selectPersonSql.toString(), new String[]{telNum, corpId});
            while (cursor.moveToNext()) {
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                weixinInfo.setType(1);
                weixinInfo.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(12)));
                weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(13)));
                getLastColoum(weixinInfo, cursor, 13, true);
                list.add(weixinInfo);
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeUserLog("来电话信息获取异常："+e.getMessage());
            e.printStackTrace();
        }finally {
            closeDB(cursor, null);
        }
        return list;
    }

    /**
     * 按phonenum查找
     * toCorpPhoneClause 为直接拼接在查询条件后的SQL片段
     */
    public List<WeixinInfo> getWeixinAdressByNumByGuhua(String corpPhone, String toCorpPhoneClause ) {
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<>();
        try {
            StringBuilder selectPersonSql = new StringBuilder();
            selectPersonSql.append("SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,e.partName,m.avatar,m.orgNum,m.clique,reserveField1,reserveField2," +
                    "reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,m.corpId,m.activation,m.sex,m.sort")
                    .append(newCheckColoum(false, true));
            selectPersonSql.append(" from member_info m inner join enterprise_info e on e.id = m.orgNum where m.corpId=?" + toCorpPhoneClause);
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(selectPersonSql.toString(), new String[]{String.valueOf(corpPhone)});
            while (cursor.moveToNext()) {
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(3)));
                weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(5)));
                weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
                weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(8)));
                weixinInfo.setType(1);
                weixinInfo.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(10)));
                weixinInfo.setReserveField1(StringUtils.defaultIfEmpty(cursor.getString(11)));
                weixinInfo.setReserveField2(StringUtils.defaultIfEmpty(cursor.getString(12)));
                weixinInfo.setReserveField3(StringUtils.defaultIfEmpty(cursor.getString(13)));
                weixinInfo.setReserveField4(StringUtils.defaultIfEmpty(cursor.getString(14)));
                weixinInfo.setReserveField5(StringUtils.defaultIfEmpty(cursor.getString(15)));
                weixinInfo.setReserveField6(StringUtils.defaultIfEmpty(cursor.getString(16)));
                weixinInfo.setReserveField7(StringUtils.defaultIfEmpty(cursor.getString(17)));
                weixinInfo.setReserveField8(StringUtils.defaultIfEmpty(cursor.getString(18)));
                weixinInfo.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(19)));
                weixinInfo.setReserveField10(StringUtils.defaultIfEmpty(cursor.getString(20)));
                weixinInfo.setCorpId(cursor.getString(21));
                weixinInfo.setActivation(cursor.getString(22));
                weixinInfo.setSex(cursor.getString(23));
                weixinInfo.setSort(cursor.getInt(24));
                getLastColoum(weixinInfo, cursor, 24, true);
                list.add(weixinInfo);
                //保存用户的头像信息
                LoginUtil.putUserAvatar(weixinInfo.getId(), weixinInfo.getAvatar());
            }

        } catch (Exception e) {
            LogFileUtil.getInstance().writeUserLog("来电话信息获取异常："+e.getMessage());
            e.printStackTrace();
        }finally {
            closeDB(cursor, null);
        }
        return list;
    }

    /**
     * 查找全部人员信息
     */
    public List<WeixinInfo> getWeixinInfoAll() {
        List<WeixinInfo> addressList = new ArrayList<WeixinInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email," +
                    "m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId").append(newCheckColoum(true, false));
            sb.append(" from member_info m where 1 = 1 and m.orgNum <>0").append(" order by m.sort");
            //获取所有成员
            sb.append("");
            String sql = sb.toString();
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                WeixinInfo member = new WeixinInfo();
                member.setId(cursor.getString(0));
                member.setType(1);
                member.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                member.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                member.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                member.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                member.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                member.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                member.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                member.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                member.setParentId(cursor.getString(10));
                member.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
                member.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
                member.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                member.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
                getLastColoum(member, cursor, 14, false);
                addressList.add(member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return addressList;
    }

    /**
     * 查找全部人员信息
     */
    public List<WeixinInfo> getWeixinInfoAlllimite100() {
        List<WeixinInfo> addressList = new ArrayList<WeixinInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email," +
                    "m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId").append(newCheckColoum(true, false));
            sb.append(" from member_info m where 1 = 1 and m.orgNum <>0").append(" order by m.sort limit 1,81");

            sb.append("");
            String sql = sb.toString();
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                WeixinInfo member = new WeixinInfo();
                member.setId(cursor.getString(0));
                member.setType(1);
                member.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                member.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                member.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                member.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                member.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                member.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                member.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                member.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                member.setParentId(cursor.getString(10));
                member.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
                member.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
                member.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                member.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
                getLastColoum(member, cursor, 14, false);
                addressList.add(member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return addressList;
    }

    /**
     * 获得该部门的成员列表
     */
    public List<WeixinInfo> getWeixinInfoByOrgNum(String orgNum, Context context) {
        List<WeixinInfo> unDefformList = new ArrayList<WeixinInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            List<String> args = new ArrayList<String>();
            sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId").append(newCheckColoum(true, false));
            sb.append(" from member_info m where 1 = 1");
            // 从WeixinAddressActivity进入或无context时不加公司的筛选条件
            if(context==null || (context!=null && context instanceof WeixinAddressActivity)) {
            }else{
                sb.append(" and corpId = ?");
                args.add(String.valueOf(LoginUtil.getCorpID()));
            }
            sb.append(" and m.orgNum = ?")
                    .append(" order by m.sort limit 100 offset 0");
            args.add(String.valueOf(orgNum));
            String sql =  sb.toString();
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                WeixinInfo contact = new WeixinInfo();
                contact.setId(cursor.getString(0));
                contact.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                contact.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                contact.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                contact.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                contact.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                contact.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
                contact.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                contact.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                contact.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                contact.setParentId(cursor.getString(10));
                contact.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
                contact.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                contact.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
                contact.setType(1);
                getLastColoum(contact, cursor, 14, false);

                    if (visible(contact)) {
                         int ruleInfo = LoginUtil.getRuleInfo(contact.getCorpId(), contact.getRoleAuth(), contact.getVisitAuth(), contact);
                        if (ruleInfo == 0) {
                            unDefformList.add(contact);
                        } else if (ruleInfo == 1) {
                            if (contact.getMemberName().contains(null) || contact.getJobNum().contains(null)
                                    || contact.getShortNum().contains(null) || contact.getSpell().contains(null)
                                    || contact.getFirstSpell().contains(null)) {
                                unDefformList.add(contact);
                            }
                        }else if (ruleInfo == 2) {
                            if (contact.getMemberName().contains(null) || contact.getSpell().contains(null)
                                    || contact.getFirstSpell().contains(null)) {
                                unDefformList.add(contact);
                            }
                        } else {
                            //其他权限只显示自己的信息
                            if (contact.getId().equals(LoginUtil.getMemberID(context))) {
                                unDefformList.add(contact);
                            }
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return unDefformList;
    }
}
