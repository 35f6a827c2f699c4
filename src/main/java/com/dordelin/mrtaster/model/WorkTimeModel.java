package com.dordelin.mrtaster.model;

/**
 * The opening hours of a restaurant on one day of the week.
 */
public class WorkTimeModel {
    private String weekDay, workTime;

    public WorkTimeModel(String weekDay, String workTime) {
        this.weekDay = weekDay;
        this.workTime = workTime;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public String getWorkTime() {
        return workTime;
    }
}
