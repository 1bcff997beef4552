/*
 * Serializable data holder for one splash ad as the ad list returns it. It records what to show
 * and for how long, where a tap leads, how often the ad may appear and when it is valid. Being
 * Serializable lets a list of them travel as an intent extra, as the tests see in the splashBeans
 * extra.
 */
package com.mirario.superapp.ui.activity.beans;

import java.io.Serializable;

public class SplashBean implements Serializable {
    private String contentUrl;
    /**
     * Display length as the server sends it; the tests send 5 and expect the same value in the
     * duration extra.
     */
    private int duration;
    /**
     * Passed on unchanged; the tests send 2 and read back 2 from the skipDuration extra.
     */
    private int skipDuration;
    private String redirectUrl;
    private String objectFit;
    /**
     * The tests use "always" and "limited"; with "limited", an ad stops being shown once the
     * stored show count reaches frequency.
     */
    private String frequencyType;
    private int frequency;
    /**
     * The tests always send "custom", which makes the following date fields apply.
     */
    private String validDateType;
    /**
     * In the tests, "include" keeps an ad only when now lies between the start and end dates, and
     * "exclude" keeps it only when now lies outside them.
     */
    private String customValidDateType;
    /**
     * Written as yyyy-MM-dd HH:mm:ss, the pattern DateRangeUtils parses.
     */
    private String customValidStartDate;
    private String customValidEndDate;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSkipDuration() {
        return skipDuration;
    }

    public void setSkipDuration(int skipDuration) {
        this.skipDuration = skipDuration;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getObjectFit() {
        return objectFit;
    }

    public void setObjectFit(String objectFit) {
        this.objectFit = objectFit;
    }

    public String getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(String frequencyType) {
        this.frequencyType = frequencyType;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getValidDateType() {
        return validDateType;
    }

    public void setValidDateType(String validDateType) {
        this.validDateType = validDateType;
    }

    public String getCustomValidDateType() {
        return customValidDateType;
    }

    public void setCustomValidDateType(String customValidDateType) {
        this.customValidDateType = customValidDateType;
    }

    public String getCustomValidStartDate() {
        return customValidStartDate;
    }

    public void setCustomValidStartDate(String customValidStartDate) {
        this.customValidStartDate = customValidStartDate;
    }

    public String getCustomValidEndDate() {
        return customValidEndDate;
    }

    public void setCustomValidEndDate(String customValidEndDate) {
        this.customValidEndDate = customValidEndDate;
    }
}
