package com.zendelin.otracker;

import android.content.Context;

import java.util.Currency;
import java.util.Locale;

/**
 * Currency and country details taken from the locale of the current configuration.
 */
public class CurrencyInfo {
	  Context context;

	  CurrencyInfo(Context ctx) {
		  this.context = ctx; 
	  }
	
	  String GetCurrencySymbol()
	  {
		  Locale l = context.getResources().getConfiguration().locale;
		  // Throws IllegalArgumentException when the locale's country has no ISO 4217 currency.
		  final Currency c = Currency.getInstance(l );
		  final String symbol = c.getSymbol(l);

	    return symbol;
	  }

	  String GetTwoDigitCountryCode()
		{
		  Locale l = context.getResources().getConfiguration().locale;
		  return l.getCountry();	
		}
}
