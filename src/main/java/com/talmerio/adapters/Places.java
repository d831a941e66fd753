/*
 * Plain holder for one named point: a name with latitude and longitude. PlacesDataTask fills it
 * from each kept JSON entry and PlacesAdapter shows it.
 */
package com.talmerio.adapters;

public class Places {
	
	private String nombre;
	private double latitude;
	private double longitude;
	
	public double getLat(){
		return latitude;
	}
	
	public double getLon(){
		return longitude;
	}
	
	public String getNombre(){
		return nombre;
	}
	
	public void setLat(double latitude){
		this.latitude = latitude;
	}
	
	public void setLon(double longitude){
		this.longitude = longitude;
	}
	
	public void setNombre(String nombre){
		this.nombre = nombre;
	}
}
