/*
 * Holds one country entry (name, dialing number, sort key and drawable) and keeps a second copy of
 * the number with separators removed.
 */
package com.cyleto.nshare.cash.countrycode;

import android.graphics.drawable.Drawable;

public class CountryModel {

    public String countryName;
    public String countryNumber;
    public String simpleCountryNumber;
    public String countrySortKey;

    public Drawable contactPhoto;

    public CountryModel(String countryName, String countryNumber, String countrySortKey) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;
        if (countryNumber != null) {
            // Removes every hyphen and whitespace character, so "+1 - 234" becomes "+1234". A null
            // number leaves simpleCountryNumber null.
            simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
        }
    }

}
