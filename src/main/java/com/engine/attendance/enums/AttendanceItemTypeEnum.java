/*
 * Holds the stored key for the work-overtime item type, which items carry under xmlx.
 */
package com.engine.attendance.enums;

public enum AttendanceItemTypeEnum {
    WORK_OVERTIME("7");

    private final String key;

    AttendanceItemTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
