/*
 * Matches punches to the points where a day's segments require clocking. For each segment in order
 * it emits a start point and then an end point, each only if the segment's ksdk or jsdk flag is
 * "1". A point's window runs from tqdkfzs minutes before it to thdkfzs minutes after; a start
 * takes the earliest punch in its window, an end the latest. Each point becomes a single-entry map
 * from "time|start or end|clocked or empty" to the matched punch, or to null.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.util.DateUtil;
import com.engine.core.interfaces.Command;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import weaver.general.Util;

public class GetClockInPointCmd implements Command<Map<String, Object>> {
    private final Map<String, Object> params;

    public GetClockInPointCmd(Map<String, Object> params) {
        this.params = params;
    }

    /** A segment's start and end on date bcrq; an end earlier than the start falls on the next day. */
    static LocalDateTime[] segmentTime(String bcrq, Map<String, Object> segment) {
        // For example, 22:00–06:00 on 2026-12-01 yields 2026-12-01 22:00 to 2026-12-02 06:00;
        // equal times stay on the same day.
        LocalDateTime start = DateUtil.getTime(bcrq + " " + segment.get("dtkssj"));
        LocalDateTime end = DateUtil.getTime(bcrq + " " + segment.get("dtjssj"));
        return new LocalDateTime[]{start, end.isBefore(start) ? end.plusDays(1) : end};
    }

    /**
     * Both fields must join into yyyy-MM-dd HH:mm, otherwise parsing throws
     * DateTimeParseException.
     */
    static LocalDateTime clockTime(Map<String, Object> clockInTime) {
        return DateUtil.getTime(clockInTime.get("signdate") + " " + clockInTime.get("signtime"));
    }

    private static long minutes(Object value) {
        String minutes = Util.null2String(value);
        // Missing or empty minutes give a zero-width window; non-digits throw
        // NumberFormatException.
        return minutes.isEmpty() ? 0 : Long.parseLong(minutes);
    }

    public Map<String, Object> execute() {
        String bcrq = Util.null2String(params.get("bcrq"));
        List<Map<String, Object>> classSegments = (List)params.get("classSegments");
        List<Map<String, Object>> clockInTimes = (List)params.get("clockInTimes");
        List<Map<String, Map<String, Object>>> clcokInTimeData = Lists.newArrayList();
        for (Map<String, Object> segment : classSegments) {
            LocalDateTime[] time = segmentTime(bcrq, segment);
            for (ClockPointEnum pointType : new ClockPointEnum[]{ClockPointEnum.START, ClockPointEnum.END}) {
                boolean start = pointType == ClockPointEnum.START;
                if (!"1".equals(Util.null2String(segment.get(start ? "ksdk" : "jsdk")))) {
                    continue;
                }
                LocalDateTime point = start ? time[0] : time[1];
                // Both bounds are inclusive: 09:00 with 30 minutes accepts 08:30 through 09:30, so
                // for a start 08:40 beats 08:50, while 08:20 is outside.
                LocalDateTime from = point.minusMinutes(minutes(segment.get("tqdkfzs")));
                LocalDateTime to = point.plusMinutes(minutes(segment.get("thdkfzs")));
                // A stream can be consumed only once, so it is rebuilt for every point.
                Stream<Map<String, Object>> inWindow = clockInTimes.stream().filter((e1) -> !clockTime(e1).isBefore(from) && !clockTime(e1).isAfter(to));
                Comparator<Map<String, Object>> byTime = Comparator.comparing(GetClockInPointCmd::clockTime);
                Map<String, Object> clockInTime = (start ? inWindow.min(byTime) : inWindow.max(byTime)).orElse(null);
                ClockPointEnum timeType = clockInTime == null ? ClockPointEnum.EMPTY : ClockPointEnum.CLOCKED;
                clcokInTimeData.add(Collections.singletonMap(point.format(DateUtil.MINUTE_FORMAT) + "|" + pointType.getKey() + "|" + timeType.getKey(), clockInTime));
            }
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("clcokInTimeData", clcokInTimeData);
        return resultMap;
    }
}
