/*
 * Pairs a temperature value with a day number, both package-private and set by the constructor.
 */
package com.zendelin.otracker;

public class temp_entry {
	
	public temp_entry(double temperature, int daynum){
		this.temperature 	= temperature;
		this.daynum 		= daynum;
	}
	
	double temperature;
	int daynum;
	
}
