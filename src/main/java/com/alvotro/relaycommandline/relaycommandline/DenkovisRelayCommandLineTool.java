/*
 * Lists the outcomes a licence check can report, each paired with a user-facing message. The
 * message replaces the constant name when printed.
 */
package com.alvotro.relaycommandline.relaycommandline;

public enum DenkovisRelayCommandLineTool
{
    OURS_LASER_OK(1, "Info: hardware device is with verified LaserID!"),
    OURS_FIRST_TIME(2, "Info: hardware device is registered on this PC for first time!"),
    OURS_ALREADY_HERE(3, "Info: hardware device is registered already on this PC!"),
    NO_DB_CONNECTION(4, "Error: DB is not found! Please ensure internet connection or check the firewall! The hardware device must be licensed initially via Interent with acme DB!"),
    INVALID_ID_LENGTH(5, "Error: invalid ID length!"),
    EEPROM_READING_PROBLEM(6, "Error: EEPROM reading problem!"),
    EEPROM_WRITING_PROBLEM(7, "Error: EEPROM writing problem!"),
    NOT_OURS(8, "Error: the hardware device is not registered in our DB, please contact to support@acme.example"),
    LICENSE_FAIL_CAN_NOT_BE_CREATED(9, "Error: license file can not be created!");
    
    private final String message;

    private DenkovisRelayCommandLineTool(int idx, String message) 
    {
        this.message = message;
    }
    
    /**
     * Returning the message lets Mcp2200RelayBoard.checkLicense hand a failure constant straight
     * to the user as text.
     */
    @Override
    public final String toString() 
    {
        return this.message;
    }
}
