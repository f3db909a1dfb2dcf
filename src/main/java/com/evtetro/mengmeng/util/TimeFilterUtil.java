package com.evtetro.mengmeng.util;

import com.evtetro.mengmeng.domain.Age;
import com.evtetro.mengmeng.domain.AgeFilter;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 二级年龄筛选器的工具
 */
public class TimeFilterUtil {

	/**
	 * These two lists are always the same length. Index i of monthByYearGroup holds the month
	 * entries for yearGroup entry i.
	 */
	public static List<AgeFilter> yearGroup;
	
	public static List<List<AgeFilter>> monthByYearGroup;
	
	/**
	 * 初始化二级列表
	 */
	public static void initFilterList(List<TimePhotoVO> list, ChildVO currChild) {
		// On empty input the static lists keep their previous contents.
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Age> groupAge = new ArrayList<Age>();
		Age old = null;
		int birth = currChild.getBirth();
		boolean isPreBirth = false;
		// The input is assumed to be in time order. This loop keeps only the first item of each
		// run that has the same year, month and born state.
		for (TimePhotoVO item : list) {
			Age age = DateUtil.getAgeByDay(birth, item.getDay());
			if (old == null) {
				old = age;
				isPreBirth = age.isNotBorn();
			} else if(old.getYear() != age.getYear() 
					|| old.getMonth() != age.getMonth()
					|| age.isNotBorn() != isPreBirth) {
				old = age;
			} else {
				continue;
			}
			groupAge.add(age);
		}
		
		yearGroup = new ArrayList<AgeFilter>();
		monthByYearGroup = new ArrayList<List<AgeFilter>>();
		old = null;
		isPreBirth = false; 
		List<AgeFilter> month = null; 
		for (Age age : groupAge) {
			if (old == null) {
				old = age;
				isPreBirth = age.isNotBorn();
			} else if(old.getYear() != age.getYear()
					|| age.isNotBorn() != isPreBirth) {
				// A change in born state also starts a new year entry even when the year number
				// stays the same.
				if (age.isNotBorn() != isPreBirth) {
					isPreBirth = age.isNotBorn();
				}
				// 有新的岁开始
			} else if (old.getYear() == age.getYear() && old.getMonth() != age.getMonth()
					&& old.isNotBorn() == age.isNotBorn()) {
				// 有新的月开始
				AgeFilter item = new AgeFilter(getMonthDesc(age), age);
				// A month with no year opened before it cannot happen once old is set, because the
				// first age always opens a year entry.
				if (month != null) {
					month.add(item);
				}
				old = age;
				continue;
			} else {
				continue;
			}
			AgeFilter item = new AgeFilter(getYearDesc(age), age);
			yearGroup.add(item);
			
			item = new AgeFilter(getMonthDesc(age), age);
			month = new ArrayList<AgeFilter>();
			month.add(item);
			monthByYearGroup.add(month);
			old = age;
		}
		
		// "今天" is always at index 0. Its month list is an immutable empty list.
		AgeFilter filter = new AgeFilter("今天", null);
		filter.setType(AgeFilter.Today);
		yearGroup.add(0, filter);
		
		month = Collections.emptyList();
		monthByYearGroup.add(0, month);
		
		// 添加出生项(必须要求出生项次序正确)
        boolean needAdd = true;
        boolean init = true;
		// This scans past "今天". If the first real entry is before birth, no "出生" item is added.
		// Otherwise "出生" is inserted in front of the first entry that is before birth, and
		// appended at the end if there is none.
		for (int i = 0; i < yearGroup.size(); i++) {
			Age age = yearGroup.get(i).getAge();
			if (age == null) {
				continue;
			}
			if (init) {
				init = false;
				if(age.isNotBorn()) {
					needAdd = false;
					break;
				}
			} else if(age.isNotBorn()) {
				AgeFilter filter2 = new AgeFilter("出生", null);
				filter2.setType(AgeFilter.Born);
				yearGroup.add(i, filter2);
				month = Collections.emptyList();
				monthByYearGroup.add(i, month);
				needAdd = false;
				break;
			}
		}			

		if (needAdd) {
			AgeFilter filter2 = new AgeFilter("出生", null);
			filter2.setType(AgeFilter.Born);
			yearGroup.add(filter2);
			month = Collections.emptyList();
			monthByYearGroup.add(month);
		}
	}
	
	
	private static String getYearDesc(Age age) {
		int year = age.getYear();
		if (year < 0 || age.isNotBorn()) {
			// A year of 0 gives just "出生前" with no year part.
			return "出生前" + (year == 0 ? "" : year + "年");
		}
		return year + "~" + (year + 1) + "岁";
	}
	
	private static String getMonthDesc(Age age) {
		int year = age.getYear();
		int month = age.getMonth();
		if (year < 0 || age.isNotBorn()) {
			return "出生前" + (year == 0 ? "" : year + "年") + (month + 1) + "个月";
		}
		if(year == 0) {
			return (month + 1) + "个月";
		} else{
			return year + "岁" + (month + 1) + "个月";
		}
	}
}
