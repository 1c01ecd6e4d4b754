/*
 * Reads a person's schedule rows from uf_jcl_kq_pbjg with bcrq between startDate and endDate
 * inclusive, ordered by bcrq, and returns them under "data". The query runs straight through
 * DbTools, without the inherited command executor.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.util.Map;

public class SchedulingResultsServiceImpl extends Service implements SchedulingResultsService {
    public Map<String, Object> queryDataTable(Map<String, Object> params) {
        String sql = "select bcrq,bcxx,rqlx,sfxx,pbgl from uf_jcl_kq_pbjg where pbdx=? and bcrq>=? and bcrq<=? order by bcrq";
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("data", DbTools.getSqlToList(sql, new Object[]{params.get("pbdx"), params.get("startDate"), params.get("endDate")}));
        return resultMap;
    }
}
