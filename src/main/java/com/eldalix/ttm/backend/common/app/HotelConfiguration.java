package com.eldalix.ttm.backend.common.app;

/**
 * The partner hotel a hotel build runs for: the hotel's name and the provider of its tablets.
 * Both stay null outside a hotel build.
 */
public class HotelConfiguration {

    public String hotelName;

    public String tabletProvider;

    public String getHotelName() {
        return hotelName;
    }

    public String getTabletProvider() {
        return tabletProvider;
    }
}
