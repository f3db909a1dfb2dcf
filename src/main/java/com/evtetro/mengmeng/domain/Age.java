/*
 * Years, months and days of a span as filled by DateUtil.getAge, with month counting from 0. Only
 * notBorn can change after construction; when set, the span runs from the later day back to the
 * earlier one.
 */
package com.evtetro.mengmeng.domain;

/**
 * 年龄：满x岁y个月z天(月从0开始)，出生前时为距出生的时间
 */
public class Age {

    private int year;
    private int month;
    private int day;
    /**
     * 还未出生
     */
    private boolean notBorn;

    public Age(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isNotBorn() {
        return notBorn;
    }

    public void setNotBorn(boolean notBorn) {
        this.notBorn = notBorn;
    }
}
