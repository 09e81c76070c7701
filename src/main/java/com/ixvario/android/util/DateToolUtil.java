/*
 * Date helpers for yyyyMMdd, yyyy-MM-dd and timestamp forms, centred on shifting a date by a count
 * of working days. Day numbers are Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is
 * 6. getWeekDayNum converts working days into calendar days for a start date, and
 * getBeforeAfterDate applies that count; the two getDateBA methods chain these two, starting from
 * today or from a given date. Parse failures in the shifting helpers become RuntimeException,
 * while the week-number helpers swallow errors and return a default.
 */
package com.ixvario.android.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateToolUtil {
	
	public static final SimpleDateFormat shortsdf = new SimpleDateFormat(
	"yyyy-MM-dd");

	public static final SimpleDateFormat longsdf = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss");

	// 获取 星期几的数字
	public static int getWeekNO(String strDate_) {
		int iWeekDay = 0;
		try {
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(df.parse(strDate_));
			iWeekDay = cal.get(Calendar.DAY_OF_WEEK);
		} catch (Exception ex) {
		}
		// An unparseable string leaves iWeekDay at 0, so the result is -1 rather than an
		// exception.
		return iWeekDay - 1;
	}

	public static int getCurWeekNO() {
		int iWeekDay = 0;
		try {
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			iWeekDay = cal.get(Calendar.DAY_OF_WEEK);
		} catch (Exception ex) {
		}
		return iWeekDay - 1;
	}

	public static String getCurWeekStartDate() {
		String strCurWeekStartDate = null;
		try {
			int iWeekDay = getCurWeekNO();
			if (iWeekDay == 0) iWeekDay = 7; // 周日算作一周的第七天
			// Shift back to Monday: Wednesday gives 3, so the shift is -2 days, and Sunday, moved
			// to 7, gives -6. The time of day is kept from now.
			strCurWeekStartDate = getDateFormatFromNow(0
					+ (-iWeekDay + 1)); // 获取 星期一 的日期格式
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strCurWeekStartDate;

	}

	public static int getFormatWeekNoOfYear() {
		int iFormat = 0;
		try {
			Calendar cal = Calendar.getInstance();
			Date date = new Date();
			cal.setTime(date);
			int iWeekDay = cal.get(Calendar.WEEK_OF_YEAR);
			// getYear counts from 1900, so this is the calendar year.
			int iYear = date.getYear() + 1900;
			if (cal.get(Calendar.MONTH) == Calendar.DECEMBER && iWeekDay == 1) {
				iYear++; // 年末的几天已算入下一年的第一周
			} else if (cal.get(Calendar.MONTH) == Calendar.JANUARY && iWeekDay > 50) {
				iYear--; // 年初的几天仍算上一年的最后一周
			}
			// Year times 100 plus week, so week 7 of year Y gives Y*100+7, and the values sort in
			// week order across years.
			iFormat = iYear * 100 + iWeekDay;
		} catch (Exception ex) {
		}
		return iFormat;
	}

	public static int getWeekNoOfYear() {
		int iWeekDay = 0;
		try {
			Calendar cal = Calendar.getInstance();
			Date date = new Date();
			cal.setTime(date);
			iWeekDay = cal.get(Calendar.WEEK_OF_YEAR);
		} catch (Exception ex) {
		}
		return iWeekDay;
	}

	public static boolean isWeekDayToday() {
		boolean bRet = true;
		Calendar cal = Calendar.getInstance();
		// Saturday is 7, so 7-1 > 5 catches it, and Sunday is checked separately; the result is
		// true only Monday to Friday.
		if (cal.get(Calendar.DAY_OF_WEEK) - 1 > 5 || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			bRet = false;
		}
		return bRet;
	}

	public static String getDate() {
		String strF = "yyyyMMdd";
		Date date = new Date();
		SimpleDateFormat ft = new SimpleDateFormat(strF);
		String dateTime = ft.format(date);
		return dateTime;
	}

	public static String getDateBANowByWeekDayNum(int iWeekNum_) { // 以当前日期为参照
		String strNowDate = getDate();
		String strDate = strNowDate;
		// Zero means no shift, which skips the parse in getBeforeAfterDate.
		int iDayNum = getWeekDayNum(strNowDate, iWeekNum_);
		if (iDayNum != 0) {
			strDate = getBeforeAfterDate(strNowDate, iDayNum);
		}
		return strDate;
	}

	public static String getDateBAAnyByWeekDayNum(String strDate_, int iWeekNum_) { // 以指定日期为参照
		int iDayNum;
		String strDate = strDate_;
		iDayNum = getWeekDayNum(strDate_, iWeekNum_);
		if (iDayNum != 0) {
			strDate = getBeforeAfterDate(strDate_,
					iDayNum);
		}
		return strDate;
	}

	// 按工作日前移/后移 iWeekNum_ 天, 返回需要移动的自然天数 (跳过周六,日)
	public static int getWeekDayNum(String strDate_, int iWeekNum_) {
		int iDayNum, iWeekNO;
		iWeekNO = getWeekNO(strDate_);
		// Example: from Saturday, +1 gives 1+1+0 = 2 days, which lands on Monday, and -1 gives -1,
		// which lands on Friday. From Thursday (4) with +3, 5-4=1 is less than 3, so the shift is
		// 3+((3-1-1)/5+1)*2 = 5 days, which lands on Tuesday.
		if (iWeekNO > 5) { // 当前为周六(一周起始日期为周日)
			if (iWeekNum_ > 0) {
				iDayNum = iWeekNum_ + 1 + (iWeekNum_ - 1) / 5 * 2; // 周六到周一只经过 周日
			} else {
				iDayNum = iWeekNum_ - (Math.abs(iWeekNum_) - 1) / 5 * 2; // 周六到周五不经过 周六,日
			}

		} else if (iWeekNum_ == 0) {
			iDayNum = 0;
		} else if (iWeekNum_ > 0) {
			if ((5 - iWeekNO) >= Math.abs(iWeekNum_))
			{
				iDayNum = iWeekNum_;
			} else {
				iDayNum = iWeekNum_
						+ ((iWeekNum_ - (5 - iWeekNO) - 1) / 5 + 1) * 2; // 加上经过 周六,日 的 天数
			}

		} else {
			if (iWeekNO > Math.abs(iWeekNum_))
			{
				iDayNum = iWeekNum_;
			} else if (iWeekNO == 0) { // 当前为周日, 到周五只经过 周六
				// From Sunday, -1 gives -1-1-0 = -2 days, which lands on Friday.
				iDayNum = iWeekNum_ - 1 - (Math.abs(iWeekNum_) - 1) / 5 * 2;
			} else {
				// From Tuesday (2) with -3, 2 is not more than 3, so the shift is
				// -(3+((3-2)/5+1)*2) = -5, which lands on the Thursday before.
				iDayNum = -(Math.abs(iWeekNum_) + ((Math.abs(iWeekNum_)
						- iWeekNO) / 5 + 1)
						* 2); // 加上经过 周六,日 的 天数
			}
		}
		return iDayNum;
	}

	// 得到当前时间前后 datas 天的日期

	public static String getDateFormatFromNow(int datas) {

		SimpleDateFormat dformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		GregorianCalendar calendar = new GregorianCalendar();

		calendar.add(Calendar.DATE, datas);

		// java.sql.Date keeps the full milliseconds, so the formatted string still carries the
		// current time of day.
		Date begin = new java.sql.Date(calendar.getTime().getTime());

		String date = dformat.format(begin);

		return date;

	}

	public static String getDateFromNow(int datas) {

		GregorianCalendar calendar = new GregorianCalendar();

		calendar.add(Calendar.DATE, datas);

		// java.sql.Date.toString prints only the yyyy-mm-dd date.
		String begin = new java.sql.Date(calendar.getTime().getTime())
				.toString();

		return begin;

	}

	public static Date getDateTimeFromNow(int datas) {

		GregorianCalendar calendar = new GregorianCalendar();

		calendar.add(Calendar.DATE, datas);

		Date begin = new java.sql.Date(calendar.getTime().getTime());

		return begin;

	}

	public static Timestamp getAfterDate(Timestamp datestr, int day) {

		SimpleDateFormat dformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date olddate;

		try {

			dformat.setLenient(false);

			// Formatting and reparsing rounds down to whole seconds, dropping the Timestamp's
			// fractional part.
			String str = dformat.format(datestr);

			olddate = new Date(dformat.parse(str).getTime());

		} catch (ParseException e) {

			throw new RuntimeException("日期转换错误");

		}

		Calendar cal = new GregorianCalendar();

		cal.setTime(olddate);

		int Year = cal.get(Calendar.YEAR);

		int Month = cal.get(Calendar.MONTH);

		int Day = cal.get(Calendar.DAY_OF_MONTH);

		int NewDay = Day + day;

		cal.set(Calendar.YEAR, Year);

		cal.set(Calendar.MONTH, Month);

		// The Calendar is lenient by default, so a day beyond the month rolls over: the 30th plus
		// 5 in a 31-day month becomes the 4th of the next month. Sums of zero or less roll back in
		// the same way.
		cal.set(Calendar.DAY_OF_MONTH, NewDay);

		Date strDate = new Date(cal.getTimeInMillis());

		Timestamp time = new Timestamp(strDate.getTime());

		return time;

	}

	public static String getBeforeAfterDate(String datestr, int day) {

		// 只解析8位日期

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

		Date olddate;

		try {

			// Strict parsing rejects out-of-range fields such as month 13, which then surface as
			// RuntimeException.
			df.setLenient(false);

			olddate = new Date(df.parse(datestr).getTime());

		} catch (ParseException e) {

			throw new RuntimeException("日期转换错误");

		}

		Calendar cal = new GregorianCalendar();

		cal.setTime(olddate);

		int Year = cal.get(Calendar.YEAR);

		int Month = cal.get(Calendar.MONTH);

		int Day = cal.get(Calendar.DAY_OF_MONTH);

		int NewDay = Day + day;

		cal.set(Calendar.YEAR, Year);

		cal.set(Calendar.MONTH, Month);

		// Day 3 with -5 sets day -2, which the lenient Calendar reads as the 29th of a previous
		// month that has 31 days.
		cal.set(Calendar.DAY_OF_MONTH, NewDay);

		Date strDate = new Date(cal.getTimeInMillis());

		return df.format(strDate);

	}

	public static Date getDateBeforeAfterDate(String datestr, int day) {

		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd");

		java.sql.Date olddate;

		try {

			// Same strict parse as getBeforeAfterDate but for yyyy-MM-dd input, and the result is
			// returned as a java.sql.Date.
			df.setLenient(false);

			olddate = new java.sql.Date(df.parse(datestr).getTime());// 转换为Date

		} catch (ParseException e) {

			throw new RuntimeException("日期转换错误！");

		}

		Calendar cal = new GregorianCalendar();

		cal.setTime(olddate);

		int Year = cal.get(Calendar.YEAR);

		int Month = cal.get(Calendar.MONTH);

		int Day = cal.get(Calendar.DAY_OF_MONTH);

		int NewDay = Day + day;

		cal.set(Calendar.YEAR, Year);

		cal.set(Calendar.MONTH, Month);

		cal.set(Calendar.DAY_OF_MONTH, NewDay);

		return new java.sql.Date(cal.getTimeInMillis());

	}


}
