/*
 * Getter-only record matched to a task by taskid; its status uses the same 2/4/6 stages as
 * ExtraAwardTaskBean, so it can be passed to that bean's setStatus unchanged.
 */
package com.android.comicsisland.bean;

/** The user's state of one task (taskid): status 2 started, 4 done, 6 reward taken, and when it last changed. */
public class ExtraAwardTaskStatusBean {

    private String taskid;
    private int status;
    private String updatetime;

    public String getTaskid() {
        return taskid;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
