/*
 * Holds one plan as a serializable object with seventeen fields, one for each column of the Plan
 * table in AppDatabase_Impl, exposed through plain getters and setters. The only accessor with
 * logic is getCompany, which turns a null or empty company into an empty string. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.zenrefen.tomatotimetracker.database;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Plan implements Serializable{
    public long id;

    public int pid;

    public String name;

    public String imagePath;

    public int type = 0;

    public boolean lockMachine = false;

    public int minutes;

    public String nfc;

    public boolean isArchive;
    public boolean isPause;
    /**
     * These five ints start at -1, the same value the migrations give existing rows for
     * is_ticking, is_screen_on, is_vibrate, is_music and is_calendar_style.
     */
    public int isTicking = -1;
    public int isScreenOn = -1;//保持屏幕亮
    public int isVibrate = -1;//震动
    public int isMusic = -1;//音乐
    public int isCalendarStyle = -1;//日历风格
    /**
     * Starts at 0, the same default that MIGRATION_10_11 gives dead_line_time.
     */
    public long deadlineTime;
    public String company;

    /**
     * Only id is set. Strings stay null, type stays 0 and the booleans stay false. The five
     * setting ints stay -1, and pid, minutes and deadlineTime stay 0.
     */
    public Plan(long id) {
        this.id = id;
    }


    /**
     * TextUtils.isEmpty is true for both null and "", so callers never get null here. The field
     * itself still holds whatever setCompany stored.
     */
    public String getCompany() {
        if (TextUtils.isEmpty(company)) {
            return "";
        }
        return company;
    }

    public long getDeadlineTime() {
        return deadlineTime;
    }

    public long getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getIsCalendarStyle() {
        return isCalendarStyle;
    }

    public int getIsMusic() {
        return isMusic;
    }

    public int getIsScreenOn() {
        return isScreenOn;
    }

    public int getIsTicking() {
        return isTicking;
    }

    public int getIsVibrate() {
        return isVibrate;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getName() {
        return name;
    }

    public String getNfc() {
        return nfc;
    }

    public int getPid() {
        return pid;
    }

    public int getType() {
        return type;
    }

    public boolean isArchive() {
        return isArchive;
    }

    public boolean isLockMachine() {
        return lockMachine;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setArchive(boolean archive) {
        isArchive = archive;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDeadlineTime(long deadlineTime) {
        this.deadlineTime = deadlineTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsCalendarStyle(int isCalendarStyle) {
        this.isCalendarStyle = isCalendarStyle;
    }

    public void setIsMusic(int isMusic) {
        this.isMusic = isMusic;
    }

    public void setIsScreenOn(int isScreenOn) {
        this.isScreenOn = isScreenOn;
    }

    public void setIsTicking(int isTicking) {
        this.isTicking = isTicking;
    }

    public void setIsVibrate(int isVibrate) {
        this.isVibrate = isVibrate;
    }

    public void setLockMachine(boolean lockMachine) {
        this.lockMachine = lockMachine;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNfc(String nfc) {
        this.nfc = nfc;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setType(int type) {
        this.type = type;
    }

}
