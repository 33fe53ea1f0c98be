/*
 * Tests Mcp2200RelayBoard directly against file-backed boards, and tests the license check against
 * a local HTTP server. open writes the board's pin file, points the device folder at it and opens
 * the board by serial number with the given relay type. The license test steps through a bad
 * serial length, a refusal, a lost connection and a file placed in the home folder.
 */
package com.alvotro.relaycommandlinetool;

import com.alvotro.relaycommandline.AlvotroRelayCommandsLineTool;
import com.sun.net.httpserver.HttpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool.*;
import static org.junit.Assert.assertEquals;

public class Mcp2200RelayBoardTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * pins is the file's decimal pin value, and an empty string reads as 0.
     */
    private Mcp2200RelayBoard open(int relayType, String pins) throws Exception
    {
        Files.writeString(new File(folder.getRoot(), "MCP0000001").toPath(), pins);
        System.setProperty("alvotroHID.devices", folder.getRoot().getPath());
        Mcp2200RelayBoard mcp = new Mcp2200RelayBoard((byte)0);
        mcp.relayType = relayType;
        assertEquals("OK", mcp.open("MCP0000001"));
        return mcp;
    }

    @Test
    public void drivesTheRelaysAndReadsTheDiModule() throws Exception
    {
        // Relay type 1 is the 8-relay layout, and the empty file reads as all relays off.
        Mcp2200RelayBoard mcp = open(1, "");
        assertEquals("00100000", mcp.setRelay(3, 1));
        assertEquals("1", mcp.readRelay(3));
        assertEquals("11111111", mcp.setAllOn());
        assertEquals("OK", mcp.writeOutputs("10000001"));
        assertEquals("10000001", mcp.readStates());
        // Type 7 reads pin value 5, which sets bits 0 and 2, as inputs 1 and 3: 10100000.
        assertEquals("10100000", open(7, "5").readStates());
    }

    @Test
    public void licenceCheckRefuses() throws Exception
    {
        System.setProperty("user.home", folder.getRoot().getPath());
        AlvotroRelayCommandsLineTool license = new AlvotroRelayCommandsLineTool(null);
        // A five-character serial number is refused before any database query.
        assertEquals(INVALID_ID_LENGTH, license.d6ff43cfc1b50740735fa6898a26d64("MCP01", true));
        HttpServer db = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Answers every request with NO, which the check reports as NOT_OURS.
        db.createContext("/", exchange -> {exchange.sendResponseHeaders(200, 2); exchange.getResponseBody().write("NO".getBytes()); exchange.close();});
        db.start();
        System.setProperty("acme.db", "http://localhost:" + db.getAddress().getPort());
        assertEquals(NOT_OURS, license.d6ff43cfc1b50740735fa6898a26d64("MCP0000001", true));
        db.stop(0);
        // Once the server stops, the same serial number gives NO_DB_CONNECTION.
        assertEquals(NO_DB_CONNECTION, license.d6ff43cfc1b50740735fa6898a26d64("MCP0000001", true));
        // A file in the home folder named from the serial number leaves that result unchanged.
        Files.writeString(folder.newFile(DenkovisRelayCommandLinesTool.md5("MCP0000001MCP") + ".dat").toPath(), "0".repeat(32));
        assertEquals(NO_DB_CONNECTION, license.d6ff43cfc1b50740735fa6898a26d64("MCP0000001", false));
    }
}
