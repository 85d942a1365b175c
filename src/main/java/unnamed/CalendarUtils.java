/*
 * Builds seven WeekDay entries for the current week. It steps a Calendar back to Monday and
 * formats each day with short weekday and day-of-month patterns.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The days of the current week, Monday first: each with its short weekday name in the device's
 * language and its two-digit day of the month ("05").
 */
public final class CalendarUtils {

    /** One day of the week: week, its short name; day, its day of the month as "dd". */
    public static final class WeekDay {
        public final String week;
        public final String day;

        WeekDay(String week, String day) {
            this.week = week;
            this.day = day;
        }
    }

    private CalendarUtils() {
    }

    /** Monday to Sunday of the week that holds today. */
    public static List<WeekDay> getWeekDays() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so (d + 5) % 7 gives days since
        // Monday: Monday 2 gives 0, Saturday 7 gives 5, and Sunday 1 gives 6.
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Calendar.add carries across months, so the Monday may fall in the previous month, and
        // the days can read "30", "31", "01".
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday);
        SimpleDateFormat week = new SimpleDateFormat("EEE", Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("dd", Locale.getDefault());
        List<WeekDay> days = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            days.add(new WeekDay(week.format(calendar.getTime()), day.format(calendar.getTime())));
            // Moving forward one day after each format yields Monday through Sunday in order.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
