package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.bramero.migushanpao.SPWeixinInfo;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.DailyContactsActivity;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.utils.IThreadListener;
import com.bramero.vwechat.model.RoleAuthModel;
import com.bramero.vwechat.ui.address.db.IProgressUpdate;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.DeptItem;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

@NotProguard
public class WeixinService {

	Context ctx;

	public WeixinService(Context ctx) {
		this.ctx = ctx;
	}

	public String getWeixinMenberTelByID(String memberId) {
		WeixinInfo weixininfo = null;
		Cursor cursor = null;
		StringBuilder sqlBuilder = new StringBuilder()
				.append("SELECT m.id,m.telNum,m.memberName")
				.append(" from VIEW_MEMBER_ENTERPRISE m where m.id=?");
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance()
					.rawQuery(sqlBuilder.toString(), new String[] { memberId });
			if (cursor.moveToFirst()) {
				weixininfo = new WeixinInfo();
				weixininfo.setId(cursor.getString(0));
				weixininfo.setTelNum(cursor.getString(1));
				weixininfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				weixininfo.setType(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}

		if (weixininfo != null)
			return weixininfo.getTelNum();
		else
			return "";
	}

	public String getmemberIDByPhone(String phoneNum) {
		Cursor c = null;
		try {
			String strComparyInfo = newCheckEnterpriseInfo(null);
			String str = "SELECT m.id"
					+ strComparyInfo
			+ " FROM member_info where m.telNum=? order by sort";
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(str, new String[] { phoneNum });
			if (c.moveToFirst()) {
				return (c.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(c, null);
		}
		return null;
	}

	/** 5003：增量或全量写入成员信息 */
	public synchronized void inOrUpMemberInfoByValueDel(IProgressUpdate p, List<String> strArr, String corpId)throws Exception {
		StringBuffer str = new StringBuffer("INSERT OR REPLACE INTO member_info(");
		str.append("id,orgNum,partName,telNum,memberName,");
		str.append("shortNum,spell,firstSpell,activation,duty,");
		str.append("sex,email,jobNum,avatar,clique,sort,");
		str.append("reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,");
		str.append("roleAuth,visitAuth,corpId,actTime,T9ALL,T9FIRST");
		str.append(")VALUES");
		execInset(str.toString(), strArr, corpId, "member_info", p);
		Log.e("5003","5003："+"success)"+str.toString());
		VWeChatApplication.getInstance().avatarMap.clear();
    }

	/** 5002：增量或全量写入部门信息 */
	public void inOrUpOrgInfoDel(IProgressUpdate p,List<String> strArr,String corpId)
			throws Exception {
		StringBuffer str = new StringBuffer("INSERT OR REPLACE INTO enterprise_info(");
		str.append("id,orgNum,partName,partFullName,");
		str.append("actTime,corpId,sort,personNum");
		str.append(")VALUES");
		execInset(str.toString(), strArr, corpId, "enterprise_info", p);
		Log.e("5002", "5002：" + "success)" + str.toString());
	}

	public ArrayList<DeptItem> queryCorpByTemp(String keyword,String corpId){
		String selection = "";
		String[] selectionArgs;
		if(Nulls.isEmpty(corpId)){
			selection = new StringBuilder()
								.append("SELECT id,orgNum,partName,corpId")
								.append(" FROM enterprise_info")
								.append(" WHERE partName like ?")
								.append(" order by sort")
								.toString();
			selectionArgs = new String[] { "%" + keyword + "%" };
		}else{
			WeixinInfo info = getDeptById(corpId,false);
			String orgid = info.getCorpId();
			if (Nulls.isEmpty(orgid)) {
				orgid = corpId;
			}
			selection = new StringBuilder()
								.append("SELECT id,orgNum,partName,corpId")
								.append(" FROM enterprise_info")
								.append(" WHERE corpId = ?")
								.append(" and partName like ?")
								.append(" order by sort")
								.toString();
			selectionArgs = new String[] { orgid, "%" + keyword + "%" };
		}
		ArrayList<DeptItem> deptItems = new ArrayList<DeptItem>();
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(selection, selectionArgs);
			while(cursor.moveToNext()){
				WeixinInfo weixininfo = new WeixinInfo();
				weixininfo.setId(cursor.getString(0));
				weixininfo.setParentId(cursor.getString(1));
				weixininfo.setType(0);
				weixininfo.setMemberName(cursor.getString(2));
				weixininfo.setCorpId(cursor.getString(3));

				DeptItem deptItem = new DeptItem(weixininfo);
				deptItem.highlight = keyword;
				deptItems.add(deptItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return deptItems;
	}


	/** 将成员的激活标记置为 1 */
	public void updateReceive4ById(List<String> strArr){
		synchronized(this){
			SQLiteDatabase diskDB = null;
			try {
				diskDB = VWeChatApplication.getInstance().getSqliteInstance();
				diskDB.beginTransaction();
				if(null!=strArr){
					for(int i=0;i<strArr.size();i++){
						String updateStr = "update member_info set activation= '"+"1"+"' where id = ?";
						diskDB.execSQL(updateStr, new Object[] { strArr.get(i) });
					}
				}
				diskDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (diskDB != null) {
					diskDB.endTransaction();
					closeDB(null, diskDB);
				}
			}
		}
    }

    public synchronized Boolean updateWeixinPicByID(String id, String url, Context context) {
        Cursor updateCake = null;
        Boolean isUpdate = false;
        try {
            if ("null".equals(url) || url == null) { url = ""; }
            SQLiteDatabase mDB = VWeChatApplication.getInstance().getSqliteInstance();
            String upidSQL = new StringBuilder()
                    .append("SELECT m.avatar")
                    .append(" from member_info m where m.id= ?")
                    .toString();
            updateCake = mDB.rawQuery(upidSQL, new String[]{id});
            while (updateCake.moveToNext()) {
                String photo = updateCake.getString(0);
                if (!url.equals(photo)) {
                    isUpdate = true;
                }
            }
            if (isUpdate) {
                String upasql = "update member_info set avatar=? where id=?";
                mDB.execSQL(upasql, new Object[]{url, id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(updateCake, null);
        }
        LoginUtil.putUserAvatar(id,url);
        return isUpdate;
    }


	public boolean visible(WeixinInfo weixin){
		if(LoginUtil.getLN().equals(weixin.getTelNum())){
			return  true;
		}
		int role = RoleAuthModel.getInstance().getRoleAuth(weixin.getCorpId());
		if(LoginUtil.checkSuperRoot() && weixin.getVisitAuth() != 2){
			return true;
		}

		if(role == 0){
			return weixin.getRoleAuth() != 3;
		}else if(role == 3){
			return !(weixin.getRoleAuth() == 3
					&& weixin.getVisitAuth() == 2
					&& !LoginUtil.getLN().equals(weixin.getTelNum())
			);
		}
		return !(weixin.getRoleAuth() == 3
				&& weixin.getVisitAuth() == 2);
	}

	private void getLastColoum(SPWeixinInfo weixininfo,Cursor cursor,int start,boolean isChanged){
		weixininfo.setRoleAuth(cursor.getInt(++start));
		weixininfo.setVisitAuth(cursor.getInt(++start));
		if(!isChanged){
			return;
		}
		String partFullName = StringUtils.defaultIfEmpty(cursor.getString(++start));
		weixininfo.setPartFullName(partFullName);
	}

	/** 批量写入：按需先删除该企业的旧数据，每 500 条执行一次插入 */
	private void execInset(String str, List<String> strArr, String corpId, String tableName, IProgressUpdate p){
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		StringBuffer allval = null;
		try {
			db.beginTransaction();
			if (StringUtils.isNotEmpty(corpId) && !"0".equals(corpId)) {
				db.execSQL("delete from " + tableName + " where corpId = ?", new Object[] { corpId });
			}
			for(int i = 0 ;i<strArr.size();i++){
				if(allval != null && i % 500 == 0){
					db.execSQL(allval.toString());
					allval = null;
				}
				if(allval==null){
					allval = new StringBuffer(str);
				}else{
					allval.append(",");
				}
				allval.append("(");
				allval.append(strArr.get(i));
				if (tableName.equals("member_info")) {
					// 根据全拼和首字母生成 T9 字段
					String spell = strArr.get(i).split(",")[6].replace("'", "");
					String firstSpell = strArr.get(i).split(",")[7].replace("'", "");
					if (StringUtils.isNotEmpty(spell) && StringUtils.isNotEmpty(firstSpell)) {
						allval.append(",'" + CommonReq.getInstance(ctx).getT9String(spell.toCharArray()) + "'");
						allval.append(",'" + CommonReq.getInstance(ctx).getT9String(firstSpell.toCharArray()) + "'");
					}
				}
				allval.append(")");
				if(i > 0 &&i % 5000 == 0){
					p.onProgressForward();
				}
			}
			if(allval != null){
				db.execSQL(allval.toString());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			p.onFailed(512);
		}finally {
			if (db != null) {
				db.endTransaction();
				closeDB(null, db);
			}
			p.onProgressForward();
		}
	}

	/**
	 * 根据名字或号码模糊查询
	 */
	public List<DailyContactBean> getWeixinInfoBySearch(String matchString, IThreadListener listener) {
		List<DailyContactBean> weixinList = new ArrayList();
		Cursor cursor = null;
		try {
			SQLiteDatabase mDB = VWeChatApplication.getInstance().getSqliteInstance();
			StringBuffer strBuf = new StringBuffer();
			List<String> args = new ArrayList<String>();
			strBuf.append("SELECT id,telNum,memberName,partName,email from member_info m where email != '' and email is not null ");
			if (matchString != null && !"".equals(matchString)) {
				String[] split = matchString.trim().split(" ");
				for (String data : split) {
					String pattern = "%" + data + "%";
					if (DailyContactsActivity.isNumeric(data))
						strBuf.append(" and"
								+ " ( telNum like ?"
								+ " or reserveField10 like ?"
								+ " or email like ?"
								+ " or shortNum like ?)");
					else
						strBuf.append(" and"
								+ " ( memberName like ?"
								+ " or reserveField1 like ?"
								+ " or email like ?"
								+ " or reserveField2 like ?)");
					for (int i = 0; i < 4; i++) {
						args.add(pattern);
					}
				}

			}
			strBuf.append(" order by m.id limit 100 offset 0");
			String str = strBuf.toString();
			cursor = mDB.rawQuery(str, args.toArray(new String[args.size()]));
			if (listener.isCancelled()) return null;
			while (cursor.moveToNext()) {
				if (listener.isCancelled()) return null;
				DailyContactBean daily = new DailyContactBean();
				daily.setContactName(cursor.getString(2));
				daily.setDepartment(cursor.getString(3));
				daily.setEmailAddr(cursor.getString(4));
				daily.setSortKey(DailyContactsActivity.toPinyinKey(daily.getContactName()));
				weixinList.add(daily);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return weixinList;
	}
}
