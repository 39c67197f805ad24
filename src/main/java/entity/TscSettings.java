/*
 * A mutable settings bean for label printing: a label size string, a gap flag, two integer sizes
 * named mSize and nSize, and a rep count, each read and written through a getter and setter.
 */
package entity;

public class TscSettings {
    private String labelSize;
    private boolean isGap;
    private int mSize;
    private int nSize;
    private int rep;

    /**
     * The defaults are label size "40*30", gap on, mSize and nSize zero, and rep 1.
     */
    public TscSettings() {
        this.labelSize = "40*30";
        this.isGap = true;
        this.mSize = 0;
        this.nSize = 0;
        this.rep = 1;
    }

    /**
     * Each argument is stored exactly as given; labelSize is not parsed or checked here, and no
     * range is enforced on the integers.
     */
    public TscSettings(String labelSize, boolean isGap, int mSize, int nSize, int rep) {
        this.labelSize = labelSize;
        this.isGap = isGap;
        this.mSize = mSize;
        this.nSize = nSize;
        this.rep = rep;
    }

    public String getLabelSize() {
        return labelSize;
    }

    public void setLabelSize(String labelSize) {
        this.labelSize = labelSize;
    }

    public boolean isGap() {
        return isGap;
    }

    public void setGap(boolean gap) {
        isGap = gap;
    }

    public int getmSize() {
        return mSize;
    }

    public void setmSize(int mSize) {
        this.mSize = mSize;
    }

    public int getnSize() {
        return nSize;
    }

    public void setnSize(int nSize) {
        this.nSize = nSize;
    }

    public int getRep() {
        return rep;
    }

    public void setRep(int rep) {
        this.rep = rep;
    }
}
