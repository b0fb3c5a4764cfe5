/*
 * Plain holder for one saved server entry. It keeps a numeric id, a display name and an address
 * string, and each value can be read or changed directly through its public field or through the
 * matching getter and setter.
 */
package com.example.hakunamatata.shoesticket.model;

public class IpAddressData {
    public int IPAddressID;
    public String IPName;
    public String IPAddress;

    /**
     * Stores the three values exactly as given, with no checks, so a null name or address stays
     * null.
     */
    public IpAddressData(int IPAddressID, String IPName, String IPAddress)
    {
        this.IPAddressID = IPAddressID;
        this.IPName = IPName;
        this.IPAddress = IPAddress;
    }

    public int getIPAddressID() {
        return IPAddressID;
    }

    public void setIPAddressID(int IPAddressID) {
        this.IPAddressID = IPAddressID;
    }

    public String getIPName() {
        return IPName;
    }

    public void setIPName(String IPName) {
        this.IPName = IPName;
    }

    public String getIPAddress() {
        return IPAddress;
    }

    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }
}
