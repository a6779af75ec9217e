/*
 * Maps a packed native option-quote struct for JNA: a one-byte indicator followed by three
 * doubles. Both constructors pass ALIGN_NONE, so the layout is 1 + 8 + 8 + 8 = 25 bytes with no
 * padding, as the C pack(1) directive requires. getFieldOrder gives JNA the order in which fields
 * are laid out in memory.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.List;

public class VolOptDataStructure extends Structure{
    //#pragma pack(1)
    //typedef struct {
    //	unsigned char		cPutCallIndicator;	// 0x00 - put / 0x01 - call / 0x02 - vol
    //	double				dOptionBid;			// OR option volume bid
    //	double				dOptionAsk;			// OR option volume ask
    //	double				dStrike;			// OR is zero
    //}iq_tag_vol_opt_data_t_platform, *iq_tag_vol_opt_data_t;
    //#pragma pack()
    public byte cPutCallIndicator;
    public double dOptionBid;
    public double dOptionAsk;
    public double dStrike;

    /**
     * Each entry must match a public field name exactly and in declaration order, or JNA cannot
     * compute offsets; the single static list is shared by every instance.
     */
    private static List<String> fieldOrder = new ArrayList<String>();

    static {
        fieldOrder.add("cPutCallIndicator");
        fieldOrder.add("dOptionBid");
        fieldOrder.add("dOptionAsk");
        fieldOrder.add("dStrike");
    }

    public VolOptDataStructure(){
        // Without ALIGN_NONE, dOptionBid would be padded to offset 8 instead of sitting at offset
        // 1.
        super(ALIGN_NONE);
    }

    /**
     * Sets the Java fields only; JNA copies them into native memory on write() or when the
     * structure is passed to a native call.
     */
    public VolOptDataStructure(byte cPutCallIndicator, double dOptionBid, double dOptionAsk, double dStrike) {
        super(ALIGN_NONE);
        this.cPutCallIndicator = cPutCallIndicator;
        this.dOptionBid = dOptionBid;
        this.dOptionAsk = dOptionAsk;
        this.dStrike = dStrike;
    }

    public byte getcPutCallIndicator() {
        return cPutCallIndicator;
    }

    public void setcPutCallIndicator(byte cPutCallIndicator) {
        this.cPutCallIndicator = cPutCallIndicator;
    }

    public double getdOptionBid() {
        return dOptionBid;
    }

    public void setdOptionBid(double dOptionBid) {
        this.dOptionBid = dOptionBid;
    }

    public double getdOptionAsk() {
        return dOptionAsk;
    }

    public void setdOptionAsk(double dOptionAsk) {
        this.dOptionAsk = dOptionAsk;
    }

    public double getdStrike() {
        return dStrike;
    }

    public void setdStrike(double dStrike) {
        this.dStrike = dStrike;
    }

    /**
     * Returns the shared list itself, so changing it would change the layout for every instance.
     */
    @Override
    protected List<String> getFieldOrder() {
        return fieldOrder;
    }

    @Override
    public String toString() {
        return "VolOptDataStructure [cPutCallIndicator=" + cPutCallIndicator + ", dOptionBid=" + dOptionBid
                + ", dOptionAsk=" + dOptionAsk + ", dStrike=" + dStrike + "]";
    }

}
