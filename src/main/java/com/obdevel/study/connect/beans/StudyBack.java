/*
 * Holds one background choice for a picker: a Drawable, a default flag and a selection flag, all
 * with plain getters and setters.
 */
package com.obdevel.study.connect.beans;

import android.graphics.drawable.Drawable;

/**
 * 书房背景图 (not JSON).
 */
public class StudyBack {

    private Drawable drawable;
    /**
     * true for the bundled backgrounds
     */
    private boolean isDefault;
    /**
     * Nothing here clears this flag on other items, so a list that allows only one selection must
     * reset the others itself.
     */
    private boolean select;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
