/*
 * Orders FTDI devices by serial number, which refresh uses to fix each device's id.
 */
package com.alvotro.relaycommandlinetool;

import com.ftdi.FTDevice;

import java.util.Comparator;

final class SerialNumberComparator implements Comparator<FTDevice>
{
    @Override
    public final int compare(FTDevice x, FTDevice y) 
    {
        return x.getDevSerialNumber().compareTo(y.getDevSerialNumber());
    }
}
