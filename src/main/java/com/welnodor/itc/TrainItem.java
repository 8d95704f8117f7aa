/*
 * Holds one train's details as plain strings, filled through setters and read by the list
 * adapters, which put each value straight into a TextView. No field is parsed or checked, so
 * times, codes and durations keep whatever text was set, and any field never set stays null.
 */
package com.welnodor.itc;

public class TrainItem {
	
	/**
	 * The fields are package-private, so classes in com.welnodor.itc can read them directly as
	 * well as through the getters.
	 */
	String trainNum; 
    String route;
    String trainName;
    String fromCode;
    String toCode;
    String runs;
    String fromTime;
    String toTime;
    String duration;
    /**
     * Of the shown adapters, only the search adapter's row displays this value; the
     * between-stations row leaves it out.
     */
    String valid;

    // Setters and Getters

    public String getTrainNum() {
        return trainNum;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier.
     */
    public void setTrainNum(String trainNumber) {
        trainNum = trainNumber;
    }
    
    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }
    
    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getFromCode() {
        return fromCode;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    public String getToCode() {
        return toCode;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }
    
    public String getRuns() {
        return runs;
    }

    public void setRuns(String runs) {
        this.runs = runs;
    }
    
    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }
    
    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }
    
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
    
    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }


}
