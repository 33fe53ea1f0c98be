/*
 * Static helpers for licence files: MD5 hex hashing, a time stamp, random resampling of a string,
 * a fixed 24-character interleave, and a copy of a licence file from a folder into the user's home
 * directory. The file name is the 32-digit MD5 hex of the serial plus "MCP" followed by ".dat",
 * the same name the licence check reads and writes.
 */
package com.alvotro.relaycommandlinetool;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class DenkovisRelayCommandLinesTool
{
    public static void copyLicense(String fromPath, String licenseName)
    {
       File source, destination;
       // hashForFile computes the same value as md5, so the copied file gets the name the licence
       // check looks for.
       licenseName = DenkovisRelayCommandLinesTool.hashForFile(licenseName) + ".dat";
       source = new File(fromPath + System.getProperty("file.separator") + licenseName);
       destination = new File(System.getProperty("user.home") + System.getProperty("file.separator") + licenseName);
        try {
            // An existing licence in the home directory is overwritten; any I/O failure, such as a
            // missing source, only prints "ERROR!".
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("OK!");
        } 
        catch (IOException e) 
        {
            System.out.println("ERROR!");
        } 
    }
        
    private static String hashForFile(String input)
    {
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            // Signum 1 makes the digest non-negative; toString(16) drops leading zeros, so a
            // digest starting with byte 0x0A gives 31 digits and the loop pads back to 32.
            BigInteger bigInt = new BigInteger(1,digest);
            String hashtext = bigInt.toString(16);
            while(hashtext.length() < 32 ){
                hashtext = "0"+hashtext;
            }
            return hashtext;
        }
        catch (NoSuchAlgorithmException ex) { throw new RuntimeException(ex); }
    }
   
    public static String timestamp()
    {
        String m;
        // Fourteen digits, day, month, year, hour, minute, second, with no separators.
        m = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
        return m;
    }
    
    public static String md5(String input)
    {
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            BigInteger bigInt = new BigInteger(1,digest);
            String hashtext = bigInt.toString(16);
            while(hashtext.length() < 32 ){
                hashtext = "0"+hashtext;
            }
            return hashtext;
        }
        catch (NoSuchAlgorithmException ex) { throw new RuntimeException(ex); }
    }
    
    public static String shuffle(String input)
    {
        char[] in = input.toCharArray();
        StringBuilder newString = new StringBuilder();
        Random r;
        
        r = new Random();
        for (int i = 0; i < in.length; i++) 
            newString.append(in[r.nextInt(in.length)]);
        return newString.toString();
    }
    
    // always takes the first 24 positions, alternating between the two inputs
    public static String interleave(String first, String second, int time)
    {
        int index;
        String accumulator = "";
        // At most index 22 of first and index 23 of second are read, so inputs shorter than that
        // throw StringIndexOutOfBoundsException; two 32-character hashes give 12 characters from
        // each.
        for (index = 0; index < 24; index++)
        {
            if (index % 2 == 0)
            {
                accumulator += first.charAt(index);
            }
            else
            {
                accumulator += second.charAt(index);
            }
        }
        return accumulator;
    }
    
}
