/*
 * Names market status flags, each code() returning an int with exactly one bit set and no two
 * sharing a bit. They combine with OR and are tested with AND. For example, ROSTRADINGHALTED |
 * ROSPREMARKET gives 0x40008000, and (0x40008000 & 0x00008000) != 0 finds ROSPREMARKET.
 */
package com.caltarex.jstandard.beans.quote;

/**
 * Market Status enumerator
 * 
 * 
 */
public enum MSTATUS {
    /**
     * 0x80000000 is the int sign bit, so this code is negative, and any mask holding it is
     * negative too. Widening such a mask to long sign-extends it to 0xFFFFFFFF80000000.
     */
    ROSFORMT{ public int code(){return 0x80000000;} },
    ROSTRADINGHALTED{ public int code(){return 0x40000000;} },
    ROSPREMARKETQUOTE{ public int code(){return 0x00010000;} },
    ROSPREMARKET{ public int code(){return 0x00008000;} },
    ROSUNPRICEDBID{ public int code(){return 0x00004000;} },
    ROSUNPRICEDASK{ public int code(){return 0x00002000;} },
    ROSBIDWANTED{ public int code(){return 0x00001000;} },
    ROSASKWANTED{ public int code(){return 0x00000800;} },
    ROSDELETE{ public int code(){return 0x00000400;} },
    ROSTICKINELIGIBLE{ public int code(){return 0x00000200;} },
    ROSDAILYHISTINELIGIBLE{ public int code(){return 0x00000100;} },
    ROSQUALIFIEDTRADE{ public int code(){return 0x00000080;} },
    /**
     * The WROS constants use bits 0-6 and 17-20, which sit beside the ROS bits without overlapping
     * them.
     */
    WROSPREMARKETLASTFORMT{ public int code(){return 0x00000001;} },
    WROSPREMARKETBID{ public int code(){return 0x00000002;} },
    WROSPREMARKETASK{ public int code(){return 0x00000004;} },
    WROSCLEAROPENR1{ public int code(){return 0x00000008;} },
    WROSCLEAROPENR2{ public int code(){return 0x00000010;} },
    WROSCLEARCLOSER1{ public int code(){return 0x00000020;} },
    WROSCLEARCLOSER2{ public int code(){return 0x00000040;} },
    WROSCLEAROPEN{ public int code(){return 0x00020000;} },
    WROSCLEARCLOSE{ public int code(){return 0x00040000;} },
    WROSCLEARBIDSIZE{ public int code(){return 0x00080000;} },
    WROSCLEARASKSIZE{ public int code(){return 0x00100000;} };
    /**
     * Each constant supplies its own code; ordinal() does not follow bit order.
     */
    public abstract int code();
}
