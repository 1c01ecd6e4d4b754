/*
 * Looks up schedule results for a person and a date range, returned as a map.
 */
package com.engine.attendance.component.persongroup.service;

import java.util.Map;

public interface SchedulingResultsService {
    Map<String, Object> queryDataTable(Map<String, Object> params);
}
