/*
 * Result wrapping a nested VerifyCode, itself a Result, under the property result. Callers reach
 * checkCodeId, serialNumber and intervalTime through getResult.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.VerifyCode;

public class VerifyResult extends Result {

    private static final long serialVersionUID = 1L;
    
    
     /**
      * Null until set, so check it before calling methods on getResult.
      */
     private VerifyCode result;

     /**
      * @return the result
      */
     public VerifyCode getResult() {
         return result;
     }

     /**
      * @param result
      *            the result to set
      */
     public void setResult(VerifyCode result) {
         this.result = result;
     }

     @Override
     public String toString() {
         return "VerifyResult [result=" + result + "]";
     }

}
