/*
 * Stores one hours value per person, date and item in uf_jcl_kq_cqjg. REPLACE INTO deletes any row
 * that clashes on a unique key before inserting, so a rewrite overwrites the old value; the
 * affected-row count is returned.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.common.util.DbTools;
import com.engine.core.interfaces.Command;

import java.util.Map;

public class recordDataCmd implements Command<Integer> {
    private final Map<String, Object> params;

    public recordDataCmd(Map<String, Object> params) {
        this.params = params;
    }

    public Integer execute() {
        String sql = "replace into uf_jcl_kq_cqjg (pbdx,bcrq,kqxm,sc) values (?,?,?,?)";
        return DbTools.update(sql, params.get("pbdx"), params.get("bcrq"), params.get("kqxm"), params.get("sc"));
    }
}
