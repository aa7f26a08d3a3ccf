package vip;

/** A plan on sale: type 1 half year, 2 "一研为定"; price in 元; expiry in ms. */
public class PriceItem {
    public final int type;
    public final float price;
    public final long expireTime;

    public PriceItem(int type, float price, long expireTime) {
        this.type = type;
        this.price = price;
        this.expireTime = expireTime;
    }
}
