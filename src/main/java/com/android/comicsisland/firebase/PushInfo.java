/*
 * Plain mutable holder for one push payload, a route code, its argument and a title, which
 * PushRouter keeps through setPushInfo and getPushInfo.
 */
package com.android.comicsisland.firebase;

public class PushInfo {

    /**
     * Holds a decimal string; buildIntent passes it to Integer.parseInt, so a value such as "4"
     * works but "x4" yields no intent.
     */
    private String targetMethod; //推送跳转类型，见 PushRouter.buildIntent
    /**
     * Its meaning depends on the code; some codes expect several parts joined by '|', such as
     * "123|3".
     */
    private String targetArgument;
    private String title;

    public PushInfo(String targetMethod, String targetArgument, String title) {
        this.targetMethod = targetMethod;
        this.targetArgument = targetArgument;
        this.title = title;
    }

    public String getTargetMethod() {
        return targetMethod;
    }

    public void setTargetMethod(String targetMethod) {
        this.targetMethod = targetMethod;
    }

    public String getTargetArgument() {
        return targetArgument;
    }

    public void setTargetArgument(String targetArgument) {
        this.targetArgument = targetArgument;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
