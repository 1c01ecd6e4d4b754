/*
 * Parses yyyy-MM-dd HH:mm text; the same formatter prints clock point times, so keys and parsing
 * share one shape.
 */
package com.engine.common.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtil {
    public static final DateTimeFormatter MINUTE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static LocalDateTime getTime(String time) {
        return LocalDateTime.parse(time, MINUTE_FORMAT);
    }
}
