/*
 * Stand-in for FTDevice of the FTDI driver library JavaFTD2XX, which no registry serves: a board is a file
 * in the folder of the property ftdi.devices, named by its serial number, holding its pins as a decimal number
 * and, on a second line, the temperature of its TCN75A. Pins out of the bit-bang mask read as 1 (pulled up).
 */
package com.ftdi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FTDevice
{
    private final File file;
    private int mask, scl = 1, sda = 1, count = -1, address, reading;
    private boolean pull;

    private FTDevice(File file)
    {
        this.file = file;
    }

    public static List<FTDevice> getDevices() throws FTD2XXException
    {
        String folder = System.getProperty("ftdi.devices");
        File[] files = folder == null ? null : new File(folder).listFiles(File::isFile);
        return new ArrayList<>(files == null ? List.of() : Arrays.stream(files).map(FTDevice::new).toList());
    }

    public String getDevSerialNumber()
    {
        return file.getName();
    }

    public String getDevDescription()
    {
        return "USB Relay Board";
    }

    /**
     * Opening does nothing in this stub, unlike JavaFTD2XX, which opens the device through the
     * D2XX driver and throws if that fails.
     */
    public void open() throws FTD2XXException
    {
    }

    public void close() throws FTD2XXException
    {
    }

    /**
     * The mode argument is ignored in this stub. JavaFTD2XX passes it with the mask to the driver.
     */
    public void setBitMode(byte mask, BitModes mode) throws FTD2XXException
    {
        this.mask = mask & 0xFF;
        lines(pins());
    }

    public byte getBitMode() throws FTD2XXException
    {
        return (byte) ((pins() & mask | ~mask) & (pull ? ~4 : ~0));
    }

    public int read(byte[] data) throws FTD2XXException
    {
        int value = pins();
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (value >> 8 * i);
        return data.length;
    }

    public int write(byte[] data) throws FTD2XXException
    {
        List<String> text = text();
        int value = pins();
        for (int i = 0; i < data.length; i++)
            value = value & ~(mask << 8 * i) | (data[i] & mask) << 8 * i;
        text.set(0, String.valueOf(value));
        try
        {
            Files.write(file.toPath(), text);
        }
        catch (IOException ex)
        {
            throw new FTD2XXException(ex.getMessage());
        }
        lines(value);
        return data.length;
    }

    private List<String> text() throws FTD2XXException
    {
        try
        {
            List<String> text = new ArrayList<>(Files.readAllLines(file.toPath()));
            if (text.isEmpty())
                text.add("");
            return text;
        }
        catch (IOException ex)
        {
            throw new FTD2XXException(ex.getMessage());
        }
    }

    private int pins() throws FTD2XXException
    {
        String first = text().get(0).trim();
        return first.isEmpty() ? 0 : Integer.parseInt(first);
    }

    private int level(int value, int pin)
    {
        return (mask & pin) == 0 || (value & pin) != 0 ? 1 : 0;
    }

    // The TCN75A at 0x48, pointing at its temperature register (in 1/256 degrees) as from power-on:
    // it follows SCL and SDA as the master drives them, and pulls SDA low for its ACK and its 0 bits.
    private void lines(int value) throws FTD2XXException
    {
        int newScl = level(value, 1), newSda = level(value, 4);
        if (scl == 1 && newScl == 1 && newSda != sda)
        {
            count = newSda == 0 ? 0 : -1;
            address = 0;
            pull = false;
        }
        else if (newScl > scl && count >= 0 && ++count <= 8)
            address = address << 1 | newSda;
        else if (newScl < scl && count == 8)
        {
            List<String> text = text();
            pull = address == 0x91 && text.size() > 1 && !text.get(1).isBlank();
            if (pull)
                reading = (int) Math.floor(Double.parseDouble(text.get(1).trim()) * 2) << 7;
            else
                count = -1;
        }
        else if (newScl < scl && count > 8)
        {
            int bit = count - 9;
            pull = bit < 17 && bit % 9 < 8 && (reading >> 15 - bit + bit / 9 & 1) == 0;
        }
        scl = newScl;
        sda = newSda;
    }
}
