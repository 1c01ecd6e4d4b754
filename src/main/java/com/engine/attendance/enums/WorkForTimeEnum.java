/*
 * Keys an attendance item carries under zysd; the example and the tests use both.
 */
package com.engine.attendance.enums;

public enum WorkForTimeEnum {
    ALL_TIME("0"), PLAN_WORK_OVERTIME("1");

    private final String key;

    WorkForTimeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
