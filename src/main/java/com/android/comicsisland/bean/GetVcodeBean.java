/*
 * One public string field, null until the answer is read into it.
 */
package com.android.comicsisland.bean;

/** The answer of a verification code request: the message number the code is checked against. */
public class GetVcodeBean {

    public String msgno;
}
