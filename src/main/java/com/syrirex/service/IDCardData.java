/*
 * Mirrors, field by field, a fixed-size native record that JNA fills and reads back as raw bytes.
 */
package com.syrirex.service;

import com.sun.jna.Structure;

// The reader library's card record, filled by Syn_ReadMsg (the vendor header's struct, #pragma pack(1))
@Structure.FieldOrder({"Name", "Sex", "Nation", "Born", "Address", "IDCardNo", "GrantDept",
        "UserLifeBegin", "UserLifeEnd", "reserved", "PhotoFileName"})
public class IDCardData extends Structure {
    // Each array's length is the byte width of its slot. In declared order the slots total 547
    // bytes, so changing any length shifts every later field.
    public byte[] Name = new byte[32];
    public byte[] Sex = new byte[6];
    public byte[] Nation = new byte[20];
    public byte[] Born = new byte[18];
    public byte[] Address = new byte[72];
    public byte[] IDCardNo = new byte[38];
    public byte[] GrantDept = new byte[32];
    public byte[] UserLifeBegin = new byte[18];
    public byte[] UserLifeEnd = new byte[18];
    public byte[] reserved = new byte[38];
    public byte[] PhotoFileName = new byte[255];
}
