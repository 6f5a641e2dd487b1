/*
 * Serializable holder of identifiers for a shelved book and a friend. The outer catId and
 * archiveId are separate from those inside bookKey, so setting one does not change the other.
 */
package com.obdevel.study.connect.beans;

import java.io.Serializable;

public class KeyInfo implements Serializable {
    
    public String catId;
    public String archiveId;// 档案id
    public String type; // 藏书状态
    public String studyId; // 藏书id
    public String uid; // 好友的用户id
    /**
     * BookKey is a non-static inner class, so this instance is bound to its enclosing KeyInfo.
     */
    public BookKey bookKey = new BookKey();
    
    /**
     * @usage 图书信息
     */
    public class BookKey implements Serializable {
        public String bookFrom;// 图书来源 0=>'检索图书后添加', 1=>'自建图书'
        public String bookId; // 本地图书id
        public String catId; // 分类id
        public String archiveId; // 档案id
    }
    
    public class MemberKey implements Serializable {
        public String uid;
    }
    
    public MemberKey memberKey = new MemberKey();
    
}
