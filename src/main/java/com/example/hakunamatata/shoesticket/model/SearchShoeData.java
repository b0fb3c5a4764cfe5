/*
 * Holds one shoe stock row as ten text values. These cover its record id, stock, style, size and
 * color codes, display names, size and quantity. The values are set together by the constructor
 * and then read or replaced one at a time, either directly through the public fields or through
 * the getters and setters.
 */
package com.example.hakunamatata.shoesticket.model;

public class SearchShoeData {
    public String ID;
    public String StockCode;
    public String StyleCode;

    /**
     * Every code here, including SizeID, is kept as text, so ids are compared as strings and never
     * as numbers.
     */
    public String SizeID;
    public String ColorCode;
    public String ShoeName;
    public String StyleName;
    public String ColorName;
    /**
     * Size and Quantity are also plain strings; nothing in this class parses or range-checks them,
     * so a value such as "12" must be converted by whoever needs a number.
     */
    public String Size;
    public String Quantity;

    /**
     * Takes ten String arguments in a fixed order and assigns each one to the field of the same
     * name. Because every argument has the same type, swapping two of them still compiles, so
     * callers must keep this exact order.
     */
    public SearchShoeData(String ID, String StockCode, String StyleCode, String SizeID, String ColorCode, String ShoeName, String StyleName, String ColorName, String Size, String Quantity) {
        this.ID = ID;
        this.StockCode = StockCode;
        this.StyleCode = StyleCode;
        this.SizeID = SizeID;
        this.ColorCode = ColorCode;
        this.ShoeName = ShoeName;
        this.StyleName = StyleName;
        this.ColorName = ColorName;
        this.Size = Size;
        this.Quantity = Quantity;
    }
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getStockCode() {
        return StockCode;
    }

    public void setStockCode(String StockCode) {
        this.StockCode = StockCode;
    }

    public String getStyleCode() {
        return StyleCode;
    }

    public void setStyleCode(String StyleCode) {
        this.StyleCode = StyleCode;
    }

    public String getSizeID() {
        return SizeID;
    }

    // set SizeID
    public void setSizeID(String SizeID) {this.SizeID = SizeID;}

    // return ColorCode
    public String getColorCode() {return ColorCode;}

    public void setColorCode(String ColorCode) {this.ColorCode = ColorCode;}

    public String getShoeName() {
        return ShoeName;
    }

    /**
     * The parameter is spelled differently from the field, so the "this." prefix is not strictly
     * needed here, but the assignment is the same as in the other setters.
     */
    public void setShoeName(String shoeName) {
        this.ShoeName = shoeName;
    }

    // get StyleName
    public String getStyleName() {return StyleName;}

    public void setStyleName(String StyleName) {this.StyleName = StyleName;}

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String ColorName) {
        this.ColorName = ColorName;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String Size) {
        this.Size = Size;
    }

    public String getQuantity() {return Quantity;}

    public void setQuantity(String Quantity) {this.Quantity = Quantity;}

}
