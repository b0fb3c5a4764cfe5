/*
 * Pairs a style code with its readable style name and a record id. All three are text values that
 * stay open to change through the public fields and through the plain accessors.
 */
package com.example.hakunamatata.shoesticket.model;

public class StyleCodeData {
    public String ID;
    public String StyleCode;
    public String StyleName;

    /**
     * Copies the three arguments in order: id, then code, then name. No values are validated.
     */
    public StyleCodeData(String ID, String styleCode, String styleName)
    {
        this.ID = ID;
        this.StyleCode = styleCode;
        this.StyleName = styleName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getStyleCode() {
        return StyleCode;
    }

    public void setStyleCode(String styleCode) {
        this.StyleCode = styleCode;
    }

    public String getStyleName() {
        return StyleName;
    }

    public void setStyleName(String styleName) {
        this.StyleName = styleName;
    }
}
