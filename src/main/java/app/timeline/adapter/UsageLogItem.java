/*
 * Plain holder whose two public fields are read by UsageLogAdapter's comparator and its rows.
 */
package app.timeline.adapter;

//系统记录的一次应用切换：时间和应用名
public class UsageLogItem {
    public long time;
    public String label;

    public UsageLogItem(long time, String label) {
        this.time = time;
        this.label = label;
    }
}
