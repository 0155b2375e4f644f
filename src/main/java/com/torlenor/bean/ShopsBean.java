/*
 * Holds three strings, BuyTitle, Price and BuyUrl, each with a plain getter and setter. Price is
 * stored as text, not a number. ProductDetailBean keeps a list of these.
 */
package com.torlenor.bean;

public class ShopsBean {

    private String BuyTitle;

    private String Price;

    private String BuyUrl;

    public String getBuyTitle() {
        return BuyTitle;
    }

    public void setBuyTitle(String BuyTitle) {
        this.BuyTitle = BuyTitle;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getBuyUrl() {
        return BuyUrl;
    }

    public void setBuyUrl(String BuyUrl) {
        this.BuyUrl = BuyUrl;
    }


}
