/*
 * Carries one message's bytes together with its sender and destination names.
 */
package com.lansadex.pmb.impl;

public class pmb_message
{
    public pmb_message(byte[] msg, String sender, String dest)
    {
        Destination = dest;
        Sender = sender;
        Message = msg;
    }
    String Sender;
    String Destination;
    byte[] Message;
    public String GetDestinationName() { return Destination; }
    public String GetSenderName() { return Sender; }
    /**
     * Returns the held array itself rather than a copy, so a caller's edits change this message.
     */
    public byte[] GetMessage() { return Message; }
}
