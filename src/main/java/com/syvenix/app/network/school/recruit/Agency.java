/*
 * Serializable pairing of one Organization with its Admission data.
 */
package com.syvenix.app.network.school.recruit;

import java.io.Serializable;

public class Agency implements Serializable {

    public Organization organization;
    public Admission admission;
}
