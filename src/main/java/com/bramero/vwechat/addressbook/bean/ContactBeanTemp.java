/*
 * Holds one phone contact together with search keys derived from its name. Setting the name fills
 * the full and initial pinyin spellings in lowercase, and each of those setters then fills its T9
 * string through the CommonReq converter. Search code reads the T9 strings and writes the matched
 * positions back into resultIndex.
 */
package com.bramero.vwechat.addressbook.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.util.ToPinYin;

@NotProguard
public class ContactBeanTemp {
    private String id;      //Contact Id
    private String name;    //Contact Name
    private String number;  //Contact Number
    private String icon;    //Contact Icon
    private String spell;   //Contact Full Spell (英文)
    private String firstSpell; //Contact First Spell (英文)
    private String spellT9;//输入法中Contact Full Spell
    private String spellT9First;//输入法中Contact First Spell
    //used in search result: the matched positions joined by "-", for example "4-5-6-7-8"
    private String resultIndex;

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;

        // The spelling is stored before conversion, so a null argument leaves firstSpell set to
        // null and throws from toCharArray before the T9 field changes.
        this.setSpellT9First(CommonReq.getInstance(null).getT9String(firstSpell.toCharArray()));
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

        // Both spellings are lowercased before their setters run, so the T9 strings are built from
        // lowercase text.
        this.setSpell(ToPinYin.toPinyin(name).toLowerCase());
        this.setFirstSpell(ToPinYin.toPinyinInitials(name).toLowerCase());
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getResultIndex() {
        return resultIndex;
    }

    public void setResultIndex(String resultIndex) {
        this.resultIndex = resultIndex;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;

        // Same pattern as setFirstSpell: spell is stored first, then its T9 form is derived from
        // it.
        this.setSpellT9(CommonReq.getInstance(null).getT9String(spell.toCharArray()));
    }

    public String getSpellT9() {
        return spellT9;
    }

    public void setSpellT9(String spellT9) {
        this.spellT9 = spellT9;
    }

    public String getSpellT9First() {
        return spellT9First;
    }

    public void setSpellT9First(String spellT9First) {
        this.spellT9First = spellT9First;
    }

    @Override
    public String toString() {
        // Fields are joined with no separator and a null field prints as "null". LocalContactOp
        // measures cache size by the byte length of this string, so changing it changes that
        // cache's accounting.
        return this.id + this.name + this.number + this.icon + this.spell + this.firstSpell + this.spellT9 + this.spellT9First;
    }
}
