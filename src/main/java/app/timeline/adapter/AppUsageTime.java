/*
 * Plain mutable pair of longs, both starting at zero.
 */
package app.timeline.adapter;

//统计一个应用的使用时间：最近一次回到前台的时间和累计时间
public class AppUsageTime {
    public long resumeTime;
    public long totalTime;
}
