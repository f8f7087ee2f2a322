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
		  // A locale whose country has no ISO 4217 currency, or that has no country, gives no symbol.
		  try {
			  final Currency c = Currency.getInstance(l );
			  final String symbol = c.getSymbol(l);

		    return symbol;
		  } catch (IllegalArgumentException e) {
			  return "";
		  }
	  }

	  String GetTwoDigitCountryCode()
		{
		  Locale l = context.getResources().getConfiguration().locale;
		  return l.getCountry();	
		}
}
