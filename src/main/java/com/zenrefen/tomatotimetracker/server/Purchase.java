/*
 * Holds a purchase offer's enable flag, price and text as public fields, with getters and an empty
 * constructor kept through @Keep.
 */
package com.zenrefen.tomatotimetracker.server;

import androidx.annotation.Keep;

@Keep
public class Purchase {
    public boolean enable;
    public float price;
    public String text;

    public Purchase() {

    }

    public float getPrice() {
        return price;
    }

    public String getText() {
        return text;
    }

    public boolean isEnable() {
        return enable;
    }
}
