package com.alvotro.relaycommandlinetool;

public final class DenkovisRelayCommandLineTool extends Exception 
{
}
