/*
 * Two public strings with no logic; both are set by whoever posts the message.
 */
package com.android.comicsisland.bean;

/**
 * EventBus message carrying the phone number typed for an SMS payment; flag says what it is for
 * ("sms_input_phone_number").
 */
public class PhoneNumberBean {

    public String flag;
    public String phoneNumber;
}
