/*
 * Declares the analysis steps: segments by date, punches, clock points, record columns from
 * points, attendance hours and storing a result. All of them pass data through maps keyed by
 * column names.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface UtilService {
    Map<String, List<Map<String, Object>>> getSchedulingInFormation(Map<String, Object> params);

    List<Map<String, Object>> getClockInTime(Map<String, Object> params);

    void recordItem(Map<String, Object> params);

    Map<String, Object> getNeedRecordClockInTime(List<Map<String, Map<String, Object>>> clcokInTimeData);

    List<Map<String, Map<String, Object>>> getClockInPointCmd(Map<String, Object> params);

    double computeAttendanceDuration(Map<String, Object> params);
}
