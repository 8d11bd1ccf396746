/*
 * Validates an ID number in three passes: its shape by regex, the range of its birth date, then
 * its weighted check character.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Checks a Chinese resident ID number: 18 characters, a valid birth date, and the check character
 * (ISO 7064 MOD 11-2, X for 10).
 */
public final class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    private IdCardUtil() {
    }

    public static boolean isValid(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // Characters at indexes 6-9 are the year, 10-11 the month and 12-13 the day; February gets
        // 29 days in leap years, for example 2000 but not 1900.
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        int year = Integer.parseInt(id.substring(6, 10));
        int maxDay = month == 2
                ? ((year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) ? 29 : 28)
                : ((month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31);
        if (month < 1 || month > 12 || day < 1 || day > maxDay) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // For example, a weighted sum of 35 gives 35 % 11 = 2, so the last character must be X or
        // x.
        return Character.toUpperCase(id.charAt(17)) == CHECK.charAt(sum % 11);
    }
}
