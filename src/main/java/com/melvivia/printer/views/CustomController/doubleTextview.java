/*
 * Plain data holder pairing an icon string with a name string; the no-argument constructor leaves
 * both null until the setters fill them.
 */
package com.melvivia.printer.views.CustomController;

public class doubleTextview {

    private String aIcon;
    private String aName;

    public doubleTextview(){

    }

    public doubleTextview(String aIcon,String aName){

        this.aIcon=aIcon;
        this.aName=aName;
    }
    public String getaIcon() {
        return this.aIcon;
    }

    public String getaName() {
        return aName;
    }

    public void setaIcon(String aIcon) {

        this.aIcon = aIcon;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }
}
