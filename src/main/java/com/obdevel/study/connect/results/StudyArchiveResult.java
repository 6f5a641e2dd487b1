package com.obdevel.study.connect.results;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The four archive fields are read from the JSON keys "1" through "4", not from their Java names.
 */
public class StudyArchiveResult extends Result{

    /**
     * The JSON key "1" maps here.
     */
    @JSONField(name = "1")  
    private String privateArchive;       //private
    /**
     * The JSON key "2" maps here.
     */
    @JSONField(name = "2")  
    private String storeArchive;    

    /**
     * The JSON key "3" maps here.
     */
    @JSONField(name = "3")  
    private String recommendArchive;

    /**
     * The JSON key "4" maps here. Renaming any of these fields has no effect on the JSON mapping,
     * but changing a name value in the annotation does.
     */
    @JSONField(name = "4")  
    private String wishArchive;

    /**
     * @return the privateArchive
     */
    public String getPrivateArchive() {
        return privateArchive;
    }

    /**
     * @param privateArchive the privateArchive to set
     */
    public void setPrivateArchive(String privateArchive) {
        this.privateArchive = privateArchive;
    }

    /**
     * @return the storeArchive
     */
    public String getStoreArchive() {
        return storeArchive;
    }

    /**
     * @param storeArchive the storeArchive to set
     */
    public void setStoreArchive(String storeArchive) {
        this.storeArchive = storeArchive;
    }

    /**
     * @return the recommendArchive
     */
    public String getRecommendArchive() {
        return recommendArchive;
    }

    /**
     * @param recommendArchive the recommendArchive to set
     */
    public void setRecommendArchive(String recommendArchive) {
        this.recommendArchive = recommendArchive;
    }

    /**
     * @return the wishArchive
     */
    public String getWishArchive() {
        return wishArchive;
    }

    /**
     * @param wishArchive the wishArchive to set
     */
    public void setWishArchive(String wishArchive) {
        this.wishArchive = wishArchive;
    }
    
    @Override
    public String toString() {
        return "StudyArchiveResult [privateArchive=" + privateArchive
                + ", storeArchive=" + storeArchive + ", recommendArchive="
                + recommendArchive + ", wishArchive=" + wishArchive + "]";
    }

}
