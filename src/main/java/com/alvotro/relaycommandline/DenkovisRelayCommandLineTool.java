/*
 * Declares the one licence-check operation, which maps a serial to a status enum constant.
 */
package com.alvotro.relaycommandline;

public abstract class DenkovisRelayCommandLineTool
{
    public abstract com.alvotro.relaycommandline.relaycommandline.DenkovisRelayCommandLineTool d6ff43cfc1b50740735fa6898a26d64(String serialNumber, boolean askDB);
}
