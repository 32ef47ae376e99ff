package com.prinenor.indeemo.models;

import java.util.HashSet;
import java.util.Set;

/**
 * When the reminder fires: at hour:minute (24-hour clock) on each of weekDays (Calendar day
 * constants). A new one has no week days, so it fires on none, at 00:00.
 */
public class NotificationTime {

    private int hour;
    private int minute;
    private Set<Integer> weekDays = new HashSet<>();

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public Set<Integer> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(Set<Integer> weekDays) {
        this.weekDays = weekDays;
    }
}
