/*
 * Five public integer rates, one per group. The class has no logic, and each rate defaults to
 * zero.
 */
package com.syvenix.app.model;

public class RaceChart {
    public int spanishRate;

    public int asiaRate;

    public int whiteRate;

    public int blackRate;

    public int otherRate;
}
