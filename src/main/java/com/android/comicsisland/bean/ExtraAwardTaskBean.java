/*
 * Holds one task together with its state. The status checks compare against ordered thresholds, so
 * each later stage also counts as every earlier one. enable starts true and skus starts as an
 * empty list, so a task is takeable and gives no rewards until told otherwise. status and
 * updatetime have setters only and are filled in from the matching status record.
 */
package com.android.comicsisland.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A task of the task centre (award tasks): its id, the task code (jsonvalue, e.g. "1001" daily,
 * "2001" new user, "3001" activity tasks), its type, the partner task id (coptaskid), and the
 * state merged in from the status list: status 2 started, 4 done, 6 reward taken. A task with a
 * pre task (preTaskId) can be taken (enable) only when that one is done.
 */
public class ExtraAwardTaskBean {

    /**
     * The stages rise 2 < 4 < 6; a new stage must keep this order, or the >= checks below
     * misreport it.
     */
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_DONE = 4;
    public static final int STATUS_AWARDED = 6;

    private String id;
    private String jsonvalue;
    private int type;
    private int coptaskid;
    /**
     * 0 by default, which is below every stage, so a task with no merged status counts as not
     * started.
     */
    private int status;
    private String updatetime;
    private String preTaskId;
    /**
     * Stays true unless setEnable(false) is called.
     */
    private boolean enable = true;
    /** Experience the task gives, as text ("" when it gives none). */
    private String expva;
    /** The rewards the task gives. */
    private List<SignSkusBean> skus = new ArrayList<SignSkusBean>();

    public String getId() {
        return id;
    }

    public String getJsonvalue() {
        return jsonvalue;
    }

    public int getType() {
        return type;
    }

    public int getCoptaskid() {
        return coptaskid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getExpva() {
        return expva;
    }

    /**
     * Returns the live list, which starts empty rather than null; adding to it changes the task's
     * rewards.
     */
    public List<SignSkusBean> getSkus() {
        return skus;
    }

    public String getPreTaskId() {
        return preTaskId;
    }

    public void setPreTaskId(String preTaskId) {
        this.preTaskId = preTaskId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Started (or further along). */
    public boolean isStart() {
        // With status 4: isStart is true, isFinish is true and isGetAward is false.
        return status >= STATUS_STARTED;
    }

    /** Done (or its reward already taken). */
    public boolean isFinish() {
        return status >= STATUS_DONE;
    }

    public boolean isGetAward() {
        // Only status 6 or more passes; with status 6 all three checks are true.
        return status >= STATUS_AWARDED;
    }
}
