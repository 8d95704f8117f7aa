/*
 * Plain holder of one row's strings, with no checks: every field starts null and each setter
 * stores its argument as given, so a field never set reads back null. The button text later
 * decides which booking URL a tap opens, and the date and class code are put into that URL.
 */
package com.welnodor.itc;

/**
 * One date's availability row: both class codes and statuses, the two booking button texts and
 * the date. AvailActivity fills it and AvailabilityAdapter shows it.
 */
public class Availability {
    /**
     * Fields pair by number: class1Code goes with class1Status and button1Text, and class2Code
     * with class2Status and button2Text.
     */
    private String class1Code;
    private String class2Code;
    private String class1Status;
    private String class2Status;
    private String button1Text;
    private String button2Text;
    private String date;

    public String getClass1Code() {
        return class1Code;
    }

    public void setClass1Code(String class1Code) {
        this.class1Code = class1Code;
    }

    public String getClass2Code() {
        return class2Code;
    }

    public void setClass2Code(String class2Code) {
        this.class2Code = class2Code;
    }

    public String getClass1Status() {
        return class1Status;
    }

    public void setClass1Status(String class1Status) {
        this.class1Status = class1Status;
    }

    public String getClass2Status() {
        return class2Status;
    }

    public void setClass2Status(String class2Status) {
        this.class2Status = class2Status;
    }

    public String getButton1Text() {
        return button1Text;
    }

    public void setButton1Text(String button1Text) {
        this.button1Text = button1Text;
    }

    public String getButton2Text() {
        return button2Text;
    }

    public void setButton2Text(String button2Text) {
        this.button2Text = button2Text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
