/*
 * Serializable holder of a user id, a home id and a GeneralWidgetModel. Only the widget model has
 * a getter and setter; userId and homeId have no accessors in this class.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

public class GeneralAllModel implements Serializable {
    private int userId;
    private int homeId;
    private GeneralWidgetModel iGeneralWidgetModel;

    public GeneralWidgetModel getiGeneralWidgetModel() {
        return iGeneralWidgetModel;
    }

    public void setiGeneralWidgetModel(GeneralWidgetModel iGeneralWidgetModel) {
        this.iGeneralWidgetModel = iGeneralWidgetModel;
    }
}
