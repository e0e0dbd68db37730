package com.util;

/**
 * One device model of the "devices/model" reply: the model name and its number.
 */
public class Model {
    private String newmodel;
    private int pnum;

    public String getNewmodel() {
        return newmodel;
    }

    public int getPnum() {
        return pnum;
    }
}
