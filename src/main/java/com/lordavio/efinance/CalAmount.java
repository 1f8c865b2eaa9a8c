package com.lordavio.efinance;

/**
 * Final amount of a fees payment and the commission added to it.
 */
public class CalAmount {
    public double Amount;
    public double Commission;
}
