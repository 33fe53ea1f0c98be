/*
 * Holds the tool's error texts in one array, reached only by position. Inserting or removing an
 * entry shifts the index of every later message.
 */
package com.alvotro.relaycommandlinetool;

public final class ErrorMessages 
{
    /**
     * Some texts occur twice, e.g. "Invalid command type!" at indexes 6 and 12, so an index, not
     * the text, identifies the case; indexes 21 and 22 cover the 10-symbol serial length that the
     * licence check also enforces.
     */
    public static final String[] errorMessages = 
    {
        "Error: FTDI Relay Boards serial numbers are exact 8 symbols. Please check if this serial number is MCP relay board!",
        "Error: This serial number is too short. FTDI Relay Boards serial numbers are 8 symbols!",
        "Error: Relay Board with this serial number or ID is not found!",
        "Error: No devices found!",
        "Error: Too many parameters...",
        "Error: One or more parameters misssing...",
        "Error: Invalid command type!",
        "Error: We're supporting only 4, 4v2, 8, 8v2, 8inv2 and 16-Relay based devices! ",
        "Error: The device can not be opened! ",
        "Error: Invalid ID for number! ",
        "Error: Turn code contains invalid chars. It must contain only 0 or 1! ",
        "Error: ID can not be less than 0! ",
        "Error: Invalid command type!",
        "Error: Relays / io out of range!",
        "Error: Invalid timer parameter -> must be CyclesCount,ON/OFF_1,Delay_1,ON/OFF_2,Delay2...",
        "Error: Invalid number of iterations(cycles)!",
        "Error: Invalid parameter!",
        "Error: Sensor not found!",
        "Error: Sensor reading not possible, please try later!",
        "Error: Only USB 4 Relay board with FT245RL is supported with sensor!",
        "Error: Syntax error!",
        "Error: MCP Relay Boards serial numbers are exact 10 symbols. Please check again!",
        "Error: This serial number is too short. MCP Relay Boards serial numbers are 10 symbols!",
        "Error: Invalid ID number. Please lsit first all available connected devices!",
        "Error: ID can not be less than 0!",
        "Error: Turn code must be equal to the count of the relays + count of io (if any)!",
        "Error: Invalid relay board type! Currently supported types are: 4 - for USB 4 Relay FT245RL chipset, 8 - for USB 8 Relay FT245RL chipset, 16 - for USB 16 Relay FT232RL chipset, 4v2 - for USB 4 Relay MCP2200 chipset and 4v8 for USB 8 Relay MCP2200 chipset!",
        "Error: Accepted format for WiFi Relay Board is IP:Port",
        "Error: USB 8 DI Module doesn't have outputs!"
    };
}
