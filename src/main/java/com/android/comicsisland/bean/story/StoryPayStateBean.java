/*
 * Holds a purchase answer as parsed from the API. All values are strings, and details holds the
 * bought chapters whose file names still need the host to become full URLs.
 */
package com.android.comicsisland.bean.story;

import java.util.List;

/**
 * Answer of a novel chapter purchase: status ("1" success, "0" failed, "2"/"3" balance states),
 * the download host and book, the balances left and the chapters bought.
 */
public class StoryPayStateBean {

    public String status;
    public String host;
    public String bookid;
    public String usingamount;
    public String present;
    public String ismonthly;
    public List<StoryPartPriceBean> details;
}
