/*
 * Getter-only holder of three independent task lists. Any group the server leaves out stays null,
 * so each list must be checked before it is iterated.
 */
package com.android.comicsisland.bean;

import java.util.List;

/** The task centre's tasks by group: daily tasks, activity tasks and new user (normal) tasks. */
public class AwardTaskInfoBean {

    private List<ExtraAwardTaskBean> daytask;
    private List<ExtraAwardTaskBean> activitytask;
    private List<ExtraAwardTaskBean> normaltask;

    public List<ExtraAwardTaskBean> getDaytask() {
        return daytask;
    }

    public List<ExtraAwardTaskBean> getActivitytask() {
        return activitytask;
    }

    public List<ExtraAwardTaskBean> getNormaltask() {
        return normaltask;
    }
}
