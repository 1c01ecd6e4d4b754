/*
 * Database tests for UtilServiceImpl, one per service step. Before each test, all seven uf_jcl_kq_
 * tables used here are emptied. Rows are then inserted with one multi-row insert per table, and
 * the step's result is compared with hand-worked values. The map, punch and segment helpers build
 * parameter and row maps in the same shapes the service reads and returns.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilServiceImplTest {
    private final UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    @Before
    public void clearTables() {
        // Clearing before each test, rather than after, also removes rows left behind by an
        // earlier run that failed.
        for (String table : new String[]{"pbjg", "bcxx", "bcxx_dt1", "jbjh_dt1", "rl", "dkjl", "cqjg"}) {
            DbTools.update("delete from uf_jcl_kq_" + table);
        }
    }

    private static void insert(String table, String columns, Object... values) {
        // Values fill rows of count columns: "id,edsc" with four values builds (?,?),(?,?), and
        // values beyond a whole row get no placeholder.
        int count = columns.split(",").length;
        String row = "(" + String.join(",", Collections.nCopies(count, "?")) + ")";
        DbTools.update("insert into " + table + " (" + columns + ") values " + String.join(",", Collections.nCopies(values.length / count, row)), values);
    }

    /**
     * The unchecked cast lets one helper build maps of any value type; keys and values must
     * alternate, so an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static <T> Map<String, T> map(Object... keysAndValues) {
        Map<String, T> map = Maps.newHashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String)keysAndValues[i], (T)keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> punch(String signdate, String signtime) {
        return map("signdate", signdate, "signtime", signtime);
    }

    /**
     * One minutes value serves both the early window and the late window.
     */
    private static Map<String, Object> segment(String kssj, String jssj, String ksdk, String jsdk, String minutes, String bdlx) {
        return map("dtkssj", kssj, "dtjssj", jssj, "ksdk", ksdk, "jsdk", jsdk, "tqdkfzs", minutes, "thdkfzs", minutes, "bdlx", bdlx);
    }

    @Test
    public void schedulingDropsRestDaysAndMergesOvertimePlansWithTheirDateTypesItem() {
        insert("uf_jcl_kq_bcxx", "id,edsc", 1, "7", 2, "8");
        // Shift 1's segments are inserted out of time order; the result is expected sorted by
        // start time, with the 12:30 plan placed between them.
        insert("uf_jcl_kq_bcxx_dt1", "mainid,bdlx,kssj,jssj", 1, "1", "14:00", "18:00", 1, "1", "09:00", "12:00", 2, "1", "14:00", "18:00");
        // Of t1's three dates, only 2026-12-01 and 2026-12-06 are expected back; 2026-12-02, with
        // shift "1-A" and sfxx "1", is left out.
        insert("uf_jcl_kq_pbjg", "pbdx,bcrq,bcxx,rqlx,sfxx,pbgl", "t1", "2026-12-01", "1", "0", "0", "g1", "t1", "2026-12-02", "1-A", "1", "1", "g1",
                "t1", "2026-12-06", "2", "2", "0", "g1", "t2", "2026-12-03", "9", "0", "0", "g1");
        insert("uf_jcl_kq_rl", "nd,glpb,rq,rqlx", "2026", "g1", "2026-12-01", "0", "2026", "g1", "2026-12-02", "1", "2026", "g1", "2026-12-06", "2");
        insert("uf_jcl_kq_jbjh_dt1", "jbry,ksrq,kssj,jsrq,jssj,jbsc", "t1", "2026-12-01", "12:30", "2026-12-01", "13:30", "1", "t1", "2026-12-06", "10:00", "2026-12-06", "12:00", "2",
                "t2", "2026-12-03", "10:00", "2026-12-03", "12:00", "2");
        String overtime = AttendanceItemTypeEnum.WORK_OVERTIME.getKey();
        // The first item (zysd PLAN_WORK_OVERTIME, bddrqlx 0, 15 minutes) should shape the
        // 2026-12-01 plan; the second (ALL_TIME, bddrqlx 2, 45 minutes) should shape the
        // 2026-12-06 plan.
        List<Map<String, Object>> attendanceItems = Lists.newArrayList(
                map("xmlx", overtime, "zysd", WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey(), "bddrqlx", "0", "ksjbbxydk", "1", "tqdkyxfzs", "15"),
                map("xmlx", overtime, "zysd", WorkForTimeEnum.ALL_TIME.getKey(), "bddrqlx", "2", "ksjbbxydk", "1", "tqdkyxfzs", "45"));
        Map<String, List<Map<String, Object>>> result = utilService.getSchedulingInFormation(map("pbdx", "t1", "startDate", "2026-12-01", "endDate", "2026-12-31", "attendanceItems", attendanceItems));

        assertEquals(ImmutableSet.of("2026-12-01", "2026-12-06"), result.keySet());
        List<Map<String, Object>> workDay = result.get("2026-12-01");
        // Shift 1's 09:00 and 14:00 segments, with the 12:30 plan from uf_jcl_kq_jbjh_dt1 between
        // them.
        assertEquals(Lists.newArrayList("09:00", "12:30", "14:00"), workDay.stream().map((e1) -> e1.get("dtkssj")).collect(Collectors.toList()));
        assertEquals(ClassSegmentTypeEnum.OVERTIME_PLAN.getKey(), workDay.get(1).get("bdlx"));
        // The item's tqdkyxfzs and ksjbbxydk are expected on the plan segment as tqdkfzs and ksdk.
        assertEquals("15", workDay.get(1).get("tqdkfzs"));
        assertEquals("1", workDay.get(1).get("ksdk"));
        // On 2026-12-06 the 10:00 plan comes first, taking 45 from the second item, ahead of shift
        // 2's 14:00 segment.
        Map<String, Object> holiday = result.get("2026-12-06").get(0);
        assertEquals("45", holiday.get("tqdkfzs"));
        assertEquals("1", holiday.get("ksdk"));
        assertEquals("14:00", result.get("2026-12-06").get(1).get("dtkssj"));
        // t2's date points at shift 9, which has no uf_jcl_kq_bcxx row, yet it still yields a
        // first segment whose sfdx is expected to be empty.
        assertEquals("", utilService.getSchedulingInFormation(map("pbdx", "t2", "startDate", "2026-12-01", "endDate", "2026-12-31", "attendanceItems", attendanceItems)).get("2026-12-03").get(0).get("sfdx"));
        // With no schedule rows in the range and no attendanceItems key, the result is an empty
        // map.
        assertTrue(utilService.getSchedulingInFormation(map("pbdx", "t1", "startDate", "2027-01-01", "endDate", "2027-01-31")).isEmpty());
    }

    @Test
    public void clockInTimeReturnsThePersonsPunchesInTheRangeInOrder() {
        // Punches are inserted out of order and include other dates and another person, so the
        // call must both filter and sort.
        insert("uf_jcl_kq_dkjl", "userid,signdate,signtime", "t1", "2026-12-02", "07:00", "t1", "2026-12-01", "18:05", "t1", "2026-12-01", "08:55",
                "t1", "2026-11-30", "09:00", "t1", "2026-12-03", "09:00", "t2", "2026-12-01", "09:00");
        List<Map<String, Object>> punches = utilService.getClockInTime(map("pbdx", "t1", "startDate", "2026-12-01", "endDate", "2026-12-02"));

        // Only t1's punches from 2026-12-01 and 2026-12-02 remain, sorted by date then time;
        // 2026-11-30, 2026-12-03 and t2's punch are excluded.
        assertEquals(Lists.newArrayList(punch("2026-12-01", "08:55"), punch("2026-12-01", "18:05"), punch("2026-12-02", "07:00")), punches);
    }

    @Test
    public void clockInPointsTakeTheEarliestStartAndLatestEndPunchInTheirWindows() {
        // The overnight segment has empty window minutes, so its points accept only punches at
        // exactly 22:00, or 06:00 the next day.
        List<Map<String, Object>> classSegments = Lists.newArrayList(segment("09:00", "12:00", "1", "1", "30", "1"), segment("22:00", "06:00", "1", "1", "", "1"));
        List<Map<String, Object>> clockInTimes = Lists.newArrayList(punch("2026-12-01", "08:20"), punch("2026-12-01", "08:50"), punch("2026-12-01", "08:40"),
                punch("2026-12-01", "12:20"), punch("2026-12-01", "12:10"), punch("2026-12-01", "12:40"), punch("2026-12-02", "06:00"));
        List<Map<String, Map<String, Object>>> points = utilService.getClockInPointCmd(map("bcrq", "2026-12-01", "classSegments", classSegments, "clockInTimes", clockInTimes));

        // 08:20 and 12:40 fall outside the 30-minute windows. No punch sits at 22:00, so that
        // start is empty, while the 2026-12-02 06:00 punch fills the overnight end.
        assertEquals(Lists.newArrayList(
                Collections.singletonMap("2026-12-01 09:00|start|clocked", punch("2026-12-01", "08:40")),
                Collections.singletonMap("2026-12-01 12:00|end|clocked", punch("2026-12-01", "12:20")),
                Collections.singletonMap("2026-12-01 22:00|start|empty", null),
                Collections.singletonMap("2026-12-02 06:00|end|clocked", punch("2026-12-02", "06:00"))), points);
        Map<String, Object> columns = utilService.getNeedRecordClockInTime(points);
        // j1 is the first start and c2 the second end, each holding the punch time wrapped in
        // single quotes.
        assertEquals("'2026-12-01 08:40'", columns.get("j1"));
        assertEquals("'2026-12-02 06:00'", columns.get("c2"));
    }

    @Test
    public void recordColumnsSkipEmptyPointsAndFillTheRestWithNull() {
        List<Map<String, Map<String, Object>>> points = Lists.newArrayList(
                Collections.singletonMap("2026-12-01 09:00|start|clocked", punch("2026-12-01", "08:55")),
                Collections.singletonMap("2026-12-01 12:00|end|empty", null),
                Collections.singletonMap("2026-12-01 13:00|start|clocked", punch("2026-12-01", "12:58")),
                Collections.singletonMap("2026-12-01 18:00|end|clocked", punch("2026-12-01", "18:03")));
        Map<String, Object> columns = utilService.getNeedRecordClockInTime(points);

        assertEquals("'2026-12-01 08:55'", columns.get("j1"));
        // An empty point writes no column at all, rather than NULL.
        assertFalse(columns.containsKey("c1"));
        assertEquals("'2026-12-01 12:58'", columns.get("j2"));
        assertEquals("'2026-12-01 18:03'", columns.get("c2"));
        // Thirteen matches j1 to j7 and c1 to c7 less the skipped c1; the unfilled ones hold the
        // text NULL.
        assertEquals(13, columns.size());
        assertEquals("NULL", columns.get("j3"));
        assertEquals("NULL", columns.get("c7"));
    }

    @Test
    public void attendanceDurationCountsPresenceInsideWorkSegmentsOnly() {
        List<Map<String, Object>> classSegments = Lists.newArrayList(segment("09:00", "12:00", "1", "0", "", "1"),
                segment("12:00", "13:00", "0", "0", "", ClassSegmentTypeEnum.REST.getKey()), segment("13:00", "18:00", "0", "1", "", "1"));
        // The punches are out of order, and only the earliest (09:30) and latest (17:00) count.
        // That gives 150 minutes in the morning and 240 after the rest, 390 minutes or 6.5 hours.
        List<Map<String, Object>> clockInTimes = Lists.newArrayList(punch("2026-12-01", "12:30"), punch("2026-12-01", "17:00"), punch("2026-12-01", "09:30"));

        assertEquals(6.5, utilService.computeAttendanceDuration(map("bcrq", "2026-12-01", "classSegments", classSegments, "clockInTimes", clockInTimes)), 0);
        // A single punch spans no time, so the duration is 0.
        assertEquals(0, utilService.computeAttendanceDuration(map("bcrq", "2026-12-01", "classSegments", classSegments, "clockInTimes", clockInTimes.subList(0, 1))), 0);
    }

    @Test
    public void recordItemReplacesTheRowOfTheSamePersonDateAndItem() {
        utilService.recordItem(map("pbdx", "t1", "bcrq", "2026-12-01", "kqxm", "1", "sc", 1.5));
        utilService.recordItem(map("pbdx", "t1", "bcrq", "2026-12-01", "kqxm", "2", "sc", 3.0));
        // Same person, date and item 1 again: the row is replaced, not added, which leaves two
        // rows.
        utilService.recordItem(map("pbdx", "t1", "bcrq", "2026-12-01", "kqxm", "1", "sc", 2.0));

        assertEquals(Lists.newArrayList(map("kqxm", "1", "sc", 2.0), map("kqxm", "2", "sc", 3.0)),
                DbTools.getSqlToList("select kqxm,sc from uf_jcl_kq_cqjg where pbdx=? order by kqxm", new Object[]{"t1"}));
    }
}
