/*
 * Serializable detail record for one product. It keeps the same id, type, title, logo and location
 * strings as ProductBean. It adds detail text, a float score, photos and bigphotos strings, a
 * ShopsBean list, a result string and an int size. Every setter stores its value unchecked.
 */
package com.torlenor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetailBean implements Serializable {

	/**
	 * This value is the same one SearchProductBean uses; it only matters when serialized data of
	 * this class is read back.
	 */
	private static final long serialVersionUID = -7160210544600464481L;

	private String ClothId;

	private String Type;

	private String Title;

	private String Logo;

	private String Country;

	private String Province;

	private String City;

	private String Area;

	private String Detail;

	private float Score;
	
	private String photos;
	
	private String bigphotos;
	
	private ArrayList<ShopsBean> fileList;

	private String result;
	
	private int size;
	
	public String getResult()
	{
	    return result;
	}
	
	public void setResult(String result)
	{
	    this.result = result;
	}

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

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String Detail) {
		this.Detail = Detail;
	}

	public float getScore() {
		return Score;
	}

	/**
	 * setDetail is overloaded: the String form sets Detail and this float form sets Score, so
	 * setDetail(4.5f) changes the score, not the detail text.
	 */
	public void setDetail(float Score) {
		this.Score = Score;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}
	
	public String getBigPhotos() {
		return bigphotos;
	}

	public void setBigPhotos(String bigphotos) {
		this.bigphotos = bigphotos;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ArrayList<ShopsBean> getFileList() {
		return fileList;
	}

	/**
	 * The list is stored as given, not copied, so later changes made by the caller show through
	 * getFileList.
	 */
	public void setFileList(ArrayList<ShopsBean> fileList) {
		this.fileList = fileList;
	}

}
