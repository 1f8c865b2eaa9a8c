/*
 * One donation centre's name and ID, listed by GoldSilverService in DonationCenter.
 */
package com.lordavio.model;

public class DonationCentersEntity {
    public String DonationCentre;
    public String DonationId;
}
