/*
 * Fills a CurrencyVO from the device locale and turns amounts into price strings, either from such
 * a VO or from the default locale's currency format. setLocalizedCurrencyVOData writes the
 * separators, symbol, symbol side and precision that formatCurrency later reads, so a VO given to
 * formatCurrency needs non-empty separator strings, a position and currency_info. A null VO makes
 * formatCurrency fall back to getLocalCurrencyCode and the default-locale currency format.
 */
package com.dormelin.photoapp.util;

import android.content.Context;

import com.dormelin.photoapp.data.soapWS.CurrencyVO;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class PriceCurrencyLocaleFormater {
	
	private static final String TAG = PriceCurrencyLocaleFormater.class.getSimpleName();
	
	private Context ctx;
	private DecimalFormat nf;

	public PriceCurrencyLocaleFormater(Context ctx){
	}

	public static void setLocalizedCurrencyVOData(CurrencyVO mCurrency){
		
		Locale defLocale = Locale.getDefault();	
		// A default locale whose string form is zz_ZZ, in any case, is treated as US here and in
		// getLocalCurrencyCode.
		if(defLocale.toString().equalsIgnoreCase("zz_ZZ")) {
			defLocale = Locale.US;
		}

		NumberFormat cfLocal = NumberFormat.getCurrencyInstance(defLocale);
		// Only a DecimalFormat exposes the symbols and pattern read below; otherwise a fixed EUR
		// setup with the symbol on the right and two decimals is used.
		if (cfLocal == null || !(cfLocal instanceof DecimalFormat)) {
			//fallback if DecimalFormat doesnt go well
			mCurrency.id_currency = "EUR";
			mCurrency.currency_info = "\u20ac";
			mCurrency.position = "r";
			mCurrency.useThousandsSeparator = 0;
			mCurrency.thousandsSeparatorTo = ",";
			mCurrency.decimalSeparatorTo = ".";
			mCurrency.precision = "2";
		}
		else{
			DecimalFormatSymbols dfs = ((DecimalFormat) cfLocal).getDecimalFormatSymbols();
			// Index of the currency sign placeholder in the localized pattern: ¤#,##0.00 gives 0
			// and so l, #,##0.00 ¤ gives 9 and so r, and an absent sign gives -1 and so l.
			int ndx = ((DecimalFormat) cfLocal).toLocalizedPattern().indexOf((int)'\u00A4');
			Currency androidCurrency = Currency.getInstance(defLocale);
			mCurrency.id_currency = dfs.getInternationalCurrencySymbol();
			mCurrency.currency_info = dfs.getCurrencySymbol();

			if(ndx>0){
				mCurrency.position = "r";				
			}
			else{
				mCurrency.position = "l";				
			}

			// Grouping stays off for VOs filled here, since formatCurrency groups only when this
			// is 1.
			mCurrency.useThousandsSeparator = 0;
			mCurrency.thousandsSeparatorTo = String.valueOf(dfs.getGroupingSeparator());
			mCurrency.decimalSeparatorTo = String.valueOf(dfs.getMonetaryDecimalSeparator());
			mCurrency.precision = String.valueOf(androidCurrency.getDefaultFractionDigits());
		}

	}


	public String formatLocalePrice(float value) {

		NumberFormat format = NumberFormat.getCurrencyInstance();
		return format.format(value);
	}


	public static String getLocalCurrencyCode() {

		Locale defLocale = Locale.getDefault();	
		if(defLocale.toString().equalsIgnoreCase("zz_ZZ")) {
			defLocale = Locale.US;
		}
		return Currency.getInstance( defLocale ).getCurrencyCode() ;
	}

	//	formats currency by CurrencyVO
	public static String formatCurrency(CurrencyVO mCurrency, double amount)
	{
		String formattedCurrencyString;

		if ( mCurrency == null )
		{
			formattedCurrencyString =  getFormattedCurrencyString(getLocalCurrencyCode(), amount);
		}
		else{                           

			DecimalFormat nf = new DecimalFormat();
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();

			symbols.setDecimalSeparator(mCurrency.decimalSeparatorTo.charAt(0));

			if(mCurrency.useThousandsSeparator == 1){
				symbols.setGroupingSeparator(mCurrency.thousandsSeparatorTo.charAt(0));
				nf.setGroupingUsed(true);				
			}
			else{				
				nf.setGroupingUsed(false);				        	
			}

			// Two decimals remain when precision does not parse as an integer; the equal min and
			// max below then print exactly that many digits.
			int precision = 2;
			try {
				precision =  Integer.parseInt(mCurrency.precision);	
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			nf.setMinimumFractionDigits(precision);        
			nf.setMaximumFractionDigits(precision);

			nf.setDecimalFormatSymbols(symbols);


			// Only r, in any case, puts currency_info after the number, with no space: 1234.5 with
			// precision 2, decimal separator comma and no grouping gives 1234,50 then the symbol;
			// any other position puts it in front.
			if(mCurrency.position.compareToIgnoreCase("r") == 0){
				formattedCurrencyString = nf.format(amount) + mCurrency.currency_info;
			}
			else{
				formattedCurrencyString = mCurrency.currency_info +  nf.format(amount);
			}
		}
		return formattedCurrencyString;

	}

	private static String getFormattedCurrencyString(String isoCurrencyCode, double amount) {
		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
		Currency currency = Currency.getInstance(isoCurrencyCode);     
		String symbol = "";
		// USD is shown as US$ unless the default locale is exactly US; other codes take the symbol
		// the US locale displays, while digits and separators still follow the default locale's
		// currency format.
		if(isoCurrencyCode.equalsIgnoreCase("usd") && !Locale.getDefault().equals(Locale.US) ){
			symbol = "US$";
		}
		else
			symbol = currency.getSymbol(Locale.US);

		DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
		decimalFormatSymbols.setCurrencySymbol(symbol);
		((DecimalFormat) currencyFormat).setDecimalFormatSymbols(decimalFormatSymbols);

		return currencyFormat.format(amount);
	}

}
