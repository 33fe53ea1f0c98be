/*
 * Drives FTDI relay boards through the driver's asynchronous bit-bang mode, where each relay is
 * one data pin. refresh loads the connected devices sorted by serial number, and a device's
 * position in that list is the id shared by listDevices, open(int) and the numeric form of the
 * command line. Relay changes read the current pins, alter the relay bits, write them back and
 * report the states read from the device. The 4-relay board also carries a temperature sensor,
 * read by bit-banging I2C on the two pins its relays leave free.
 */
package com.alvotro.relaycommandlinetool;

import com.ftdi.BitModes;
import com.ftdi.FTD2XXException;
import com.ftdi.FTDevice;

import java.util.ArrayList;
import java.util.List;

import static com.alvotro.relaycommandlinetool.ErrorMessages.errorMessages;

public final class FtdiRelayBoard extends RelayBoard
{
    /**
     * Starts empty; refresh replaces it, and ids are positions in it.
     */
    private List<FTDevice> devices = new ArrayList<>();
    private FTDevice device;
    /**
     * Relay pin states saved during a sensor read, so each I2C write leaves the relays as they
     * were.
     */
    private int relays;

    @Override
    public final String checkLicense()
    {
        return "OK";
    }

    @Override
    public final void refresh()
    {
        try
        {
            // On a driver error the previous list is kept.
            devices = FTDevice.getDevices();
            // Sorting gives DAE0001A id 0 even when DAE0002B is found first.
            devices.sort(new SerialNumberComparator());
        }
        catch (FTD2XXException ex){}
    }

    @Override
    public final int listDevices()
    {
        for (int i = 0; i < devices.size(); i++)
            System.out.println(String.format("%s [%s] [id=%d]", devices.get(i).getDevSerialNumber(), devices.get(i).getDevDescription(), i));
        return devices.size();
    }

    @Override
    public final String open(int id)
    {
        // open(String) passes -1 for an unknown serial number, which is refused here.
        if (id < 0 || id >= devices.size())
            return "Error";
        device = devices.get(id);
        try
        {
            device.open();
            // 0xAA makes only D1, D3, D5 and D7 outputs for the 4-relay board, leaving D0 and D2
            // for the sensor; the other types drive all eight pins.
            device.setBitMode((byte)(relayType == 0 ? 0xAA : 0xFF), BitModes.BITMODE_ASYNC_BITBANG);
        }
        catch (FTD2XXException ex){return "Error";}
        return "OK";
    }

    @Override
    public final String open(String id)
    {
        refresh();
        return open(devices.stream().map(FTDevice::getDevSerialNumber).toList().indexOf(id));
    }

    @Override
    public final String close()
    {
        try
        {
            // device stays null when open never reached a device.
            if (device != null)
                device.close();
        }
        catch (FTD2XXException ex){return "Error";}
        return "OK";
    }

    private int outputs()
    {
        return relayType == 0 ? 4 : relayType == 1 ? 8 : 16;
    }

    // 4 relays on D1, D3, D5, D7; 8 relays on D0 to D7; 16 relays on two bytes
    private int pin(int relayNumber)
    {
        // Relay 4 of 4 is pin 7, and relay 12 of 16 is pin 11, which is bit 3 of the second byte.
        return relayType == 0 ? 2 * relayNumber - 1 : relayNumber - 1;
    }

    private int readPins() throws FTD2XXException
    {
        byte[] data = new byte[relayType == 2 ? 2 : 1];
        device.read(data);
        // The second byte is read only for 16 relays and supplies bits 8 to 15.
        return data[0] & 0xFF | (data.length > 1 ? (data[1] & 0xFF) << 8 : 0);
    }

    private String writePins(int pins) throws FTD2XXException
    {
        // Writes the low byte first, matching readPins.
        device.write(relayType == 2 ? new byte[]{(byte)pins, (byte)(pins >> 8)} : new byte[]{(byte)pins});
        // The answer is read back from the device after the write.
        return readStates();
    }

    @Override
    public final String readStates()
    {
        StringBuilder states = new StringBuilder();
        try
        {
            int pins = readPins();
            // Relay 1 comes first, so relay 3 on an 8-relay board reads 00100000.
            for (int i = 1; i <= outputs(); i++)
                states.append(getBit(pins, pin(i)));
        }
        catch (FTD2XXException ex){return "Error";}
        return states.toString();
    }

    @Override
    public final String readRelay(int relayNumber)
    {
        try {return String.valueOf(getBit(readPins(), pin(relayNumber)));}
        catch (FTD2XXException ex){return "Error";}
    }

    @Override
    public final String setRelay(int relayNumber, int state)
    {
        try {return writePins(setBit(readPins(), pin(relayNumber), state));}
        catch (FTD2XXException ex){return "Error";}
    }

    private String write(String data)
    {
        try
        {
            // Starting from the current pins keeps non-relay bits, such as the sensor lines,
            // unchanged; data needs at least outputs() characters of 0 or 1.
            int pins = readPins();
            for (int i = 1; i <= outputs(); i++)
                pins = setBit(pins, pin(i), data.charAt(i - 1) - '0');
            return writePins(pins);
        }
        catch (FTD2XXException ex){return "Error";}
    }

    @Override
    public final String writeOutputs(String data)
    {
        // Any answer other than Error becomes OK.
        return write(data).equals("Error") ? "Error" : "OK";
    }

    @Override
    public final String setAllOn()
    {
        return write("1".repeat(outputs()));
    }

    @Override
    public final String setAllOff()
    {
        return write("0".repeat(outputs()));
    }

    // I2C to the TCN75A of the 4 relay board: SCL on D0, SDA on D2, released to 1 by leaving it out of the mask
    private void i2c(int scl, int sda) throws FTD2XXException
    {
        // 0xAB drives the relay pins and SCL; SDA joins the mask only to pull it low, and
        // otherwise it floats high.
        device.setBitMode((byte)(0xAB | (sda == 0 ? 0x04 : 0)), BitModes.BITMODE_ASYNC_BITBANG);
        // Relay bits are rewritten from relays, and SDA's bit in this byte is 0, so SDA is low
        // whenever it is in the mask.
        device.write(new byte[]{(byte)(relays | scl)});
    }

    private int clock(int sda) throws FTD2XXException
    {
        i2c(0, sda);
        i2c(1, sda);
        // Bit 2 of the pin levels is SDA, sampled while SCL is high.
        int read = getBit(device.getBitMode(), 2);
        i2c(0, sda);
        return read;
    }

    private int readByte(int ack) throws FTD2XXException
    {
        int value = 0;
        for (int i = 0; i < 8; i++)
            value = value << 1 | clock(1);
        // The ninth clock sends ack: 0 asks for another byte and 1 ends the read.
        clock(ack);
        return value;
    }

    private Double temperature() throws FTD2XXException
    {
        Double temperature = null;
        // Must be set before the first i2c call, which writes it back to the relay pins.
        relays = readPins() & 0xAA;
        i2c(1, 1);
        // SDA falling while SCL is high is the I2C start condition.
        i2c(1, 0);          //START
        i2c(0, 0);
        // The address byte 0x91 goes out most significant bit first.
        for (int i = 7; i >= 0; i--)
            clock(getBit(0x91, i));
        // With SDA released, a low level on the ninth clock is the device's acknowledgement;
        // without it temperature stays null.
        if (clock(1) == 0)  //ACK
            temperature = (byte)readByte(0) + (readByte(1) & 0x80) / 256.0;
        i2c(0, 0);
        i2c(1, 0);
        // SDA rising while SCL is high is the stop condition.
        i2c(1, 1);          //STOP
        // Restores the relay-only mask that open sets for the 4-relay board.
        device.setBitMode((byte)0xAA, BitModes.BITMODE_ASYNC_BITBANG);
        return temperature;
    }

    private String sensor(boolean status)
    {
        try
        {
            Double temperature = temperature();
            // No acknowledgement gives message 17, and a driver error gives message 18.
            if (temperature == null)
                return errorMessages[17];
            return status ? "OK" : temperature.toString();
        }
        catch (FTD2XXException ex){return errorMessages[18];}
    }

    @Override
    public final String readSensor()
    {
        return sensor(false);
    }

    @Override
    public final String readSensorStatus()
    {
        return sensor(true);
    }

    @Override
    public final void saveLicense(String path)
    {
    }
}
