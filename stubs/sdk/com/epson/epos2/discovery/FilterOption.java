// Stand-in for com.epson.epos2.discovery.FilterOption of the Epson ePOS2 SDK (not on any registry):
// the search conditions handed to Discovery.start.
package com.epson.epos2.discovery;

public class FilterOption {
    private int portType;
    private int epsonFilter;

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
