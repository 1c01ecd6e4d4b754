/*
 * Reads calendar rows, each a date rq with its rqlx, for year nd and glpb from uf_jcl_kq_rl, and
 * returns them under "data". With no ORDER BY, the row order is up to the database.
 */
package com.engine.common.cmd;

import com.engine.common.util.DbTools;
import com.engine.core.interfaces.Command;
import com.google.common.collect.Maps;

import java.util.Map;

public class GetDateCmd implements Command<Map<String, Object>> {
    private final Map<String, Object> params;

    public GetDateCmd(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> execute() {
        String sql = "select rq,rqlx from uf_jcl_kq_rl where nd=? and glpb=?";
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("data", DbTools.getSqlToList(sql, new Object[]{params.get("nd"), params.get("glpb")}));
        return resultMap;
    }
}
