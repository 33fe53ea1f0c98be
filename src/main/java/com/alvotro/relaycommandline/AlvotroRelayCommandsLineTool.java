/*
 * Decides a board's licence status from its 10-character serial number and returns one of the
 * status enum constants. It first reads a licence file in the user's home directory, named from
 * the MD5 of the serial plus "MCP", and accepts it when its even positions match the serial's
 * hash. Otherwise, if allowed, it asks an HTTP service (address from a system property with a
 * built-in default) and, on an "OK" reply, writes a new licence file.
 */
package com.alvotro.relaycommandline;

import com.alvotro.libs.alvotroHID.Devices.hidDevMCP2200;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;

import static com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool.*;
import static com.alvotro.relaycommandlinetool.DenkovisRelayCommandLinesTool.*;

public final class AlvotroRelayCommandsLineTool extends DenkovisRelayCommandLineTool
{
    public AlvotroRelayCommandsLineTool(hidDevMCP2200 device) {}

    @Override
    public final com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool d6ff43cfc1b50740735fa6898a26d64(String serialNumber, boolean askDB)
    {
        // Length is checked before any hashing, so a 9- or 11-character serial ends here without
        // touching disk or network.
        if (serialNumber.length() != 10)
            return INVALID_ID_LENGTH;

        String hash = md5(serialNumber), answer;
        File license = new File(System.getProperty("user.home"), md5(serialNumber + "MCP") + ".dat");
        try
        {
            String text = Files.readString(license.toPath());
            // a licence carries the serial's hash where interleave takes its first input
            if (text.length() >= 24 && interleave(hash, text, 0).equals(text.substring(0, 24)))
                return OURS_ALREADY_HERE;
        }
        catch (IOException ex) {}

        // A missing or unreadable licence file is ignored and lands here; without permission to
        // query the service the result is NO_DB_CONNECTION.
        if (!askDB)
            return NO_DB_CONNECTION;
        try
        {
            URI url = URI.create(System.getProperty("acme.db", "http://acme.example/license") + "?serial=" + serialNumber);
            HttpRequest request = HttpRequest.newBuilder(url).timeout(Duration.ofSeconds(5)).build();
            // Any failure, including the 5-second timeout, an invalid URI or an interrupted send,
            // is caught below as NO_DB_CONNECTION.
            answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        }
        catch (Exception ex)
        {
            return NO_DB_CONNECTION;
        }
        // trim lets a reply such as "OK\n" count; any other body gives NOT_OURS.
        if (!answer.trim().equals("OK"))
            return NOT_OURS;

        try
        {
            // The 24 written characters alternate serial-hash characters with random hex digits
            // from the time stamp's hash, so a later run passes the check on the even positions
            // whatever the odd ones hold.
            Files.writeString(license.toPath(), interleave(hash, shuffle(md5(timestamp())), 0));
        }
        catch (IOException ex)
        {
            return LICENSE_FAIL_CAN_NOT_BE_CREATED;
        }
        return OURS_FIRST_TIME;
    }
}
