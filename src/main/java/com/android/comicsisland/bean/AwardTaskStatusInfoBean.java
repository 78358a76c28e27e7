/*
 * Getter-only holder of three status lists, one per task group. No field here links a status entry
 * to its task, and any group missing from the answer stays null.
 */
package com.android.comicsisland.bean;

import java.util.List;

/** The user's task states by group, matching AwardTaskInfoBean's groups. */
public class AwardTaskStatusInfoBean {

    private List<ExtraAwardTaskStatusBean> daytask;
    private List<ExtraAwardTaskStatusBean> activitytask;
    private List<ExtraAwardTaskStatusBean> normaltask;

    public List<ExtraAwardTaskStatusBean> getDaytask() {
        return daytask;
    }

    public List<ExtraAwardTaskStatusBean> getActivitytask() {
        return activitytask;
    }

    public List<ExtraAwardTaskStatusBean> getNormaltask() {
        return normaltask;
    }
}
