/*
 * Assembles per-date attendance segments for one scheduled person and converts clock-in data for
 * recording. getSchedulingInFormation reads the scheduling results and drops rows whose sfxx is
 * "1". It loads the class segments for the remaining class ids and copies them onto each scheduled
 * date along with that date's type. It then merges in the overtime plans as extra segments placed
 * by start time. The other methods hand their params to a command through commandExecutor and
 * unwrap one key of its result, except getNeedRecordClockInTime, which maps ordered clock points
 * to j/c column values.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.ComputeAttendanceDurationCmd;
import com.engine.attendance.attendanceanalysis.cmd.GetClockInPointCmd;
import com.engine.attendance.attendanceanalysis.cmd.GetClockInTimeItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.recordDataCmd;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.cmd.GetDateCmd;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class UtilServiceImpl extends Service implements UtilService {
    private static final Logger log = LoggerFactory.getLogger(UtilServiceImpl.class);
    /**
     * Obtained once per instance through ServiceUtil; only getSchedulingInFormation reads it.
     */
    private SchedulingResultsService schedulingResultsService = (SchedulingResultsService)ServiceUtil.getService(SchedulingResultsServiceImpl.class);

    /**
     * Returns a map from date string to that date's ordered segment maps. It reads pbdx,
     * startDate, endDate and attendanceItems from params. It returns an empty map when no
     * scheduling row is left after filtering, so overtime plans are then not read at all.
     */
    public Map<String, List<Map<String, Object>>> getSchedulingInFormation(Map<String, Object> params) {
        Map<String, Object> schedulingResultsMap = this.schedulingResultsService.queryDataTable(params);
        List<Map<String, Object>> schedulingResultsList = (List)schedulingResultsMap.get("data");
        String glpb = "";
        if (schedulingResultsList.size() > 0) {
            // glpb is taken from the first row before the sfxx filter and is later passed to
            // GetDateCmd to select the calendar.
            glpb = Util.null2String(((Map)schedulingResultsList.get(0)).get("pbgl"));
        }

        schedulingResultsList = (List)schedulingResultsList.stream().filter((e1) -> {
            return !"1".equals(e1.get("sfxx"));
        }).collect(Collectors.toList());
        // The group key is the text before the first "-" in bcxx, so "12-Day" and "12" both fall
        // under class id "12".
        Map<String, List<Map<String, Object>>> schedulingMap = (Map)schedulingResultsList.stream().collect(Collectors.groupingBy((e1) -> {
            return Util.null2String(e1.get("bcxx")).split("-")[0];
        }));
        Map<String, List<Map<String, Object>>> resultMap = Maps.newHashMap();
        // The left join keeps a class that has no detail rows, with its segment columns null.
        String sql = "select a.id bcxx,a.edsc,a.bcsdxx,a.sfdx,a.sfkt,b.bdlx,a.zddxfz,a.dxhs,b.kssj dtkssj,b.jssj dtjssj,b.ksdk,b.jsdk,b.tqdkfzs,b.thdkfzs,b.edxss from uf_jcl_kq_bcxx a left join uf_jcl_kq_bcxx_dt1 b on a.id=b.mainid where a.id in (";
        String bcxxIds = "";
        List<Object> bcxxIdParams = Lists.newArrayList();

        // one bound placeholder per class id
        Entry entry;
        // The for-update appends one "?," per class id, so three ids give "?,?,?,", and the
        // trailing comma is cut off below to leave "?,?,?".
        for(Iterator schedulingIterator = schedulingMap.entrySet().iterator(); schedulingIterator.hasNext(); bcxxIds = bcxxIds + "?,") {
            entry = (Entry)schedulingIterator.next();
            bcxxIdParams.add(entry.getKey());
        }

        if ("".equals(bcxxIds)) {
            return resultMap;
        } else {
            bcxxIds = bcxxIds.substring(0, bcxxIds.length() - 1);
            sql = sql + bcxxIds + ") order by b.kssj";
            // Ordering by b.kssj keeps each class's segments in start-time order, and the overtime
            // insertion further down relies on that order.
            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, bcxxIdParams.toArray());
            Map<String, List<Map<String, Object>>> dataMap = (Map)dataList.stream().collect(Collectors.groupingBy((e1) -> {
                return Util.null2String(e1.get("bcxx"));
            }));
            dataMap.entrySet().forEach((e1) -> {
                // Each class id returned by the query is matched back to the scheduling rows that
                // used it, so its segments can be copied onto every date of those rows.
                List<Map<String, Object>> schedulingList = (List)schedulingMap.get(e1.getKey());
                List<Map<String, Object>> bcxxs = (List)e1.getValue();
                Iterator schedulingIterator = schedulingList.iterator();

                while(schedulingIterator.hasNext()) {
                    Map<String, Object> scheduling = (Map)schedulingIterator.next();
                    String bcrq = Util.null2String(scheduling.get("bcrq"));
                    String rqlx = Util.null2String(scheduling.get("rqlx"));
                    List<Map<String, Object>> classs = Lists.newArrayList();

                    Map newMap;
                    // The for-update adds each copy to classs. Copying per date keeps the rqlx
                    // written for one date from changing the segment maps shared with other dates.
                    for(Iterator bcxxIterator = bcxxs.iterator(); bcxxIterator.hasNext(); classs.add(newMap)) {
                        Map<String, Object> segment = (Map)bcxxIterator.next();
                        newMap = Maps.newHashMap();
                        newMap.putAll(segment);
                        newMap.put("rqlx", rqlx);
                    }

                    // A later scheduling row for the same bcrq replaces the earlier row's list.
                    resultMap.put(bcrq, classs);
                }

            });
            // Selects overtime plans for person pbdx starting within the date range, counting only
            // rows with jbcx 0 or null; they are grouped by start date.
            sql = "select jbry,ksrq,kssj,jsrq,jssj,jbsc from uf_jcl_kq_jbjh_dt1 where jbry=? and ksrq>=? and ksrq<=? and (jbcx=0 or jbcx is null)";
            Map<String, List<Map<String, Object>>> overtimePlanMap = (Map)DbTools.getSqlToList(sql, new Object[]{params.get("pbdx"), params.get("startDate"), params.get("endDate")}).stream().collect(Collectors.groupingBy((e1) -> {
                return Util.null2String(e1.get("ksrq"));
            }));
            List<Map<String, Object>> attendanceItemList = (List)params.get("attendanceItems");
            Map<String, Object> dateParam = Maps.newHashMap();
            // The year is the part of startDate before the first "-", and GetDateCmd returns that
            // year's dates with their date types.
            dateParam.put("nd", Util.null2String(params.get("startDate")).split("-")[0]);
            dateParam.put("glpb", glpb);
            Map<String, Object> result = this.commandExecutor.execute(new GetDateCmd(dateParam));
            List<Map<String, Object>> dateList = (List)result.get("data");
            // Collectors.toMap throws IllegalStateException if GetDateCmd returns the same rq
            // twice.
            Map<String, String> dateMap = dateList.stream().collect(Collectors.toMap((e1) -> {
                return Util.null2String(e1.get("rq"));
            }, (e1) -> {
                return Util.null2String(e1.get("rqlx"));
            }));
            Iterator overtimePlanIterator = overtimePlanMap.entrySet().iterator();

            while(overtimePlanIterator.hasNext()) {
                Entry<String, List<Map<String, Object>>> e = (Entry)overtimePlanIterator.next();
                // A date with an overtime plan but no scheduled class gets an empty list, so the
                // plan becomes its only segment.
                if (resultMap.get(e.getKey()) == null) {
                    resultMap.put(e.getKey(), Lists.newArrayList());
                }

                List<Map<String, Object>> resultList = resultMap.get(e.getKey());
                // Only the first plan of each start date becomes a segment.
                Map<String, Object> overtimePlan = e.getValue().get(0);
                Map<String, Object> map = Maps.newHashMap();
                // sfkt "1" marks a plan whose end date differs from its start date, meaning it
                // crosses into the next day.
                if (!overtimePlan.get("ksrq").equals(overtimePlan.get("jsrq"))) {
                    map.put("sfkt", "1");
                } else {
                    map.put("sfkt", "0");
                }

                // An item matches only if it is a work-overtime item that applies to planned
                // overtime or to all time. Its bddrqlx must also contain the date's type, so a
                // date missing from dateMap matches no item.
                List<Map<String, Object>> attendanceItems = attendanceItemList.stream().filter((s) -> {
                    String xmlx = Util.null2String(s.get("xmlx"));
                    String zysd = Util.null2String(s.get("zysd"));
                    String bddrqlx = Util.null2String(s.get("bddrqlx"));
                    String dateType = dateMap.get(e.getKey());
                    return xmlx.equals(AttendanceItemTypeEnum.WORK_OVERTIME.getKey()) && (zysd.contains(WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey()) || zysd.equals(WorkForTimeEnum.ALL_TIME.getKey())) && dateType != null && bddrqlx.contains(dateType);
                }).collect(Collectors.toList());
                // bcxx and bcsdxx come from the date's first existing segment, with "0" and ""
                // when the date has no segments.
                map.put("bcxx", resultList.isEmpty() || resultList.get(0) == null ? "0" : ((Map)resultList.get(0)).get("bcxx"));
                map.put("bcsdxx", resultList.isEmpty() || resultList.get(0) == null ? "" : ((Map)resultList.get(0)).get("bcsdxx"));
                // edsc, sfdx, zddxfz and dxhs are taken from the first row of the whole segment
                // query, not from the class of this date.
                if (dataList.size() > 0) {
                    map.put("edsc", Util.null2String(((Map)dataList.get(0)).get("edsc")));
                } else {
                    map.put("edsc", "0");
                }

                map.put("bdlx", ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());
                map.put("dtkssj", overtimePlan.get("kssj"));
                map.put("dtjssj", overtimePlan.get("jssj"));
                // These defaults mean clocking is not required and 60 minutes are allowed on each
                // side; the first matching attendance item overrides them below.
                map.put("ksdk", "0");
                map.put("jsdk", "0");
                map.put("tqdkfzs", "60");
                map.put("thdkfzs", "60");
                map.put("sfdx", dataList.isEmpty() ? "" : Util.null2String(dataList.get(0).get("sfdx")));
                map.put("zddxfz", dataList.isEmpty() ? "" : Util.null2String(dataList.get(0).get("zddxfz")));
                map.put("dxhs", dataList.isEmpty() ? "" : Util.null2String(dataList.get(0).get("dxhs")));
                map.put("rqlx", dateMap.get(e.getKey()));
                map.put("edxss", overtimePlan.get("jbsc"));
                if (attendanceItems.size() > 0) {
                    map.put("ksdk", ((Map)attendanceItems.get(0)).get("ksjbbxydk"));
                    map.put("jsdk", ((Map)attendanceItems.get(0)).get("jsjbbxydk"));
                    map.put("tqdkfzs", ((Map)attendanceItems.get(0)).get("tqdkyxfzs"));
                    map.put("thdkfzs", ((Map)attendanceItems.get(0)).get("thdkyxfzs"));
                    map.put("jbwdhlfzs", ((Map)attendanceItems.get(0)).get("jbwdhlfzs"));
                    map.put("jbzzhlfzs", ((Map)attendanceItems.get(0)).get("jbzzhlfzs"));
                }

                // insert the overtime plan segment in start time order
                if (resultList.size() > 1) {
                    // Start times are compared as the date key plus a time and parsed with
                    // DateUtil.getTime. The list's first and last dtkssj bound the cases of adding
                    // at the front or at the end.
                    String kssjbegin = e.getKey() + " " + resultList.get(0).get("dtkssj");
                    String kssjend = e.getKey() + " " + resultList.get(resultList.size() - 1).get("dtkssj");
                    String kssj = e.getKey() + " " + overtimePlan.get("kssj");
                    if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjbegin)) < 0) {
                        resultList.add(0, map);
                    } else if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjend)) > 0) {
                        resultList.add(map);
                    } else {
                        // The plan goes before the first j whose previous start is at or before
                        // the plan's start and whose own start is at or after it. For starts
                        // 08:00, 13:00 and 18:00, a plan at 12:00 goes at index 1.
                        for(int j = 1; j < resultList.size(); ++j) {
                            String kssjafter = e.getKey() + " " + resultList.get(j).get("dtkssj");
                            String kssjbefore = e.getKey() + " " + resultList.get(j - 1).get("dtkssj");
                            if (DateUtil.getTime(kssjafter).compareTo(DateUtil.getTime(kssj)) >= 0 && DateUtil.getTime(kssjbefore).compareTo(DateUtil.getTime(kssj)) <= 0) {
                                resultList.add(j, map);
                                break;
                            }
                        }
                    }
                } else if (resultList.size() == 1 && Util.null2String(overtimePlan.get("kssj")).compareTo(Util.null2String(resultList.get(0).get("dtkssj"))) < 0) {
                    resultList.add(0, map);
                } else {
                    resultList.add(map);
                }
            }

            log.info("SchedulingResults : [{}]", resultMap);
            return resultMap;
        }
    }

    public List<Map<String, Object>> getClockInTime(Map<String, Object> params) {
        Map<String, Object> result = this.commandExecutor.execute(new GetClockInTimeItemCmd(params));
        return (List)result.get("resultList");
    }

    public void recordItem(Map<String, Object> params) {
        this.commandExecutor.execute(new recordDataCmd(params));
    }

    /**
     * Each element is a one-entry map whose key is "time|pointType|timeType" and whose value is
     * the sign record, or null.
     */
    public Map<String, Object> getNeedRecordClockInTime(List<Map<String, Map<String, Object>>> clcokInTimeData) {
        Map<String, Object> resultMap = Maps.newHashMap();
        int inIndex = 1;
        int outIndex = 1;
        // With a bound of 8, the padding loops fill columns up to j7 and c7.
        int jcCloumns = 8;

        for (Map<String, Map<String, Object>> clcokInTimeMap : clcokInTimeData) {
            String point = "";
            Map<String, Object> clcokInTime = null;

            // If a map held several entries, only the last one seen would be used.
            for (Entry<String, Map<String, Object>> entry : clcokInTimeMap.entrySet()) {
                point = entry.getKey();
                clcokInTime = entry.getValue();
            }

            String pointTime = point.split("\\|")[0];
            String pointType = point.split("\\|")[1];
            String timeType = point.split("\\|")[2];
            if (ClockPointEnum.START.getKey().equals(pointType)) {
                // inIndex advances even when the time type is EMPTY or there is no record, so the
                // nth START point always lands in column jn.
                String key = "j" + inIndex;
                if (!ClockPointEnum.EMPTY.getKey().equals(timeType) && clcokInTime != null) {
                    // The value is quoted as an SQL string literal of "signdate signtime".
                    String value = "'" + clcokInTime.get("signdate") + " " + clcokInTime.get("signtime") + "'";
                    resultMap.put(key, value);
                }

                ++inIndex;
                continue;
            }

            if (ClockPointEnum.END.getKey().equals(pointType)) {
                String key = "c" + outIndex;
                if (!ClockPointEnum.EMPTY.getKey().equals(timeType) && clcokInTime != null) {
                    String value = "'" + clcokInTime.get("signdate") + " " + clcokInTime.get("signtime") + "'";
                    resultMap.put(key, value);
                }

                ++outIndex;
            }
        }

        // remaining clock-in/clock-out columns are written as NULL
        for(int i = inIndex; i < jcCloumns; ++i) {
            String key = "j" + i;
            resultMap.put(key, "NULL");
        }

        // Two END points fill c1 and c2, and this loop sets c3 through c7 to "NULL". With more
        // than seven points the loop does not run, and keys past c7 are kept as they are.
        for(int i = outIndex; i < jcCloumns; ++i) {
            String key = "c" + i;
            resultMap.put(key, "NULL");
        }

        return resultMap;
    }

    public List<Map<String, Map<String, Object>>> getClockInPointCmd(Map<String, Object> params) {
        Map<String, Object> resultMap = this.commandExecutor.execute(new GetClockInPointCmd(params));
        return (List)resultMap.get("clcokInTimeData");
    }

    public double computeAttendanceDuration(Map<String, Object> params) {
        Map<String, Object> resultMap = this.commandExecutor.execute(new ComputeAttendanceDurationCmd(params));
        // The command's attendanceDuration value is parsed through its string form, so a missing
        // key throws NullPointerException.
        return Double.valueOf(resultMap.get("attendanceDuration").toString());
    }
}
