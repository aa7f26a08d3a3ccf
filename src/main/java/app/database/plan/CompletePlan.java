/*
 * One row of the CompletePlan table, kept in public fields that CompletePlanDaoImpl binds on
 * insert and fills on read. The readers pass pid, startTime and beginTime to the constructor and
 * assign every other field afterwards.
 */
package app.database.plan;

public class CompletePlan {
    /**
     * Stays 0 until a row is read back; the insert binds 0 as NULL rather than as a key.
     */
    public int cpid;

    public int pid;

    public long startTime;
    public long beginTime;
    public long completeTime;

    public boolean pause;
    public long pauseTime;

    public boolean isShowText;
    public String text;

    public CompletePlan(int pid, long startTime, long beginTime) {
        this.pid = pid;
        this.startTime = startTime;
        this.beginTime = beginTime;
    }

    /**
     * Prints the key, the times and the pause state; isShowText and text are left out.
     */
    @Override public String toString() {
        return "CompletePlan{" +
                "cpid=" + cpid +
                ", pid=" + pid +
                ", startTime=" + startTime +
                ", beginTime=" + beginTime +
                ", completeTime=" + completeTime +
                ", pause=" + pause +
                ", pauseTime=" + pauseTime +
                '}';
    }
}
