/*
 * Result carrying one string of archive identifiers, kept exactly as received and not split.
 */
package com.obdevel.study.connect.results;

public class ChangeArchiveResult extends Result {

    public String getArchiveIds() {
        return archiveIds;
    }
    public void setArchiveIds(String archiveIds) {
        this.archiveIds = archiveIds;
    }
    private String archiveIds;
    
    
    @Override
    public String toString() {
        return "ChangeArchiveResult [archiveIds=" + archiveIds + "]";
    }
}
