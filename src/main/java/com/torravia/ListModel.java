/*
 * Holds a status string and a list of ResultModel entries. A new instance starts with a null
 * status and an empty list, and toString numbers each entry from 1.
 */
package com.torravia;

import java.util.ArrayList;
import java.util.List;

public class ListModel {
    private String status = null;
    private List<ResultModel> results = new ArrayList<ResultModel>();


    public ListModel() {
    }

    public ListModel(String status,
                     List<ResultModel> results) {
        this.status = status;
        // The given list is stored as is, so later changes the caller makes to it show here.
        this.results = results;
    }


    public String getStatus() {
        return status;
    }
    public List<ResultModel> getResults() {
        return results;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public void setResult(List<ResultModel> results) {
        this.results = results;
    }

    /**
     * Example: status "OK" with two results gives "Status: [OK] Size: [2] 1 = [...] 2 = [...]".
     */
    public String toString() {
        String output = "Status: [" + status + "]";

        output += " Size: [" + results.size() + "]";

        for (int i = 0; i < results.size(); i++) {
            output += " " + (i + 1) + " = [" + results.get(i).toString() + "]";
        }

        return output;
    }
}
