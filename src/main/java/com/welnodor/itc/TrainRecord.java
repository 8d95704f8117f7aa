package com.welnodor.itc;

/**
 * One saved recent train as TrainDbHelper reads it back: its row id, number, name, origin and
 * destination codes, and its schedule JSON.
 */
public class TrainRecord {
    private int id;
    private String trainNum;
    private String trainName;
    private String fromStn;
    private String toStn;
    private String json;

    public TrainRecord(int id, String trainNum, String trainName, String fromStn, String toStn,
                       String json) {
        this.id = id;
        this.trainNum = trainNum;
        this.trainName = trainName;
        this.fromStn = fromStn;
        this.toStn = toStn;
        this.json = json;
    }

    public int getId() {
        return id;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public String getTrainName() {
        return trainName;
    }

    public String getFromStn() {
        return fromStn;
    }

    public String getToStn() {
        return toStn;
    }

    public String getJson() {
        return json;
    }
}
