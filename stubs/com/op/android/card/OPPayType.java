// Stand-in for the card payment SDK's payment type.
package com.op.android.card;

public enum OPPayType { NewPayment }
