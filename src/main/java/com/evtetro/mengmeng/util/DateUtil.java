/*
 * Date arithmetic on Unix seconds in the device's default time zone, with months counted from 0.
 * getAge is the core: it cuts both instants to midnight, counts whole calendar months in either
 * direction, then the days left over, and flags backward spans as notBorn. format renders an Age
 * with LinkStr units, parseAgeExactSecond gives relative text, and getCalByDay and getDay convert
 * yyyymmdd values.
 */
package com.evtetro.mengmeng.util;

import com.evtetro.mengmeng.domain.Age;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具，时间都是秒，月份从0开始(同Calendar)
 */
public class DateUtil {

	/**
	 * 年龄显示用的单位和前后缀
	 */
	public static class LinkStr {
		/**
		 * Only year and the two before-affixes have setters, so the month and day units are always
		 * these defaults.
		 */
		private String year = "年";
		private String month = "个月";
		private String day = "天";
		private String prefix_before = "";
		private String postfix_before = "前";

		public LinkStr setYear(String year) {
			this.year = year;
			return this;
		}

		public LinkStr setPrefix_before(String prefix_before) {
			this.prefix_before = prefix_before;
			return this;
		}

		public LinkStr setPostfix_before(String postfix_before) {
			this.postfix_before = postfix_before;
			return this;
		}
	}

	public static int getCurrTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static int getTime(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// clear() zeroes the time fields first, so the result is local midnight of that day.
		cal.set(year, month, day);
		return (int) (cal.getTimeInMillis() / 1000);
	}

	public static String getFormattedDate(int year, int month, int day) {
		// month + 1 turns the 0-based month into the displayed one.
		return year + "年" + (month + 1) + "月" + day + "日";
	}

	public static String getFormattedDate(int time, String pattern) {
		// time * 1000L widens to long before multiplying, so large second counts do not overflow
		// int.
		return new SimpleDateFormat(pattern).format(new Date(time * 1000L));
	}

	/**
	 * 距现在多久，如"3天前"
	 */
	public static String parseAgeExactSecond(int now, int time) {
		// A future time makes s negative and takes the first branch; 7200 seconds gives 2 in the
		// hours branch.
		int s = now - time;
		if (s < 60)
			return "刚刚";
		if (s < 3600)
			return s / 60 + "分钟前";
		if (s < 86400)
			return s / 3600 + "小时前";
		if (s < 30 * 86400)
			return s / 86400 + "天前";
		// From 30 days on, calendar months are used: whole years if at least one, otherwise
		// months.
		Age age = getAge(toCal(time), toCal(now));
		return (age.getYear() > 0 ? age.getYear() + "年" : age.getMonth() + "个月") + "前";
	}

	public static String parseDate(int from, int to) {
		return parseDate(from, to, new LinkStr());
	}

	/**
	 * from到to的时间，用年龄表示；to早于from时加上"之前"的前后缀
	 */
	public static String parseDate(int from, int to, LinkStr link) {
		return format(getAge(toCal(from), toCal(to)), link);
	}

	public static String parseDateByDay(int birth, int day, LinkStr link) {
		return format(getAgeByDay(birth, day), link);
	}

	public static Calendar getCalByDay(int birth, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// yyyymmdd is split by /10000, /100 % 100 and % 100, and the month is cut by 1 to become
		// 0-based.
		cal.set(day / 10000, day / 100 % 100 - 1, day % 100);
		return cal;
	}

	public static Age getAgeByDay(int birth, int day) {
		return getAge(toCal(birth), getCalByDay(birth, day));
	}

	public static Age getCurAge(int birth, int time) {
		return getAge(toCal(birth), toCal(time));
	}

	/**
	 * 出生后(前)age的那天，格式yyyymmdd
	 */
	public static int getDay(int birth, Age age) {
		Calendar cal = toCal(birth);
		int sign = age.isNotBorn() ? -1 : 1;
		// Whole months are added before days, because month ends clamp: adding the days first
		// could change which month end is hit.
		cal.add(Calendar.MONTH, sign * (age.getYear() * 12 + age.getMonth()));
		cal.add(Calendar.DAY_OF_MONTH, sign * age.getDay());
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar toCal(int time) {
		Calendar cal = Calendar.getInstance();
		// Widens to long before multiplying, as in getFormattedDate.
		cal.setTimeInMillis(time * 1000L);
		return cal;
	}

	private static Age getAge(Calendar from, Calendar to) {
		// Cutting both sides to midnight makes two instants on the same day give 0 days.
		Calendar a = dayOf(from);
		Calendar b = dayOf(to);
		boolean before = b.before(a);
		int sign = before ? -1 : 1;
		// sign makes months non-negative whichever side is later.
		int months = sign * ((b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH));
		Calendar c = (Calendar) a.clone();
		c.add(Calendar.MONTH, sign * months);
		// Undoes an overshoot: from the 31st to the 1st of the next month, one month lands after
		// b, so months drops to 0 and days becomes 1.
		if (before ? c.before(b) : c.after(b)) {
			months--;
			c = (Calendar) a.clone();
			c.add(Calendar.MONTH, sign * months);
		}
		// Rounding absorbs 23- and 25-hour days at daylight-saving changes, where a raw division
		// would give 0.96 or 1.04.
		int days = sign * (int) Math.round((b.getTimeInMillis() - c.getTimeInMillis()) / 86400000.0);
		Age age = new Age(months / 12, months % 12, days);
		age.setNotBorn(before);
		return age;
	}

	private static Calendar dayOf(Calendar cal) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return day;
	}

	/**
	 * Shows years and months, or months and days, or days alone: Age(1,0,5) gives only years, and
	 * Age(0,0,0) still prints 0 with the day unit.
	 */
	private static String format(Age age, LinkStr link) {
		StringBuilder sb = new StringBuilder();
		if (age.getYear() > 0) {
			sb.append(age.getYear()).append(link.year);
			if (age.getMonth() > 0)
				sb.append(age.getMonth()).append(link.month);
		} else if (age.getMonth() > 0) {
			sb.append(age.getMonth()).append(link.month);
			if (age.getDay() > 0)
				sb.append(age.getDay()).append(link.day);
		} else {
			sb.append(age.getDay()).append(link.day);
		}
		// The before-affixes go around the text only for backward spans.
		if (age.isNotBorn())
			return link.prefix_before + sb + link.postfix_before;
		return sb.toString();
	}
}
