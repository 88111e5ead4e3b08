/*
 * Holds optional search criteria as nullable Integers and turns the ones that are set into
 * query-string pairs that the caller can append.
 */
package com.syvenix.app.model.search;

public class Filter {

    public Integer country;

    public Integer state;

    public Integer level;

    public Integer type_public;

    public Integer type;

    public Integer lodging;

    public Integer religion;

    public Integer esl;

    public Integer ap;

    public Integer admission;

    public Integer interview;

    public Integer language;

    /**
     * Appends "&name=value" for each non-null field, in a fixed order, and skips nulls. For
     * example, country=1 with esl=0 gives "&country=1&esl=0". An all-null filter gives an empty
     * string. A non-empty result always starts with "&", so it is meant to follow other
     * parameters.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (country != null)
            sb.append("&country=" + country);
        if (state != null)
            sb.append("&state="+ state);
        if (level != null)
            sb.append("&level="+ level);
        if (type_public != null)
            sb.append("&type_public="+ type_public);
        if (type != null)
            sb.append("&type="+ type);
        if (lodging != null)
            sb.append("&lodging="+ lodging);
        if (religion != null)
            sb.append("&religion="+ religion);
        if (esl != null)
            sb.append("&esl="+ esl);
        if (ap != null)
            sb.append("&ap="+ ap);
        if (admission != null)
            sb.append("&admission="+ admission);
        if (interview != null)
            sb.append("&interview="+ interview);
        if (language !=null)
            sb.append("&language=" + language);
        return sb.toString();
    }
}
