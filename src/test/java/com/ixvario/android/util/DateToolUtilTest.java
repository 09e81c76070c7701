package com.ixvario.android.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Moving a date by workdays (Saturday and Sunday skipped): the natural days it takes, and the date. */
public class DateToolUtilTest {

	@Test
	public void fromASaturdayWorkdaysEndOnFridayAndStartOnMonday() {
		// 2024-06-08 is a Saturday: two workdays back is Thursday, one ahead is Monday.
		assertEquals(-2, DateToolUtil.getWeekDayNum("20240608", -2));
		assertEquals(2, DateToolUtil.getWeekDayNum("20240608", 1));
	}

	@Test
	public void backFromAWeekdayEachWeekendIsSkipped() {
		// 2024-06-03 is a Monday: one workday back is the Friday before, six back the Friday a week earlier.
		assertEquals(-3, DateToolUtil.getWeekDayNum("20240603", -1));
		assertEquals(-10, DateToolUtil.getWeekDayNum("20240603", -6));
	}

	@Test
	public void backFromASundayTheFirstWorkdayIsFriday() {
		assertEquals(-2, DateToolUtil.getWeekDayNum("20240609", -1));
	}

	@Test
	public void noShiftGivesTheReferenceDate() {
		assertEquals("20240603", DateToolUtil.getDateBAAnyByWeekDayNum("20240603", 0));
	}

	@Test
	public void aShiftFromTodayHasTodaysEightDigitFormat() {
		assertTrue(DateToolUtil.getDateBANowByWeekDayNum(1).matches("\\d{8}"));
	}
}
