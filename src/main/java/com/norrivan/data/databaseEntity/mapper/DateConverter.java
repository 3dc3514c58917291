/*
 * Converts between epoch-millisecond Long values and java.util.Date, passing null through
 * unchanged in both directions.
 */
package com.norrivan.data.databaseEntity.mapper;

import java.util.Date;

public class DateConverter {
    public static Date toDate(Long dateLong) {
        return dateLong == null ? null : new Date(dateLong);
    }

    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }
}
