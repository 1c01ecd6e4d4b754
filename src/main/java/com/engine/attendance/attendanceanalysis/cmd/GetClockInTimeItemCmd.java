/*
 * Loads one person's punches, matching userid against pbdx, with signdate between startDate and
 * endDate inclusive and ordered by date then time. The rows are returned under resultList as maps
 * keyed by lower-case column names.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.common.util.DbTools;
import com.engine.core.interfaces.Command;
import com.google.common.collect.Maps;

import java.util.Map;

public class GetClockInTimeItemCmd implements Command<Map<String, Object>> {
    private final Map<String, Object> params;

    public GetClockInTimeItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> execute() {
        String sql = "select signdate,signtime from uf_jcl_kq_dkjl where userid=? and signdate>=? and signdate<=? order by signdate,signtime";
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("resultList", DbTools.getSqlToList(sql, new Object[]{params.get("pbdx"), params.get("startDate"), params.get("endDate")}));
        return resultMap;
    }
}
