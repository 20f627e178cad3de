/*
 * A plain request object that the game fills in and passes to the pay call.
 */
package com.welvolor.android.bean;

/**
 * A purchase the game asks for. The amount is in fen.
 */
public class BRSdkPay {
    public String orderId;
    public String productId;
    public String productName;
    public int amount;
    public String extra;
}
