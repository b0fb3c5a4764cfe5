/*
 * Plain holder for one ticket row, filled through a single positional constructor and read through
 * getters. All nineteen fields are public Strings, so callers can also read or write them
 * directly. Six fields have setters: the three colour fields, TicketNextStage, OrderStatus and
 * CreatedDate. The other fields change only by direct field access.
 */
package com.example.hakunamatata.shoesticket.model;

/**
 * One active ticket in the list. Every field is a String as the server sends it; CreatedDate holds
 * the creation time already formatted as "HH:mm".
 */
public class OrderData {
    public String TicketID;
    public String EmployeeID;
    public String EmployeeName;
    public String CustomerName;
    /**
     * TicketStage, ShoeName and StyleCode have no getter; code reads them through the public
     * fields.
     */
    public String TicketStage;
    /**
     * The three colour fields keep whatever colour text the server sends; this class neither
     * parses nor checks them.
     */
    public String TicketBackgroundColor;
    public String TicketGoneColor;
    public String TicketButtonColor;
    public String TicketNextStage;
    public String ShoeID;
    public String ShoeName;
    public String StockCode;
    public String StyleCode;
    public String RackLocation;
    public String ColorCode;
    /**
     * Size and CurrentStock are text, so numeric use needs parsing, as in Integer.parseInt("3"). A
     * non-numeric value would throw at that parse, not here.
     */
    public String Size;
    public String CurrentStock;
    public String OrderStatus;
    public String CreatedDate;

    /**
     * Every parameter is a String, so two arguments in the wrong order still compile. The order
     * must match the field list: for example, ShoeID is the tenth argument and CreatedDate the
     * nineteenth and last.
     */
    public OrderData(String TicketID, String EmployeeID, String EmployeeName, String CustomerName, String TicketStage, String TicketBackgroundColor, String TicketGoneColor, String TicketButtonColor, String TicketNextStage, String ShoeID, String ShoeName, String StockCode, String StyleCode, String RackLocation, String ColorCode, String Size, String CurrentStock, String OrderStatus, String CreatedDate) {
        this.TicketID = TicketID;
        this.EmployeeID = EmployeeID;
        this.EmployeeName = EmployeeName;
        this.CustomerName = CustomerName;
        this.TicketStage = TicketStage;
        this.TicketBackgroundColor = TicketBackgroundColor;
        this.TicketGoneColor = TicketGoneColor;
        this.TicketButtonColor = TicketButtonColor;
        this.TicketNextStage = TicketNextStage;
        this.ShoeID = ShoeID;
        this.ShoeName = ShoeName;
        this.StockCode = StockCode;
        this.StyleCode = StyleCode;
        this.RackLocation = RackLocation;
        this.ColorCode = ColorCode;
        this.Size = Size;
        this.CurrentStock = CurrentStock;
        this.OrderStatus = OrderStatus;
        this.CreatedDate = CreatedDate;
    }

    public String getTicketID() {
        return TicketID;
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getTicketBackgroundColor() {
        return TicketBackgroundColor;
    }

    public void setTicketBackgroundColor(String TicketBackgroundColor) {
        this.TicketBackgroundColor = TicketBackgroundColor;
    }

    public String getTicketGoneColor() {
        return TicketGoneColor;
    }

    public void setTicketGoneColor(String TicketGoneColor) {
        this.TicketGoneColor = TicketGoneColor;
    }

    public String getTicketButtonColor() {
        return TicketButtonColor;
    }

    public void setTicketButtonColor(String TicketButtonColor) {
        this.TicketButtonColor = TicketButtonColor;
    }

    public String getTicketNextStage() {
        return TicketNextStage;
    }

    public void setTicketNextStage(String TicketNextStage) {
        this.TicketNextStage = TicketNextStage;
    }

    public String getShoeID() {
        return ShoeID;
    }

    public String getStockCode() {
        return StockCode;
    }

    public String getRackLocation() {
        return RackLocation;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public String getSize() {
        return Size;
    }

    public String getCurrentStock() {
        return CurrentStock;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    /**
     * Setters assign without any check, so any string, or null, is accepted.
     */
    public void setOrderStatus(String OrderStatus) {
        this.OrderStatus = OrderStatus;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
    }
}
