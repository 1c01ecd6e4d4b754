/*
 * Computes the hours a person was present inside the day's non-rest segments. Presence is the span
 * from the earliest to the latest punch, clipped to each segment, with the clipped minutes summed
 * and divided by 60. Segment times come from GetClockInPointCmd's shared parsing, so overnight
 * segments end on the next day.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.core.interfaces.Command;
import com.google.common.collect.Maps;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

public class ComputeAttendanceDurationCmd implements Command<Map<String, Object>> {
    private final Map<String, Object> params;

    public ComputeAttendanceDurationCmd(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> execute() {
        String bcrq = Util.null2String(params.get("bcrq"));
        List<Map<String, Object>> classSegments = (List)params.get("classSegments");
        List<LocalDateTime> clockTimes = ((List<Map<String, Object>>)params.get("clockInTimes")).stream().map(GetClockInPointCmd::clockTime).collect(Collectors.toList());
        long minutes = 0;
        // Fewer than two punches, including none, leaves 0, since one punch marks no span.
        if (clockTimes.size() > 1) {
            LocalDateTime first = Collections.min(clockTimes);
            LocalDateTime last = Collections.max(clockTimes);
            for (Map<String, Object> segment : classSegments) {
                if (ClassSegmentTypeEnum.REST.getKey().equals(Util.null2String(segment.get("bdlx")))) {
                    continue;
                }
                LocalDateTime[] time = GetClockInPointCmd.segmentTime(bcrq, segment);
                // Clipping example: punches 09:30 and 17:00 against 09:00–12:00 and 13:00–18:00
                // give 150 and 240 minutes, 390 in all, returned as 6.5 hours.
                LocalDateTime from = time[0].isAfter(first) ? time[0] : first;
                LocalDateTime to = time[1].isBefore(last) ? time[1] : last;
                // A segment lying outside the span has from not before to, so it adds nothing.
                if (from.isBefore(to)) {
                    minutes += Duration.between(from, to).toMinutes();
                }
            }
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("attendanceDuration", minutes / 60.0);
        return resultMap;
    }
}
