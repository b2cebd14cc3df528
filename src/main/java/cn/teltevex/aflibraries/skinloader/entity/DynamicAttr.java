/*
 * Pairs an attribute name with the resource id it referenced at inflation. That id is the
 * unskinned original, which SkinManager maps to a skin variant on each apply.
 */
package cn.teltevex.aflibraries.skinloader.entity;

/**
 * 一个支持换肤的属性：属性名（如background、textColor、src）及其引用的资源id
 */
public class DynamicAttr {

    private String attrName;

    private int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }

    public String getAttrName() {
        return attrName;
    }

    public int getRefResId() {
        return refResId;
    }
}
