/*
 * Drives a relay board through an MCP2200 USB HID device: it opens the device by list index or
 * serial number, sets pin directions from the board type, then reads and writes the output bits,
 * answering with strings such as "OK", "Error" or bit patterns. The device handle is static, so
 * each constructor replaces it for every instance. Bit patterns put relay 1 first and are four
 * characters for board type 0, eight otherwise. The licence check and the licence copy both key on
 * the handle's serial number.
 */
package com.alvotro.relaycommandlinetool;

import com.alvotro.libs.alvotroHID.Devices.hidDevMCP2200;
import com.alvotro.libs.alvotroHID.Enums.Libraries;
import com.alvotro.libs.alvotroHID.Enums.Status;
import com.alvotro.libs.alvotroHID.Utils.HidInfo;

import java.util.ArrayList;

public final class Mcp2200RelayBoard extends RelayBoard
{
    private static hidDevMCP2200 device;
    
    @Override
    public final String checkLicense()
    {
        commandLineTool = new com.alvotro.relaycommandline.AlvotroRelayCommandsLineTool(device);   
        com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool l;
        // Passing true lets the check contact the licence service when no local licence matches.
        l = commandLineTool.d6ff43cfc1b50740735fa6898a26d64(device.getSerialNumber(), true);
        
        // Only these three constants count as licensed; any other becomes its message text, so
        // callers can detect success only by the exact string "OK".
        if (l == com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool.OURS_LASER_OK ||
            l == com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool.OURS_FIRST_TIME ||
            l == com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool.OURS_ALREADY_HERE)
        {
            return "OK";
        }
        else
        {
            return l.toString();
        }
    }
            
    Mcp2200RelayBoard()
    {
        device = new hidDevMCP2200();
    }
    
    /**
     * The byte argument only selects this constructor, which creates the handle through the
     * hid4java backend with 1000 as its second argument.
     */
    Mcp2200RelayBoard(byte b)
    {
        device = new hidDevMCP2200(Libraries.hid4java, 1000);
    }
    
    /**
     * Builds the direction byte for the board type and writes it; any failure, including a bad
     * turn code, is rethrown as a plain Exception that open reports as "Error".
     */
    private void applyIoDirections()throws Exception
    {
        byte directions = 0;
        
        try
        {
            //inverted model
            if (relayType == 6)
            {
                directions = 0;
                // turnCode is parsed as binary before its length is checked, so a non-binary code
                // fails here; "1010" gives data 10.
                byte data = (byte)Integer.parseInt(turnCode, 2);
                
                if (turnCode.length() != 4)
                    throw new Exception();

                // Each code bit that is 0 sets a mirrored direction bit (bit 0 to 7, 1 to 6, 2 to
                // 5, 3 to 4); for "1010" bits 0 and 2 are clear, so directions becomes 0xA0.
                if (getBit(data, 0) == 0)
                    directions = (byte)setBit(directions, 7, 1);
                if (getBit(data, 1) == 0)
                    directions = (byte)setBit(directions, 6, 1);
                if (getBit(data, 2) == 0)
                    directions = (byte)setBit(directions, 5, 1);
                if (getBit(data, 3) == 0)
                    directions = (byte)setBit(directions, 4, 1);
            }
            else if (relayType == 7)
            {
                // Type 7 sets all eight direction bits; types 0 and 1 clear them, and any other
                // type keeps the initial 0.
                directions = (byte)0xFF;
            }
            //4 relay
            else if (relayType == 0)
            {
                directions = 0x00;
            }
            //8 relay
            else if (relayType == 1)
            {
                directions = 0x00;
            }
            device.WriteIODirections(directions);
        }
        catch(Exception ex){throw new Exception();}
    }
    
    @Override
    public final String open(int deviceId)
    {
        if (device.openByID(deviceId) == Status.HID_ERROR)
            return "Error";
        
        // Directions are applied right after opening, so relayType and, for type 6, turnCode must
        // be set before open is called.
        try {applyIoDirections();}
        catch(Exception ex){return "Error";}
        return "OK";
    }
    
    @Override
    public final String open(String id)
    {
        if (device.openBySerialNumber(id) == Status.HID_ERROR)
            return "Error";
        
        try {applyIoDirections();}
        catch(Exception ex){return "Error";}
        return "OK";
    }
       
    @Override
    public final String close()
    {
        if (device.close() == Status.HID_ERROR)
            return "OK";
        return "OK";
    }
    
    @Override
    public final String readStates()
    {
        try
        {
            // The byte is masked to 0..255, zero-padded to the board's width and reversed so relay
            // 1 comes first; 0x05 on an 8-relay board gives "10100000".
            if (relayType == 0) //4 Relays Board
                return new StringBuilder(String.format("%4s", Integer.toBinaryString(device.ReadInputsOutputs() & 0xFF)).replace(' ', '0')).reverse().toString();
            else
                return new StringBuilder(String.format("%8s", Integer.toBinaryString(device.ReadInputsOutputs() & 0xFF)).replace(' ', '0')).reverse().toString();
        }
        catch(Exception ex){return "Error";}
    }
    
    @Override
    public final String readRelay(int relayNumber)
    {
        try 
        {
            // Relay n maps to bit n-1, so relay 3 tests mask 4.
            if ((device.ReadInputsOutputs() & 1 << (relayNumber - 1)) != 0)
                return "1";
            return "0";
        }
        catch(Exception ex){return "Error";}
    }
    
    @Override
    public final String readSensor()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String readSensorStatus()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String writeOutputs(String data)
    {
        try
        {
            // Reversing before parsing makes the first character bit 0, matching readStates:
            // "1100" becomes 3, turning relays 1 and 2 on; non-binary characters throw and give
            // "Error".
            int bitmap = Integer.parseInt(new StringBuilder(data).reverse().toString(), 2);
            if (device.WreiteDefaultOutputs((byte)bitmap) == Status.HID_ERROR)
                return "Error";
        }
        catch (Exception ex){return "Error";}
        return "OK";
    }
    
    @Override
    public final String setRelay(int relayNumber, int state)
    {
        byte current, finalBitmap;
        byte mask;
        
        try
        {
            // Read-modify-write: only the chosen relay's bit changes, the rest keep their read
            // state; relay 8 gives mask 0x80.
            current = (byte)device.ReadInputsOutputs();
            mask = (byte)(1 << (relayNumber - 1));

            if (state == 0)
                finalBitmap = (byte)(current & ~mask);
            else
                finalBitmap = (byte)(current | mask);

            if (device.WreiteDefaultOutputs(finalBitmap) == Status.HID_ERROR)
                return "Error";

            // The returned pattern is the one just written, not a fresh read.
            if (relayType == 0)  //4 Relays Board
                return new StringBuilder(String.format("%4s", Integer.toBinaryString(finalBitmap & 0xFF)).replace(' ', '0')).reverse().toString();
            else
                return new StringBuilder(String.format("%8s", Integer.toBinaryString(finalBitmap & 0xFF)).replace(' ', '0')).reverse().toString();
        }
        catch(Exception ex){return "Error";}
    }

    @Override
    public final String setAllOn()
    {
        try
        {
            // All eight bits are written even on a four-relay board; only the returned pattern is
            // shorter.
            if (device.WreiteDefaultOutputs((byte)0xFF) == Status.HID_ERROR)
                return "Error";
            if (relayType != 0) //8 Relays Board
                return "11111111";
            else
                return "1111";
        }
        catch(Exception ex){return "Error";}
    }

    @Override
    public final String setAllOff()
    {
        try
        {
            if (device.WreiteDefaultOutputs((byte)0x00) == Status.HID_ERROR)
                return "Error";
            if (relayType != 0) //8 Relays Board
                return "00000000";
            else
                return "0000";
        }
        catch(Exception ex){return "Error";}
    }

    @Override
    public final int listDevices()
    {
        int i, count = 0;
        ArrayList<HidInfo> devices;
        
        try
        {
            devices = device.ListAllDevices_HidInfo();
            for(i = 0; i < devices.size(); i++)
            {
                HidInfo info = devices.get(i);
                // The printed id is the position in this list, the same index open(int) receives.
                System.out.println(String.format("%s [%s %s] [id=%d]", info.getSreialNumber(), info.getProduct(), info.getManufacturer(), i));
            }
            count = devices.size();
        }
        catch(Exception ex){return -1;}
        
        // -1 on an exception keeps failure apart from a count of zero devices.
        return count;
    }

    @Override
    public final void refresh()
    {
    }

    @Override
    public final void saveLicense(String to)
    {
        // The argument is the source folder; the licence named from serial plus "MCP" is copied
        // from it into the user's home directory.
        DenkovisRelayCommandLinesTool.copyLicense(to, device.getSerialNumber() + "MCP");
    }
}
