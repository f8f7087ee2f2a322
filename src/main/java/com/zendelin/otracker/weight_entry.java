/*
 * Pairs a weight value with a day number, both package-private and set by the constructor.
 */
package com.zendelin.otracker;

public class weight_entry {
	
	public weight_entry(double weight, int daynum){
		this.weight 		= weight;
		this.daynum 		= daynum;
	}
	
	double weight;
	int daynum;
	
}
