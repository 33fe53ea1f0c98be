/*
 * Stand-in for hidDevMCP2200 of the maker's HID library, which no registry serves: a board is a file in the folder
 * of the property alvotroHID.devices, named by its serial number, holding its pins as a decimal number.
 * Pins that WriteIODirections sets to 1 are inputs: writing the outputs keeps the file's value for them.
 */
package com.alvotro.libs.alvotroHID.Devices;

import com.alvotro.libs.alvotroHID.Enums.Libraries;
import com.alvotro.libs.alvotroHID.Enums.Status;
import com.alvotro.libs.alvotroHID.Utils.HidInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class hidDevMCP2200
{
    private File file;
    private int inputs;

    public hidDevMCP2200()
    {
    }

    public hidDevMCP2200(Libraries library, int timeout)
    {
    }

    private static List<File> boards()
    {
        String folder = System.getProperty("alvotroHID.devices");
        File[] files = folder == null ? null : new File(folder).listFiles(File::isFile);
        return files == null ? List.of() : Arrays.stream(files).sorted().toList();
    }

    public ArrayList<HidInfo> ListAllDevices_HidInfo()
    {
        ArrayList<HidInfo> list = new ArrayList<>();
        for (File board : boards())
            list.add(new HidInfo(board.getName()));
        return list;
    }

    public Status openByID(int id)
    {
        List<File> boards = boards();
        if (id < 0 || id >= boards.size())
            return Status.HID_ERROR;
        file = boards.get(id);
        return Status.HID_SUCCESS;
    }

    public Status openBySerialNumber(String serialNumber)
    {
        return openByID(boards().stream().map(File::getName).toList().indexOf(serialNumber));
    }

    public Status close()
    {
        return Status.HID_SUCCESS;
    }

    public String getSerialNumber()
    {
        return file.getName();
    }

    public Status WriteIODirections(byte directions)
    {
        inputs = directions & 0xFF;
        return Status.HID_SUCCESS;
    }

    public int ReadInputsOutputs() throws IOException
    {
        String text = Files.readString(file.toPath()).trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    public Status WreiteDefaultOutputs(byte outputs)
    {
        try
        {
            Files.writeString(file.toPath(), String.valueOf(ReadInputsOutputs() & inputs | outputs & ~inputs & 0xFF));
            return Status.HID_SUCCESS;
        }
        catch (IOException ex)
        {
            return Status.HID_ERROR;
        }
    }
}
