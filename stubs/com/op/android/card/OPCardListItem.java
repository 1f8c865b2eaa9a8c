// Stand-in for the card payment SDK's accepted card brands.
package com.op.android.card;

public class OPCardListItem {
    public final String brand;

    private OPCardListItem(String brand) { this.brand = brand; }

    public static OPCardListItem createAmericanExpress() { return new OPCardListItem("American Express"); }

    public static OPCardListItem createVisaCard() { return new OPCardListItem("VISA"); }

    public static OPCardListItem createMasterCard() { return new OPCardListItem("MasterCard"); }

    public static OPCardListItem createDinersClub() { return new OPCardListItem("Diners Club"); }

    public static OPCardListItem createJcb() { return new OPCardListItem("JCB"); }

    public static OPCardListItem createDirectdebitsDe() { return new OPCardListItem("Direct Debits DE"); }

    public static OPCardListItem createDirectdebitsNl() { return new OPCardListItem("Direct Debits NL"); }

    public static OPCardListItem createDirectdebitsAt() { return new OPCardListItem("Direct Debits AT"); }

    public static OPCardListItem createMaestro() { return new OPCardListItem("Maestro"); }

    public static OPCardListItem createBcmc() { return new OPCardListItem("BCMC"); }

    public static OPCardListItem createPostFinance() { return new OPCardListItem("PostFinance Card"); }
}
