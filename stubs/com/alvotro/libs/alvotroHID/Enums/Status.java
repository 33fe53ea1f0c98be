// Stand-in for Status of the maker's HID library, which no registry serves.
package com.alvotro.libs.alvotroHID.Enums;

public enum Status
{
    HID_SUCCESS,
    HID_ERROR
}
