/*
 * Serializable record for one search or history item. It holds id, type, title, logo and location
 * strings, plus date, place, latitude and longitude, all as strings, and an int hasGetPic flag.
 * MyScAdapter reads its title, location, date, place and logo. SearchAdapter2 uses the cloth id
 * for its image lookup. The click listeners use the logo as both the file path and the delete key.
 */
package com.torlenor.bean;

import java.io.Serializable;

public class SearchProductBean implements Serializable {

	/**
	 * The same value appears in ProductDetailBean; it only matters when serialized data of this
	 * class is read back.
	 */
	private static final long serialVersionUID = -7160210544600464481L;

	private String ClothId;

    private String Type;

    private String Title;

    /**
     * The adapters and listeners treat this value as a file path, a database key and a
     * bitmap-cache key.
     */
    private String Logo;

    private String Country;

    private String Province;
    
    private String City;
    
    private String Area;

    private String Date;
    
    private String Place;
    
    /**
     * Coordinates are kept as strings, so no numeric form or range is checked here.
     */
    private String Latitude;
    
    private String Longitude;
    
    /**
     * MyScAdapter.getItemsWithoutPic selects items where this is 0, which is also the value every
     * new bean starts with.
     */
    private int hasGetPic;
    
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

    public void setTitle(String Title) {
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
    
    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }
    
    public String getPlace() {
        return Place;
    }

    public void setPlace(String Place) {
        this.Place = Place;
    }
    
    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String Latitude) {
        this.Latitude = Latitude;
    }
    
    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String Longitude) {
        this.Longitude = Longitude;
    }

	public int getHasGetPic() {
		return hasGetPic;
	}

	public void setHasGetPic(int hasGetPic) {
		this.hasGetPic = hasGetPic;
	}
}
