/*
 * Carries one product's id, type, title, logo and location values as plain strings. Each field has
 * one getter and one setter, and none of them checks its value.
 */
package com.torlenor.bean;

public class ProductBean {
    /**
     * Every field starts as null, and no getter supplies a default.
     */
    private String ClothId;

    private String Type;

    private String Title;

    private String Logo;

    private String Country;

    private String Province;
    
    private String City;
    
    private String Area;

    
    public String getClothId() {
        return ClothId;
    }

    public void setClothId(String ClothId) {
        this.ClothId = ClothId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getTitle() {
        return Title;
    }

    /**
     * The title setter is named setName, while SearchProductBean and ProductDetailBean use
     * setTitle.
     */
    public void setName(String Title) {
        this.Title = Title;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        this.Logo = logo;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }
    
    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }
    
    public String getArea() {
        return Area;
    }

    public void setArea(String Area) {
        this.Area = Area;
    }
}
