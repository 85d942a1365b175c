/*
 * Ranks each day by its place in the list CalendarUtils.getWeekDays returns and compares those
 * places, so the order comes from that list and not from the day numbers.
 */
package unnamed;

import java.util.List;

/**
 * Compares two days of the current week given as their day of the month ("dd"), by their place
 * in the week, so a week that runs into the next month (29, 30, 01, ...) compares right.
 */
public class SignDateChecker {

    /** 1 when day comes after other in this week, -1 when before, 0 when the same (or either is not in this week). */
    public int compareDays(String day, String other) {
        int a = indexOf(day);
        int b = indexOf(other);
        // A day the list lacks, null included, ties with everything rather than sorting first or
        // last.
        if (a < 0 || b < 0) {
            return 0;
        }
        return Integer.compare(a, b);
    }

    private static int indexOf(String day) {
        List<CalendarUtils.WeekDay> week = CalendarUtils.getWeekDays();
        for (int i = 0; i < week.size(); i++) {
            if (week.get(i).day.equals(day)) {
                return i;
            }
        }
        return -1;
    }
}
