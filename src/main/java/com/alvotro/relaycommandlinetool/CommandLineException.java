/*
 * Marks an argument error that has already been reported, so the run can stop.
 */
package com.alvotro.relaycommandlinetool;

public final class CommandLineException extends Exception 
{
}
