// Stand-in for HidInfo of the maker's HID library, which no registry serves.
package com.alvotro.libs.alvotroHID.Utils;

public class HidInfo
{
    private final String serialNumber;

    public HidInfo(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getSreialNumber()
    {
        return serialNumber;
    }

    public String getProduct()
    {
        return "MCP2200";
    }

    public String getManufacturer()
    {
        return "Microchip";
    }
}
