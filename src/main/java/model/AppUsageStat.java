package model;

/**
 * Running totals of one package while the usage events are read.
 */
public class AppUsageStat {
    public long lastResumeTime;
    public long totalTime;
}
