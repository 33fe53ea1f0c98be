// Stand-in for FTD2XXException of the FTDI driver library JavaFTD2XX, which no registry serves.
package com.ftdi;

import java.io.IOException;

public class FTD2XXException extends IOException
{
    public FTD2XXException(String message)
    {
        super(message);
    }
}
