/*
 * Carries a kind, id, detail, label and enabled flag per instance plus one static counter shared
 * by all, and dateOf formats a millisecond timestamp as a yyMMdd string in the default time zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateStamp {
	public byte kind;
	public long id;
	public String detail;
	public String label;
	public static short counter;
	public boolean enabled;

	// 获取日期字符串 (格式: yyMMdd)
	public static final String dateOf(long time) {
		// The year suffix is the year string from its third character, two digits for a four-digit
		// year.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(new Date(time));
		String yearSuffix = String.valueOf(calendar.get(Calendar.YEAR))
				.substring(2, String.valueOf(calendar.get(Calendar.YEAR)).length());
		String monthStr = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String dayStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String result = null;
		// Month and day below 10 get a leading zero, so month 3 and day 7 append 0307 after the
		// year suffix, and month 11 with day 5 appends 1105.
		if (calendar.get(Calendar.MONTH) + 1 <= 9 && calendar.get(Calendar.DAY_OF_MONTH) <= 9)
			result = (new StringBuffer()).append(yearSuffix).append("0").append(monthStr).append("0").append(dayStr)
					.toString();
		else if (calendar.get(Calendar.MONTH) + 1 > 9 && calendar.get(Calendar.DAY_OF_MONTH) > 9)
			result = (new StringBuffer()).append(yearSuffix).append(monthStr).append(dayStr).toString();
		else if (calendar.get(Calendar.MONTH) + 1 <= 9 && calendar.get(Calendar.DAY_OF_MONTH) > 9)
			result = (new StringBuffer()).append(yearSuffix).append("0").append(monthStr).append(dayStr).toString();
		else if (calendar.get(Calendar.MONTH) + 1 > 9 && calendar.get(Calendar.DAY_OF_MONTH) <= 9)
			result = (new StringBuffer()).append(yearSuffix).append(monthStr).append("0").append(dayStr).toString();
		if (result == null)
			result = "NONE";
		return result;
	}
}
