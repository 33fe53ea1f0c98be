/*
 * Base type for relay boards: declares the operations each board implements and holds
 * package-visible state (turn code, board type number, licence checker) that subclasses read. It
 * also gives two static bit helpers used to build direction bytes.
 */
package com.alvotro.relaycommandlinetool;

public abstract class RelayBoard
{
    String turnCode;
    int relayType;
    com.alvotro.relaycommandline.DenkovisRelayCommandLineTool commandLineTool;

    public abstract void refresh();
    public abstract String checkLicense();
    public abstract String open(int id);
    public abstract String open(String id);
    public abstract String close();
    public abstract String writeOutputs(String data);
    public abstract String setAllOn();
    public abstract String setAllOff();
    public abstract String readStates();
    public abstract String setRelay(int number, int mode);
    public abstract String readRelay(int number);
    public abstract String readSensor();
    public abstract String readSensorStatus();
    public abstract int listDevices();
    public abstract void saveLicense(String path);
    
    public static int getBit(int number, int position)
    {
        // Returns 1 or 0 for the bit at position; e.g. getBit(10, 1) is 1 and getBit(10, 0) is 0.
        return (((number & (1L << position)) != 0) ? 1 : 0);
    }

    public static int setBit(int number, int position, int value)
    {
        // Any value other than 1 clears the bit; setBit(0, 7, 1) is 128.
        return value == 1 ? number | (1 << position) : number & ~(1 << position);
    }
}
