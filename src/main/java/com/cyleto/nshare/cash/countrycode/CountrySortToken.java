/*
 * Holds three string fields, each starting as an empty string rather than null.
 */
package com.cyleto.nshare.cash.countrycode;

public class CountrySortToken {
    public String simpleSpell = "";
    public String wholeSpell = "";
    public String chName = "";
}
