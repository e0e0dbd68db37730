package com.torravia;

/**
 * One entry of the "results" of a Google reverse-geocode reply (see ListModel); only the address
 * text is read.
 */
public class ResultModel {
    private String formatted_address = null;

    public String getFormatted_address() {
        return formatted_address;
    }
}
