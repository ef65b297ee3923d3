/*
 * Keeps the card holder's business cards as one JSON string in a private SharedPreferences file
 * and serves lookups from it. Every read goes through getCacheCardList, which takes the text from
 * pickCacheData and parses it with Gson into QryBusiCardRespBody. It then copies each item into a
 * CardModel and assigns an index letter from its spelling. queryCardInfo, searchCardList and
 * deleteCacheData all reparse the whole cache on each call, and no parsed list is kept between
 * calls. deleteCacheData writes the reduced list back through saveCacheData under an "items" key.
 */
package com.bramero.wechat.library_cardholder.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardItem;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardRespBody;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理名片夹缓存数据
 */
@NBSInstrumented
public class CardCacheDataMgr {
	private static CardCacheDataMgr instance = new CardCacheDataMgr();

	private CardCacheDataMgr() {
	}

	public static CardCacheDataMgr getInstance() {
		return instance;
	}

	private static final String KEY_CARD = "key_card";
	private static final String KEY_CARD_DATA = "key_card_data";

	/**
	 * 获取缓存的数据
	 * @param context
	 * @return
	 */
	public List<CardModel> getCacheCardList(Context context) {
		// Returns null when nothing is cached or the text is not valid JSON for
		// QryBusiCardRespBody. Otherwise it returns one CardModel per stored item, in stored
		// order.
		Gson gson = new GsonBuilder().create();
		String json = pickCacheData(context);
		QryBusiCardRespBody qryBusiCardRespBody = null;
		try {
			qryBusiCardRespBody = gson.fromJson(json, QryBusiCardRespBody.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (qryBusiCardRespBody == null) {
			return null;
		}
		// json is non-null here because Gson returns null for null input, so the space-stripped
		// copy serves only as an emptiness check.
		String finalResult = json.replace(" ", "");
		List<QryBusiCardItem> qryBusiCardList = qryBusiCardRespBody.getItems();
		List<CardModel> sorCardList = new ArrayList<CardModel>();
		CardModel sortModel = null;
		QryBusiCardItem item = null;
		if (finalResult == null || finalResult.length() == 0) {
			return null;
		}

		for (int i = 0; i < qryBusiCardList.size(); ++i) {
			item = qryBusiCardList.get(i);
			sortModel = new CardModel();
			sortModel.setBusiCardId(item.getBusiCardId());
			sortModel.setName(item.getName());
			sortModel.setCompany(item.getCompany());
			sortModel.setDepartment(item.getDepartment());
			sortModel.setTitle(item.getTitle());
			sortModel.setTelNum1(item.getTelNum1());
			sortModel.setTelType1(item.getTelType1());
			sortModel.setTelNum2(item.getTelNum2());
			sortModel.setTelType2(item.getTelType2());
			sortModel.setTelNum3(item.getTelNum3());
			sortModel.setTelType3(item.getTelType3());
			sortModel.setTelNum4(item.getTelNum4());
			sortModel.setTelType4(item.getTelType4());
			sortModel.setTelNum5(item.getTelNum5());
			sortModel.setTelType5(item.getTelType5());
			sortModel.setAddr(item.getAddr());
			sortModel.setPostCode(item.getPostCode());
			sortModel.setEmail1(item.getEmail1());
			sortModel.setEmail2(item.getEmail2());
			sortModel.setSpell(item.getSpell());
			sortModel.setSpellFirst(item.getSpellFirst());
			sortModel.setChangeDate(item.getChangeDate());

			String pinyin = item.getSpell();
			// The first character of the spelling, upper-cased, picks the index letter: "zhang"
			// gives "Z", while "3m" or a Chinese character gives "#". The spelling must be
			// non-empty.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetter(sortString.toUpperCase());
			} else {
				sortModel.setSortLetter("#");
			}

			sorCardList.add(sortModel);
		}
		return sorCardList;
	}

	/**
	 * 保存缓存的数据
	 * @param context
	 * @param cacheData
	 * @return
	 */
	public boolean saveCacheData(Context context, String cacheData) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_CARD, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();  
		// Every space is removed before storing, including spaces inside names or addresses: "Main
		// St" is saved as "MainSt". commit writes synchronously, and false is returned whatever
		// the outcome.
		String finalResult = cacheData.replace(" ", "");
		editor.putString(KEY_CARD_DATA, finalResult);
		editor.commit();
		return false;
	}

	/**
	 * 查询某一张名片信息
	 * @param context
	 * @param phoneNum
	 * @return
	 */
	public CardModel queryCardInfo(Context context, String phoneNum) {
		// A null or empty number, or an empty or unreadable cache, gives null. Otherwise the first
		// card in stored order with a matching number is returned.
		if (phoneNum == null || phoneNum != null && phoneNum.length() == 0) {
			return null;
		}
		List<CardModel> cardList = getCacheCardList(context);
		if (cardList == null || cardList != null && cardList.size() == 0) {
			return null;
		}
		CardModel cardInfo = null;
		for (CardModel card : cardList) {
			// Each number is compared in turn; a null number simply does not match.
			if (phoneNum.equals(card.getTelNum1())
					|| phoneNum.equals(card.getTelNum2())
					|| phoneNum.equals(card.getTelNum3())
					|| phoneNum.equals(card.getTelNum4())
					|| phoneNum.equals(card.getTelNum5())) {
				cardInfo = card;
				break;
			}
		}
		return cardInfo;
	}

	/**
	 * 查询名片
	 * @param context
	 * @param query
	 * @return
	 */
	public List<CardModel> searchCardList(Context context, String query) {
		// Spaces are stripped from the query, so "13 8" searches for "138", and an all-space query
		// returns null.
		if (query == null) {
			return null;
		}
		String finalQuery = query.replace(" ", "");
		if (finalQuery.length() == 0) {
			return null;
		}
		List<CardModel> cardList = getCacheCardList(context);
		List<CardModel> result = new ArrayList<>();
		// null means the cache could not be read, while an empty list means nothing matched.
		if (cardList == null) {
			return null;
		}
		for (CardModel card : cardList) {
			String companyName = card.getName();//姓名
			String companyPinyin = card.getSpell();//姓名拼音
			String companyPinyinSimple = card.getSpellFirst();//姓名拼音的简写
			String tel1 = card.getTelNum1();
			String tel2 = card.getTelNum2();
			String tel3 = card.getTelNum3();
			String tel4 = card.getTelNum4();
			String tel5 = card.getTelNum5();
			boolean isSpellOk = false; 
			boolean isNumOk = false;
			
			// Matching is a case-sensitive substring search: a card is kept when the query occurs
			// in its name, spelling or initials, or in any of its five numbers.
			if ((companyName != null && companyName.contains(finalQuery))
				|| (companyPinyin != null && companyPinyin.contains(finalQuery))
				|| (companyPinyinSimple != null && companyPinyinSimple.contains(finalQuery))) {
				isSpellOk = true;
			}
			if ((tel1 != null && tel1.contains(finalQuery))
				|| (tel2 != null && tel2.contains(finalQuery))
				|| (tel3 != null && tel3.contains(finalQuery))
				|| (tel4 != null && tel4.contains(finalQuery))
				|| (tel5 != null && tel5.contains(finalQuery))) {
				isNumOk = true;
			}
			if (isSpellOk || isNumOk) {
				result.add(card);
			}
		}
		return result;
	}

	/**
	 * 删除一条数据
	 * @param context
	 * @param phoneNum
	 * @return
	 */
	public boolean deleteCacheData(Context context, String phoneNum) {
		List<CardModel> cardList = getCacheCardList(context);
		if (cardList == null) {
			return false;
		}
		// indexOf finds the card through CardModel's equals, and only the first match is removed.
		// The list is then written back under an "items" key even when nothing was removed, and
		// false is returned in every case.
		CardModel card = new CardModel(phoneNum);
		int index = cardList.indexOf(card);
		if (index != -1) {
			cardList.remove(index);
		}
		Gson gson = new Gson();
		com.google.gson.JsonObject body = new com.google.gson.JsonObject();
		body.add("items", gson.toJsonTree(cardList));
		String json = gson.toJson(body);
		saveCacheData(context, json);
		return false;
	}

	/**
	 * 获取存储在SharedPreferences里的数据
	 * @param context
	 * @return
	 */
	public String pickCacheData(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_CARD, Context.MODE_PRIVATE);
		// Returns null when no card data has been saved yet.
		String cacheData = sharedPreferences.getString(KEY_CARD_DATA, null);
		return cacheData;
	}

}
