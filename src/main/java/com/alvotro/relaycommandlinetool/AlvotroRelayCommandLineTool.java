/*
 * Parses the command line into one action on a relay board and prints its result. run picks a
 * board class and relay layout from the type in the second argument, turns the rest into a
 * function through command and relayCommand before any device is opened, then opens the board by
 * index or serial number, checks its license, applies the function and closes the board in a
 * finally block. An argument error goes through fail, which prints the numbered message and
 * returns an exception that main swallows, so the run ends after that one line.
 */
package com.alvotro.relaycommandlinetool;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static com.alvotro.relaycommandlinetool.ErrorMessages.errorMessages;

public final class AlvotroRelayCommandLineTool
{
    /**
     * The three tables share one index, the position of the type name: "8inv2" is index 5, giving
     * relay type 6 and 4 outputs, and "8di" has 0 outputs, which command treats as a board with no
     * relays to drive.
     */
    private static final List<String> TYPES = List.of("4", "8", "16", "4v2", "8v2", "8inv2", "8di");
    private static final int[] RELAY_TYPES = {0, 1, 2, 0, 1, 6, 7};
    private static final int[] OUTPUTS = {4, 8, 16, 4, 8, 4, 0};

    public static void main(String[] args)
    {
        try
        {
            // The message was already printed by fail, so the caught exception only stops the run.
            run(args);
        }
        catch (CommandLineException ex) {}
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw fail(n) and the
     * compiler sees that the branch ends.
     */
    private static CommandLineException fail(int message)
    {
        System.out.println(errorMessages[message]);
        return new CommandLineException();
    }

    /**
     * Requires exactly count arguments: too few gives message 5 and too many gives message 4.
     */
    private static void expect(String[] args, int count) throws CommandLineException
    {
        if (args.length < count)
            throw fail(5);
        if (args.length > count)
            throw fail(4);
    }

    private static void run(String[] args) throws CommandLineException
    {
        if (args.length > 0 && args[0].equals("list"))
        {
            expect(args, 1);
            // The FTDI device list stays empty until refresh, so listDevices would print nothing
            // without it.
            RelayBoard ftdi = new FtdiRelayBoard();
            ftdi.refresh();
            int ftdiCount = ftdi.listDevices();
            int mcpCount = new Mcp2200RelayBoard((byte)0).listDevices();
            // Message 3 is printed only when neither kind of board was found.
            if (ftdiCount <= 0 && mcpCount <= 0)
                throw fail(3);
            return;
        }
        if (args.length < 3)
            throw fail(5);
        int type = TYPES.indexOf(args[1]);
        if (type < 0)
            throw fail(7);
        // Parsing the command before the board is created means bad arguments are reported without
        // touching any device.
        Function<RelayBoard, String> command = command(args, OUTPUTS[type]);

        // Type names at indexes 0 to 2 are FTDI boards; the rest are Mcp2200 boards.
        RelayBoard board = type < 3 ? new FtdiRelayBoard() : new Mcp2200RelayBoard((byte)0);
        board.relayType = RELAY_TYPES[type];
        // args[3] exists here because command already required four arguments for turn.
        if (args[2].equals("turn"))
            board.turnCode = args[3];
        try
        {
            open(board, args[0], type < 3);
            // The license command skips the check so a license can be saved; for any other
            // command, an answer other than OK is printed in place of the command's result.
            String license = args[2].equals("license") ? "OK" : board.checkLicense();
            String answer = license.equals("OK") ? command.apply(board) : license;
            // Commands that return null, such as license and timer, leave nothing more to print.
            if (answer != null)
                System.out.println(answer);
        }
        finally
        {
            // Runs even when open failed, so close must cope with a board that was never opened.
            board.close();
        }
    }

    private static void open(RelayBoard board, String id, boolean ftdi) throws CommandLineException
    {
        // Up to nine digits is read as an index, which keeps parseInt within int range; anything
        // else is treated as a serial number.
        if (id.matches("-?\\d{1,9}"))
        {
            if (Integer.parseInt(id) < 0)
                throw fail(11);
            // open(int) picks from the list that refresh fills.
            board.refresh();
            if (!board.open(Integer.parseInt(id)).equals("OK"))
                throw fail(23);
            return;
        }
        // Serial numbers are 8 characters for FTDI boards and 10 for Mcp2200 boards, as DAE0001A
        // and MCP0000001, and the length is checked before any lookup.
        int length = ftdi ? 8 : 10;
        if (id.length() < length)
            throw fail(ftdi ? 1 : 22);
        if (id.length() > length)
            throw fail(ftdi ? 0 : 21);
        if (!board.open(id).equals("OK"))
            throw fail(2);
    }

    private static Function<RelayBoard, String> command(String[] args, int outputs) throws CommandLineException
    {
        // On a board without outputs only read, license and sensor can succeed: all, turn, a relay
        // state or timer give message 28, and a relay read fails the range check in relayCommand.
        if (outputs == 0 && (args[2].matches("all|turn") || args.length > 3 && args[3].matches("[01]|timer")))
            throw fail(28);
        switch (args[2])
        {
            case "read":
                expect(args, 3);
                return RelayBoard::readStates;
            case "all":
                expect(args, 4);
                if (args[3].equals("on"))
                    return RelayBoard::setAllOn;
                if (args[3].equals("off"))
                    return RelayBoard::setAllOff;
                throw fail(16);
            case "turn":
                expect(args, 4);
                // One 0 or 1 per output with relay 1 first, so a 4-output board takes a string
                // such as 1010.
                if (!args[3].matches("[01]*"))
                    throw fail(10);
                if (args[3].length() != outputs)
                    throw fail(25);
                return board -> board.writeOutputs(args[3]);
            case "license":
                expect(args, 4);
                return board -> {board.saveLicense(args[3]); return null;};
            case "sensor":
                // sensor takes an optional status word, and only type 4 has the sensor, so 4v2 is
                // refused with message 19.
                expect(args, args.length > 3 && args[3].equals("status") ? 4 : 3);
                if (!args[1].equals("4"))
                    throw fail(19);
                // After expect, four arguments can only mean that status was given.
                return args.length == 4 ? RelayBoard::readSensorStatus : RelayBoard::readSensor;
            default:
                return relayCommand(args, outputs);
        }
    }

    private static Function<RelayBoard, String> relayCommand(String[] args, int outputs) throws CommandLineException
    {
        if (!args[2].matches("-?\\d{1,9}"))
            throw fail(20);
        int relay = Integer.parseInt(args[2]);
        // The count is checked before the range, so a missing state gives message 5 even for relay
        // 9 of 8; the length test keeps args[3] from being read when there are only three
        // arguments.
        expect(args, args.length > 3 && args[3].equals("timer") ? 5 : 4);
        if (relay < 1 || relay > outputs)
            throw fail(13);
        if (args[3].equals("read"))
            return board -> board.readRelay(relay);
        if (args[3].equals("timer"))
        {
            int[] timer = timer(args[4]);
            return board -> runTimer(board, relay, timer);
        }
        // A number other than 0 or 1, such as 2, gives message 16; any other word gives message 6.
        if (!args[3].matches("[01]"))
            throw fail(args[3].matches("\\d+") ? 16 : 6);
        return board -> board.setRelay(relay, Integer.parseInt(args[3]));
    }

    // CyclesCount,ON/OFF_1,Delay_1,ON/OFF_2,Delay2...
    private static int[] timer(String parameter) throws CommandLineException
    {
        // The cycle count must be positive and have at most nine significant digits, so 0,1,100
        // fails here with 15; the second pattern needs at least one state,delay pair, so 2,1 fails
        // with 14.
        if (!parameter.matches("0*[1-9]\\d{0,8}(,.*)?"))
            throw fail(15);
        if (!parameter.matches("\\d+(,[01],\\d{1,9})+"))
            throw fail(14);
        // 2,1,20,0,20 becomes {2, 1, 20, 0, 20}: two cycles of relay on for 20 ms, then off for 20
        // ms.
        return Arrays.stream(parameter.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    private static String runTimer(RelayBoard board, int relay, int[] timer)
    {
        try
        {
            for (int cycle = 0; cycle < timer[0]; cycle++)
                for (int i = 1; i < timer.length; i += 2)
                {
                    // Prints the board's states after each step, so 2,1,20,0,20 on relay 2 of 8
                    // prints 01000000 and then 00000000, twice.
                    System.out.println(board.setRelay(relay, timer[i]));
                    Thread.sleep(timer[i + 1]);
                }
        }
        catch (InterruptedException ex){return "Error";}
        // null tells run that nothing remains to print.
        return null;
    }
}
