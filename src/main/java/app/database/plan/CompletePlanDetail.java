/*
 * A CompletePlan row joined with its plan's name, filled by the join readers.
 */
package app.database.plan;

public class CompletePlanDetail {
    public int cpid;

    public int pid;
    public long startTime;
    public long beginTime;
    public long completeTime;
    public boolean isShowText;
    public String text;

    /**
     * The only accessor; every other field is read directly.
     */
    public String getText() {
        return text;
    }

    public String name;
}
