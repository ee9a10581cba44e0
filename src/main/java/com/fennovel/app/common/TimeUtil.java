/*
 * Formats a millisecond duration as one whole count of its largest unit (year, month, day, hour or
 * minute) followed by a unit word from LanguageUtil. getTime parses a string and delegates to
 * getLong2Time.
 */
package com.fennovel.app.common;

/**
 * 时长格式化工具
 */

public class TimeUtil {


	/**
	 * 字符串毫秒时长转成带单位的时长
	 * 
	 * @param time
	 *            毫秒数
	 * @return 格式化后的字符串
	 */
	public static String getTime(String time) {
		// Long.valueOf throws NumberFormatException for null or non-numeric text.
		long l = Long.valueOf(time);
		return getLong2Time(l);
	}

	/**
	 * long型毫秒时长转成带单位的时长，不足一分钟返回空串
	 * 
	 * @param time
	 *            毫秒数
	 * @return 格式化后的字符串
	 */
	public static String getLong2Time(long time) {
		String result = "";
		// Units have fixed lengths: a month is 30 days and a year is 12 such months. For example,
		// 90000000 ms passes the day test and gives 1 plus the day word, dropping the remaining
		// hour.
		if (time >= 31104000000L) {
			// 年
			result = (int) (time / 31104000000L) + LanguageUtil.getInstance().getString("command_year");
		} else if (time >= 2592000000L) {
			// 月
			result = (int) (time / 2592000000L) + LanguageUtil.getInstance().getString("command_month");
		} else if (time >= 86400000L) {
			// 天
			result = (int) (time / 86400000L) + LanguageUtil.getInstance().getString("command_day");
		} else if (time >= 3600000L) {
			// 小时
			result = (int) (time / 3600000L) + LanguageUtil.getInstance().getString("command_hour");
		} else if (time >= 60000L) {
			// 分钟
			result = (int) (time / 60000L) + LanguageUtil.getInstance().getString("command_minute");
		} else {
			// Durations under 60000 ms, including zero and negatives, yield the empty string.
			result = "";
		}
		return result;
	}

}
