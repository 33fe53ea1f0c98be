// Stand-in for BitModes of the FTDI driver library JavaFTD2XX, which no registry serves.
package com.ftdi;

public enum BitModes
{
    BITMODE_ASYNC_BITBANG
}
