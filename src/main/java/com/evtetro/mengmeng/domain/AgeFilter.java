/*
 * Holds a display text, an Age and a numeric display type; Month, Born and Today give the codes 0,
 * 1 and 2 that type takes.
 */
package com.evtetro.mengmeng.domain;

public class AgeFilter {

    /**
     * 显示月份
     */
    public static int Month = 0;
    /**
     * 显示第x次
     */
    public static int Born = 1;
    /**
     * 显示今是他出生x天后
     */
    public static int Today = 2;

    /**
     * 要显示的文字
     */
    private String desc;
    private Age age;
    /**
     * 显示类型,0、表示显示月份,1、表示显示第x次,2、表示显示今是他出生x天后
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only desc and age are set here, so type stays 0, the Month code, until setType is called.
     */
    public AgeFilter(String desc, Age age) {
        this.desc = desc;
        this.age = age;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Age getAge() {
        return age;
    }

    public void setAge(Age age) {
        this.age = age;
    }
}
