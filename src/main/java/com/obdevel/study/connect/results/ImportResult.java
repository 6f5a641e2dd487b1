/*
 * Result reporting an import task's status, how many items were loaded, and when it finished.
 * getFinishTime returns a formatted date string, not the stored field.
 */
package com.obdevel.study.connect.results;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImportResult extends Result {

    private static final long serialVersionUID = 1L;
    private int taskStatus; 
    private int loadNum;
    private String finishTime;
    
    public int getTaskStatus() {
        return taskStatus;
    }
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }
    public int getLoadNum() {
        return loadNum;
    }
    public void setLoadNum(int loadNum) {
        this.loadNum = loadNum;
    }
    public String getFinishTime() {
        return toDate();
    }
    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }
    /**
     * finishTime holds Unix seconds as text, and multiplying by 1000 gives the milliseconds that
     * format expects. The date uses the default time zone. A null or non-numeric finishTime makes
     * parseLong throw NumberFormatException.
     */
    private String toDate(){
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA);
        return sdf.format(Long.parseLong(finishTime) * 1000);
    }
    
    @Override
    public String toString() {
        // Prints the raw seconds, not the formatted date.
        return "ImportResult [taskStatus=" + taskStatus + ", loadNum="
                + loadNum + ", finishTime=" + finishTime + "]";
    }
}
