/*
 * Runs the command-line tool end to end against file-backed boards in a temporary folder and
 * compares what it prints. setUp points the device folders, home folder and license database
 * properties at that folder, and run captures System.out around main. The tests cover listing,
 * relay commands, timers, the sensor and the argument error messages. Board states persist in the
 * files between runs within a test, so later assertions depend on earlier ones.
 */
package com.alvotro.relaycommandlinetool;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static com.alvotro.relaycommandlinetool.ErrorMessages.errorMessages;
import static org.junit.Assert.assertEquals;

public class AlvotroRelayCommandLineToolTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File ftdi;

    @Before
    public void setUp() throws Exception
    {
        // The files are created out of order, so the listing shows that ids follow serial number
        // order.
        ftdi = folder.newFolder("ftdi");
        new File(ftdi, "DAE0002B").createNewFile();
        new File(ftdi, "DAE0001A").createNewFile();
        new File(folder.newFolder("mcp"), "MCP0000001").createNewFile();
        System.setProperty("ftdi.devices", ftdi.getPath());
        System.setProperty("alvotroHID.devices", folder.getRoot() + "/mcp");
        System.setProperty("user.home", folder.getRoot().getPath());
        // License lookups go to a local address.
        System.setProperty("acme.db", "http://localhost:9/license");
    }

    private static String run(String arguments)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        AlvotroRelayCommandLineTool.main(arguments.split(" "));
        System.setOut(out);
        // Drops the final line break and joins the remaining lines with |, so several lines
        // compare as one string.
        return text.toString().replaceFirst("\\R$", "").replaceAll("\\R", "|");
    }

    @Test
    public void listsTheBoards()
    {
        // Mcp2200 boards are numbered from 0, separately from FTDI boards.
        assertEquals("DAE0001A [USB Relay Board] [id=0]|DAE0002B [USB Relay Board] [id=1]|MCP0000001 [MCP2200 Microchip] [id=0]", run("list"));
        System.setProperty("ftdi.devices", "none");
        System.setProperty("alvotroHID.devices", "none");
        // With both folders missing nothing is found, so message 3 is printed.
        assertEquals(errorMessages[3], run("list"));
    }

    @Test
    public void drivesTheRelaysOfFtdiBoards()
    {
        // The files start empty, which reads as all pins 0, so only relay 3 is on.
        assertEquals("00100000", run("DAE0001A 8 3 1"));
        // After sorting, index 0 is DAE0001A, which the previous run left with relay 3 on.
        assertEquals("1", run("0 8 3 read"));
        assertEquals("11111111", run("DAE0001A 8 all on"));
        // Index 1 is DAE0002B, and 1010 sets relays 1 and 3, which sit on pins 1 and 5.
        assertEquals("OK", run("1 4 turn 1010"));
        assertEquals("1010", run("DAE0002B 4 read"));
        // Read as a 16-relay board, those pins are relays 2 and 6, and relay 12 joins them:
        // 0100010000010000.
        assertEquals("0100010000010000", run("DAE0002B 16 12 1"));
    }

    @Test
    public void mcpBoardsStopAtTheLicenceCheck()
    {
        // A relay command on an Mcp2200 board prints the license check's no-connection answer
        // instead of relay states.
        assertEquals(com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool.NO_DB_CONNECTION.toString(), run("0 8v2 3 1"));
        assertEquals("ERROR!", run("MCP0000001 8v2 license " + folder.getRoot()));
    }

    @Test
    public void runsATimer()
    {
        // Two cycles of on for 20 ms and off for 20 ms on relay 2 print four state strings.
        assertEquals("01000000|00000000|01000000|00000000", run("DAE0001A 8 2 timer 2,1,20,0,20"));
        assertEquals(errorMessages[15], run("DAE0001A 8 2 timer 0,1,100"));
        assertEquals(errorMessages[14], run("DAE0001A 8 2 timer 2,1"));
    }

    @Test
    public void readsTheSensorOfTheFourRelayBoard() throws Exception
    {
        // The pins start at 0, and the second line holds the sensor's temperature.
        Files.writeString(new File(ftdi, "DAE0004D").toPath(), "0\n-3.5\n");
        run("DAE0004D 4 turn 1011");
        assertEquals("-3.5", run("DAE0004D 4 sensor"));
        assertEquals("OK", run("DAE0004D 4 sensor status"));
        // Reading the sensor leaves the relays as turn set them.
        assertEquals("1011", run("DAE0004D 4 read"));
        // DAE0001A has no temperature line, so nothing acknowledges and message 17 is printed.
        assertEquals(errorMessages[17], run("DAE0001A 4 sensor"));
    }

    @Test
    public void refusesWrongArguments()
    {
        // Each pair is a command line and the index of the message it must print; the command line
        // also serves as the assertion message.
        String[][] cases = {{"DAE001 8 read", "1"}, {"DAE0001A 9 read", "7"}, {"DAE0009A 8 read", "2"},
            {"DAE0001A 8 9 1", "13"}, {"DAE0001A 8 x 1", "20"}, {"DAE0001A 8 3 2", "16"},
            {"DAE0001A 8 turn 10x", "10"}, {"DAE0001A 8 turn 101", "25"}, {"DAE0001A 8", "5"},
            {"DAE0001A 8 sensor", "19"}, {"MCP0000001 8di all on", "28"}};
        for (String[] c : cases)
            assertEquals(c[0], errorMessages[Integer.parseInt(c[1])], run(c[0]));
    }
}
