package com.syverio.common;

import java.util.Calendar;
import java.util.Date;

public class CDateManupulation {

	public CDateManupulation() {

	}

	/**
	 * Midnight at the start of today, in the default time zone.
	 */
	public Calendar getTodayCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar;
	}

	public Date getTodayDate() {
		Date today = new Date();

		return today;
	}

	public long getTodayMillisecond() {
		Date date = new Date();
		long before = date.getTime();

		return before;
	}

	public Date calender2date(Calendar cal) {
		Date date = cal.getTime();
		return date;
	}

	public Calendar date2calendar(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		return c;
	}

	public long date2millisecond(Date date) {
		long milli = date.getTime();

		return milli;
	}

	public Date millisecond2date(long mill) {
		Date date = new Date(mill);
		return date;
	}

	public long calendar2millisecond(Calendar calendar) {
		long milliSec = calendar.getTimeInMillis();
		return milliSec;
	}

	public Calendar millisecond2calendar(long mill) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mill);
		return calendar;
	}

	public int differenceTwoDaysDateForm(Date past, Date future) {
		Calendar pastCalendar = date2calendar(past);
		Calendar futureCalendar = date2calendar(future);

		return calcuateDayDifference(pastCalendar, futureCalendar);
	}

	public int differenceTwoDaysMillisecondsForm(long past, long future) {
		Calendar pastCalendar = millisecond2calendar(past);
		Calendar futureCalendar = millisecond2calendar(future);

		return calcuateDayDifference(pastCalendar, futureCalendar);
	}

	public int differenceTwoDaysCalendarForm(Calendar past, Calendar future) {
		return calcuateDayDifference(past, future);
	}

	/**
	 * This mutates both calendars, so differenceTwoDaysCalendarForm zeroes the time of the
	 * caller's objects. The divisor is 86,400,000 ms per day, rounded so that a day made 23 or 25
	 * hours long by a daylight-saving change still counts as one. For example, 10th 23:59 to 11th
	 * 00:01 gives 1. The result is negative when future is earlier than past.
	 */
	int calcuateDayDifference(Calendar pastCalendar, Calendar futureCalendar) {
		pastCalendar.set(Calendar.HOUR_OF_DAY, 0);
		pastCalendar.set(Calendar.MINUTE, 0);
		pastCalendar.set(Calendar.SECOND, 0);
		pastCalendar.set(Calendar.MILLISECOND, 0);

		futureCalendar.set(Calendar.HOUR_OF_DAY, 0);
		futureCalendar.set(Calendar.MINUTE, 0);
		futureCalendar.set(Calendar.SECOND, 0);
		futureCalendar.set(Calendar.MILLISECOND, 0);

		int passedDayes = (int) Math.round((futureCalendar.getTimeInMillis() - pastCalendar.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));

		return passedDayes;
	}

}
