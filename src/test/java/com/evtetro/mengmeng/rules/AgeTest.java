/*
 * Checks DateUtil's conversions between a birth timestamp, an Age and a yyyymmdd day, the age text
 * built from a LinkStr, and how TimeFilterUtil groups the served days around the birth. The
 * round-trip test walks each day from 400 days before to 799 days after every birthday, so month
 * ends, leap days and the unborn side are all crossed.
 */
package com.evtetro.mengmeng.rules;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import com.evtetro.mengmeng.domain.Age;
import com.evtetro.mengmeng.domain.AgeFilter;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.TimeFilterUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;

/** The child's age at a day (timeline groups, age filter, moved photos) and its text in the header. */
public class AgeTest {

	/**
	 * Renders an Age as year/month/day with a leading minus before birth, so expected ages read
	 * like "-0/1/0".
	 */
	private static String str(Age a) {
		return (a.isNotBorn() ? "-" : "") + a.getYear() + "/" + a.getMonth() + "/" + a.getDay();
	}

	@Test
	public void ageAtADayLeadsBackToThatDayAcrossMonthEndsAndBirth() {
		// Births on Feb 29 2020, Jan 31 2021 and Mar 31 2021 (getTime takes a zero-based month):
		// days where counting whole months must land in a shorter month.
		for (int birth : new int[] { DateUtil.getTime(2020, 1, 29), DateUtil.getTime(2021, 0, 31), DateUtil.getTime(2021, 2, 31) }) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birth * 1000L);
			cal.add(Calendar.DAY_OF_MONTH, -400);
			for (int i = 0; i < 1200; i++, cal.add(Calendar.DAY_OF_MONTH, 1)) {
				int day = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
				Age byDay = DateUtil.getAgeByDay(birth, day);
				assertEquals(day + "", day, DateUtil.getDay(birth, byDay));
				int noon = (int) (cal.getTimeInMillis() / 1000) + 12 * 3600;
				// getCurAge works from a timestamp rather than a day, and it must agree with
				// getAgeByDay for a moment inside that day.
				assertEquals(day + "", str(byDay), str(DateUtil.getCurAge(birth, noon)));
			}
		}
		int jan31 = DateUtil.getTime(2021, 0, 31);
		// Jan 31 plus one month lands on Feb 28, so Feb 28 is exactly one month and Mar 1 is one
		// month and one day.
		assertEquals("0/1/0", str(DateUtil.getAgeByDay(jan31, 20210228)));
		assertEquals("0/1/1", str(DateUtil.getAgeByDay(jan31, 20210301)));
		assertEquals("1/0/0", str(DateUtil.getAgeByDay(DateUtil.getTime(2020, 1, 29), 20210228)));
		// Before birth the age counts back from the birthday: Dec 31 is one month before Jan 31,
		// and Jan 30 is one day before.
		assertEquals("-0/1/0", str(DateUtil.getAgeByDay(jan31, 20201231)));
		assertEquals("-0/0/1", str(DateUtil.getAgeByDay(jan31, 20210130)));
	}

	@Test
	public void headerShowsTheAgeOrTheTimeBeforeBirth() {
		DateUtil.LinkStr head = new DateUtil.LinkStr().setYear("岁").setPrefix_before("出生前").setPostfix_before("");
		int jan31 = DateUtil.getTime(2021, 0, 31);
		// Once a year is shown the days are dropped: Jan 31 2021 to Mar 1 2022 is 1/1/1 but reads
		// 1岁1个月.
		assertEquals("1岁1个月", DateUtil.parseDate(jan31, DateUtil.getTime(2022, 2, 1), head));
		assertEquals("1个月1天", DateUtil.parseDate(jan31, DateUtil.getTime(2021, 2, 1), head));
		assertEquals("出生前30天", DateUtil.parseDate(DateUtil.getTime(2021, 2, 31), DateUtil.getTime(2021, 2, 1), head));
	}

	@Test
	public void ageFilterPutsBirthBetweenTheBornAndUnbornGroups() {
		ChildVO child = new ChildVO();
		child.setBirth(DateUtil.getTime(2021, 0, 31));
		List<TimePhotoVO> days = new ArrayList<>();
		for (int day : new int[] { 20210715, 20210301, 20210205, 20210120, 20201215 }) { // newest first, as served
			TimePhotoVO vo = new TimePhotoVO();
			vo.setDay(day);
			days.add(vo);
		}
		TimeFilterUtil.initFilterList(days, child);
		List<String> groups = new ArrayList<>();
		for (int i = 0; i < TimeFilterUtil.yearGroup.size(); i++) {
			StringBuilder g = new StringBuilder(TimeFilterUtil.yearGroup.get(i).getDesc());
			for (AgeFilter month : TimeFilterUtil.monthByYearGroup.get(i)) {
				g.append(' ').append(month.getDesc());
			}
			groups.add(g.toString());
		}
		// Month labels count the month of life from one: Jul 15, Mar 1 and Feb 5 (ages 0/5/15,
		// 0/1/1, 0/0/5) give 6个月, 2个月 and 1个月, and before birth Jan 20 and Dec 15 give 出生前1个月 and
		// 出生前2个月.
		assertEquals(List.of("今天", "0~1岁 6个月 2个月 1个月", "出生", "出生前 出生前1个月 出生前2个月"), groups);
	}
}
