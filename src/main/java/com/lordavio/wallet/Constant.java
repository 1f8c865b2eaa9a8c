/*
 * Holds the string keys shared across the app: names of entries in SecurePreferences, a JSON field
 * name read from server replies, and one timing value. ChangePasswordActivity, for example, reads
 * UUID, Mobile, UserID, Email, FirstName, LastName and WalletPassword from preferences, and uses
 * Status to read the reply.
 */
package com.lordavio.wallet;

public class Constant {
    /**
     * Names the object in the reply that ChangePasswordResponse reads statuscode and the
     * descriptions from.
     */
    public static String Status="status";
    public static String CPosition="CPosition";
    public static String CCode="CCode";
    public static String CCountryName="CCountryName";
    public static String CCountryNameFr="CCountryNameFr";
    public static String CCountryNameAr="CCountryNameAr";
    public static String CImage="CImage";
    public static String AdImage="AdImage";
    public static String AdURL="AdURL";
    public static String BADGE="BADGE";
    /**
     * This is the only int in the class; read as milliseconds, 3000 is three seconds.
     */
    public static int SPLASH_SCREEN_DISPLAY_DURATION_IN_MILLI_SECONDS = 3000;
    public static String APPID="appId";
    public static String Active="active";
    public static String UserID="userid";
    /**
     * This has the same value "mobile" as the lowercase mobile field, so both names address the
     * same entry.
     */
    public static String Mobile="mobile";
    public static String WBALANCE="WBALANCE";
    public static String Register="register";
    /**
     * ChangePasswordActivity reads this key from preferences in onCreate.
     */
    public static String UUID="UUID";
    public static String mobile="mobile";
    public static String ProfileID="profileid";
    public static String ProfileKYCId="profileKYCid";
    public static String AccountNumber="accountnumber";
    public static String ispassword="ispassword";
    public static String Key="key";
    public static String CountryOfBirth="CountryOfBirth";
    public static String Nationality="Nationality";
    public static String Gender="Gender";
    public static String DOB="DOB";
    /**
     * These lowercase values differ in case from FirstNameKYC and LastNameKYC, so as keys they
     * name separate entries.
     */
    public static String FirstName="firstname";
    public static String LastName="lastname";
    public static String FullName="fullname";
    public static String Email="email";
    public static String FCMID="FCMID";
    public static String FCMUPDATE="FCMUPDATE";
    public static String GCMID="GCMID";
    public static String GCMID_UPDATED="GCMID_UPDATED";
    public static String IsEmailVerified="isemailverified";
    public static String IsMobileVerified="ismobileverified";
    public static String Activation="Activation";
    public static String KYC="kyc";
    public static String KYCRating = "KYCRating";
    public static String FingureprintAuthentication = "FingureprintAuthentication";
    public static String WalletAccounts = "walletaccounts";
    /**
     * WalletPassword keys the plain password that ChangePasswordActivity encrypts when the screen
     * opens and overwrites after a successful change.
     */
    public static String WalletBalance = "walletbalance",WalletPassword = "walletpassword",FirstNameKYC = "FirstName",
    LastNameKYC = "LastName",FullNameKYC = "FullName";

    public static String WCODE="WCODE";
    /**
     * Each of the three ID proofs has its own numbered key for the expiry value, required flag,
     * double-paged flag, expiry-required flag, copy-required flag, expired flag, number and label.
     */
    public static String WCURRENCY="WCURRENCY",Proof1Expiry="Proof1Expiry",Proof2Expiry="Proof2Expiry",Proof1Exp="Proof1Exp"
            ,Proof2Exp="Proof2Exp",Proof3Expiry="Proof3Expiry",Proof3Exp="Proof3Exp",FIRSTREGISTER="UserFirst",isIDProof1Required="isIDProof1Required",
            isIDProof2Required="isIDProof2Required",isIDProof3Required="isIDProof3Required",
            isProof1DoublePaged="isProof1DoublePaged", isProof2DoublePaged="isProof2DoublePaged",
            isProof3DoublePaged="isProof3DoublePaged", isProof1ExpiryRequired="isProof1ExpiryRequired",
            isProof2ExpiryRequired="isProof2ExpiryRequired", isProof3ExpiryRequired="isProof3ExpiryRequired",
            isProof1CopyRequired="isProof1CopyRequired", isProof2CopyRequired="isProof2CopyRequired",
            isProof3CopyRequired="isProof3CopyRequired",
            isProof1Expired="isProof1Expired", isProof2Expired="isProof2Expired",
            isProof3Expired="isProof3Expired",
            IDProof1No="IDProof1No", IDProof2No="IDProof2No",IDProof3No="IDProof3No",
            IDProof1NoLabel="IDProof1NoLabel", IDProof2NoLabel="IDProof2NoLabel",IDProof3NoLabel="IDProof3NoLabel"
            ;

    public static String isFirstQP="isFirstQP";

    /**
     * Both names hold the same string, so either one reads and writes the same stored value.
     */
    public static String appuserid="appuserid";
    public static String AppUserID="appuserid";
    public static String IsKYCAvailable="IsKYCAvailable";
    public static String IsWalletAvailable="IsWalletAvailable";
    public static String WCurrencyCode="WCurrencyCode";
    public static String CountryTwoLetterCode="CountryTwoLetterCode";
    public static String FullAddress="FullAddress";
    public static String CCountryID="CCountryID";
    public static String CCountryISDCode="CCountryISDCode";
    public static String CCountryThreeLetterCode="CCountryThreeLetterCode";
    public static String CCountryTwoLetterCode="CCountryTwoLetterCode";
    public static String isFullNameRequired="isFullNameRequired";
    public static String isFirstNameRequired="isFirstNameRequired";
    public static String isLastNameRequired="isLastNameRequired";
    public static String isNationalityRequired="isNationalityRequired";

    public static String WCountryTwoLetterCode="WCountryTwoLetterCode";
    public static String isGenderRequired="isGenderRequired";
    public static String isDOBRequired="isDOBRequired";
    public static String isCountryOfBirthRequired="isCountryOfBirthRequired";
    public static String isFullAddressRequired="isFullAddressRequired";

    public static String ItemCart="ItemCart";
    public static String NumberOfItems="NumberOfItems";
    /**
     * Each proof has two image keys, and the second one ends in 2.
     */
    public static String IDProof1ImageURL="IDProof1ImageURL";
    public static String IDProof2ImageURL="IDProof2ImageURL";
    public static String IDProof3ImageURL="IDProof3ImageURL";
    public static String IDProof1ImageURL2="IDProof1ImageURL2";
    public static String IDProof2ImageURL2="IDProof2ImageURL2";
    public static String IDProof3ImageURL2="IDProof3ImageURL2";

    /**
     * This value is lowercase "translation", which differs from the "Translations" field name that
     * ChangePasswordResponse reads directly.
     */
    public static String Translation="translation";
    public static String CountryCode="countrycode";
    public static String Language="Language";



}
