/*
 * Runs the analysis steps in order for one person and the date range given as program arguments. A
 * single overtime item drives the schedule lookup, which returns class segments keyed by date.
 * Each date is then handled on its own: its punches are loaded and turned into clock points and
 * record columns, and the attendance hours computed from segments and punches are stored under the
 * item's id. One params map per date carries results forward, because later calls read keys that
 * earlier steps added.
 */
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Does the host's part: runs the jobs of an analysis for one person (pbdx) and a date range. */
public class AttendanceAnalysisExample {
    /**
     * Expects three arguments, person, start date and end date; with fewer,
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static void main(String[] args) {
        UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);
        Map<String, Object> overtimeItem = Maps.newHashMap();
        overtimeItem.put("id", "jb1");
        overtimeItem.put("xmlx", AttendanceItemTypeEnum.WORK_OVERTIME.getKey());
        overtimeItem.put("zysd", WorkForTimeEnum.ALL_TIME.getKey());
        overtimeItem.put("bddrqlx", "0,1,2");
        overtimeItem.put("ksjbbxydk", "1");
        overtimeItem.put("jsjbbxydk", "1");
        overtimeItem.put("tqdkyxfzs", "30");
        overtimeItem.put("thdkyxfzs", "30");
        Map<String, Object> params = Maps.newHashMap();
        params.put("pbdx", args[0]);
        params.put("startDate", args[1]);
        params.put("endDate", args[2]);
        params.put("attendanceItems", Lists.newArrayList(overtimeItem));
        Map<String, List<Map<String, Object>>> scheduling = utilService.getSchedulingInFormation(params);
        System.out.println("1 class segments: " + scheduling);
        // Copying into a TreeMap sorts the dates ascending, and yyyy-MM-dd strings sort
        // chronologically.
        for (String bcrq : new TreeMap<>(scheduling).keySet()) {
            Map<String, Object> dateParams = Maps.newHashMap();
            dateParams.put("pbdx", args[0]);
            dateParams.put("startDate", bcrq);
            dateParams.put("endDate", bcrq);
            // Start and end are both bcrq, so only punches signed on that date are fetched.
            List<Map<String, Object>> clockInTimes = utilService.getClockInTime(dateParams);
            System.out.println(bcrq + " 2 punches: " + clockInTimes);
            // These keys are added only after the punch query, and they are what the point and
            // duration steps read.
            dateParams.put("bcrq", bcrq);
            dateParams.put("classSegments", scheduling.get(bcrq));
            dateParams.put("clockInTimes", clockInTimes);
            List<Map<String, Map<String, Object>>> clockInPoints = utilService.getClockInPointCmd(dateParams);
            System.out.println(bcrq + " 3 clock points: " + clockInPoints);
            System.out.println(bcrq + " 4 record columns: " + utilService.getNeedRecordClockInTime(clockInPoints));
            double duration = utilService.computeAttendanceDuration(dateParams);
            System.out.println(bcrq + " 5 attendance duration: " + duration);
            dateParams.put("kqxm", overtimeItem.get("id"));
            dateParams.put("sc", duration);
            utilService.recordItem(dateParams);
            System.out.println(bcrq + " 6 recorded item " + overtimeItem.get("id") + ": " + duration);
        }
    }
}
