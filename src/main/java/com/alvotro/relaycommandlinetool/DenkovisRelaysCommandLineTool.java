package com.alvotro.relaycommandlinetool;

import com.ftdi.FTDevice;

import java.util.Comparator;

final class DenkovisRelaysCommandLineTool implements Comparator
{

    DenkovisRelaysCommandLineTool(FtdiRelayBoard aThis) {}

    @Override
    public final int compare(Object o1, Object o2) 
    {
        FTDevice x = (FTDevice) o1;
        FTDevice y = (FTDevice) o2;
        return x.getDevSerialNumber().compareTo(y.getDevSerialNumber());
    }
}
