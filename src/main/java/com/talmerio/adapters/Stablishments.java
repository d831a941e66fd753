/*
 * Serializable data record for one establishment, filled through setters and read back through
 * getters with no checks or derived values. Some accessor names differ from their fields: getTitle
 * and setTitle use nombre, getDir and setDir use direccion, and getDesc and setDesc use
 * description. Every field is a primitive or a String, so default serialization covers the whole
 * object.
 */
package com.talmerio.adapters;

import java.io.Serializable;

public class Stablishments implements Serializable {
	
	/**
	 * An explicit version keeps deserialization from rejecting stored data because of a computed
	 * version mismatch after unrelated changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String direccion;
	/**
	 * Phone numbers are held as int, so no value above 2147483647 can be stored.
	 */
	private int tel1;
	private int tel2;
	private String email;
	private String web;
	private String icon;
	private String nombre;
	private String description;	
	private String prov;
	private String loc;
	private int cat;
	private double latitude;
	private double longitude;
	/**
	 * StablishmentsAdapter shows this value as metres, switching to kilometres from 1000 up.
	 */
	private double distance;
	private int id;
	private String oferta;

	public String getDir(){
        return direccion;
    }
	
	public String getDesc(){
        return description;
    }
	
	public String getEmail(){
        return email;
    }
	
	public String getWeb(){
        return web;
    }
	
	public String getOferta(){
        return oferta;
    }
	
	public String getIcon(){
        return icon;
    }	
	
	public String getProv(){
        return prov;
    }
	
	public String getLoc(){
        return loc;
    }
	
	public String getTitle(){
        return nombre;
    }
	
	public int getId(){
        return id;
    }
	
	public int getCat(){
        return cat;
    }
	
	public int getTel1(){
        return tel1;
    }
	
	public int getTel2(){
        return tel2;
    }
	
	public double getLat(){
        return latitude;
    }
	
	public double getLon(){
        return longitude;
    } 
	
	public double getDistance(){
        return distance;
    }
	
	public void setDir(String direccion){
		this.direccion = direccion;
    }
	
	public void setEmail(String email){
		this.email = email;
    }
	
	public void setDesc(String description){
		this.description = description;
    }
	
	public void setIcon(String icon){
		this.icon = icon;
    }	
	
	public void setWeb(String web){
		this.web = web;
    }	
	
	public void setOferta(String oferta){
		this.oferta = oferta;
    }
	
	public void setId(int id){
		this.id = id;
    }
	
	public void setTel1(int tel1){
		this.tel1 = tel1;
    }
	
	public void setTel2(int tel2){
		this.tel2 = tel2;
    }
	
	public void setCat(int cat){
		this.cat = cat;
    }
	
	public void setLat(double latitude){
		this.latitude = latitude;
    }
	
	public void setLon(double longitude){
		this.longitude = longitude;
    }
	
	public void setDistance(double distance){
		this.distance = distance;
    }
	
	public void setProv(String prov){
		this.prov = prov;
    }
	
	public void setLoc(String loc){
		this.loc = loc;
    }

	public void setTitle(String nombre) {
		this.nombre = nombre;	
	}
	
}
