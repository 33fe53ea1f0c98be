// Stand-in for Libraries of the maker's HID library, which no registry serves.
package com.alvotro.libs.alvotroHID.Enums;

public enum Libraries
{
    hid4java
}
