/*
 * Keeps a billing settlement day, a plan total and a used-amount adjustment in the "nettraffic"
 * SharedPreferences. From the settlement day and CalendarUtil's current date it derives the
 * current billing cycle's start and end as yyyyMMdd strings. The settlement day defaults to 1, and
 * the total and the adjustment default to 0.
 */
package com.talvirio.harassblock.util.nettraffic;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvirio.harassblock.util.CalendarUtil;

public class NetTrafficUtil {
	private static final String SETTLEMENT_DAY = "settlement_day";
	private static final String PREFS_NAME = "nettraffic";
	private static final String TOTAL = "total";
	private static final String MONTH_USED_ADJUST = "month_used_adjust";
	/**
	 * On or after the settlement day, the cycle began on that day of this month; before it, the
	 * cycle began in the previous month. If the previous month is too short to contain the
	 * settlement day, the start is CalendarUtil.getFirstDayOfMonth() instead. Example: with
	 * settlement 15 on day 10 of month 3, the result ends in "0215".
	 */
	public static String getMonthStart(Context context) {
		StringBuilder sb = new StringBuilder();
		int settlement_day = getSettlementDay(context);
		int day = CalendarUtil.getDay();
		int dayStart = settlement_day;
		int month = CalendarUtil.getMonth();
		int year = CalendarUtil.getYear();
		if (day < settlement_day) {
			if (CalendarUtil.getLastDayOfPreviousMonth() < settlement_day) {
				dayStart = CalendarUtil.getFirstDayOfMonth();
			} else {
				month--;
				// Going back from month 1 wraps to month 12 of the previous year.
				if (month == 0) {
					month = 12;
					year--;
				}

			}
		}
		// Month and day are zero-padded, so month 3 and day 5 give year + "0305".
		sb.append(year).append(String.format("%02d", month)).append(
				String.format("%02d", dayStart));
		return sb.toString();
	}

	/**
	 * The cycle ends the day before the next settlement day, clamped to the length of the month it
	 * falls in. Example: settlement 31 on day 31 of month 1 gives dayEnd 30, which becomes next
	 * month's last day if that month is shorter.
	 */
	public static String getMonthEnd(Context context) {
		StringBuilder sb = new StringBuilder();
		int settlement_day = getSettlementDay(context);
		int day = CalendarUtil.getDay();
		int dayEnd = settlement_day - 1;
		int month = CalendarUtil.getMonth();
		int year = CalendarUtil.getYear();
		// A settlement day of 1 would give an end day of 0, so the end becomes the last day of the
		// current month.
		if (settlement_day == 1) {
			dayEnd = CalendarUtil.getLastDayOfMonth();
		} else {
			if (day >= settlement_day) {
				month++;
				if (month > 12) {
					month = 1;
					year++;
				}
				if (dayEnd > CalendarUtil.getLastDayOfNextMonth()) {
					dayEnd = CalendarUtil.getLastDayOfNextMonth();
				}
			} else if (dayEnd > CalendarUtil.getLastDayOfMonth()) {
				dayEnd = CalendarUtil.getLastDayOfMonth();
			}
		}

		sb.append(year).append(String.format("%02d", month)).append(
				String.format("%02d", dayEnd));
		return sb.toString();
	}
	/**
	 * 结算日 
	 * @param context
	 * @return 结算日 默认是1号 
	 */
	public static int getSettlementDay(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(SETTLEMENT_DAY, 1);
	}
	
	public static void setSettlementDay(Context context, int day) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SETTLEMENT_DAY, day);
		// commit writes synchronously, so a following getSettlementDay already returns the new
		// day.
		editor.commit();
	}
	
	/**
	 * 套餐总共的流量 单位byte
	 * @param context
	 * @param total
	 */
	public static void setMonthTotal(Context context, long total) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(TOTAL, total);
		editor.commit();
	}

	public static long getMonthTotal(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(TOTAL, 0);
	}
	/**
	 * Defaults to 0 when no adjustment has been stored.
	 */
	public static long getMonthUsedAdjust(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(MONTH_USED_ADJUST, 0);
	}
	
	public static void setMonthUsedAdjust(Context context, long usedAdjust) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(MONTH_USED_ADJUST, usedAdjust);
		editor.commit();
	}
}
