/*
 * Builder that sets view type 4, which Viewer opens in the office viewer, and carries an office
 * type that starts at 0.
 */
package cn.teltevex.afframework.viewer.builder;

public class OfficeBuilder extends Builder {

    private int officeType = 0;

    public OfficeBuilder(){
        viewType = 4;
    }

    public int getOfficeType() {
        return officeType;
    }

    public void setOfficeType(int officeType) {
        this.officeType = officeType;
    }
}
