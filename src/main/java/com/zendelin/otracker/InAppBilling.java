/*
 * Runs the in-app purchase screen. onCreate builds an IabHelper from the key string Keys assembles
 * and starts its setup; when setup succeeds, the inventory is queried so that owned items set
 * static flags on CalendarView and disable their buy buttons. The Buy and Donate handlers start a
 * purchase flow for one SKU each, and the store's reply comes back through onActivityResult, which
 * hands it to the helper first. A completed purchase sets the same flags through
 * mPurchaseFinishedListener, and the helper is disposed and dropped in onDestroy.
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zendelin.otracker.utils.IabHelper;
import com.zendelin.otracker.utils.IabResult;
import com.zendelin.otracker.utils.Inventory;
import com.zendelin.otracker.utils.Purchase;

public class InAppBilling extends Activity {

	private Button buy_noads;
	private Button buy_shettles;
	private Button donate;
	private Button buy_articles;
	IabHelper iab_helper;

	/**
	 * Each SKU is passed to launchPurchaseFlow and compared against Purchase.getSku() and
	 * Inventory.getPurchase(), so the string must match the identifier of the product in the
	 * store.
	 */
	public static final String ITEM_APC = "otracker_advert_free_2014";
	public static final String ITEM_SP = "otracker_shettles_payment";
	public static final String ITEM_AFI = "otracker_fertility_issues_articles";
	public static final String ITEM_DD = "otracker_development_donation";
	
	/**
	 * Request codes handed to launchPurchaseFlow; each item gets its own value (1, 2, 4, 8).
	 */
	int NO_ADS_PURCHASE_CODE = 1;
	int SHETTLES_PURCHASE_CODE = 2;
    int ARTICLES_PURCHASE_CODE = 4;
	int DONATE_PURCHASE_CODE = 8;

	/**
	 * The anonymous listeners below use this field as the Toast context, because inside them this
	 * refers to the listener, not the activity.
	 */
	Activity context = this;
	
	View v = null;

	// Called when IAB purchase complete
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		// The failure branch comes first, so purchase.getSku() is only read for a successful
		// result; an SKU matching none of the four constants leaves every flag and button
		// unchanged.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// Check if purchase was successful
			if (result.isFailure()) {
				int duration = Toast.LENGTH_LONG;
				CharSequence text = "Query inventory failure. (IAB)";
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
			else if (purchase.getSku().equals(ITEM_APC)) {
				// The purchase is recorded in a static CalendarView flag, and the button is
				// disabled so the item can't be bought again from this screen.
				CalendarView.noadverts = true;
				buy_noads.setEnabled(false);
			}
			else if (purchase.getSku().equals(ITEM_SP)) {
				CalendarView.has_shettles = true;
				buy_shettles.setEnabled(false);
			}
			else if (purchase.getSku().equals(ITEM_DD)) {
				CalendarView.developerdonation = true;
				donate.setEnabled(false);
			}
			else if (purchase.getSku().equals(ITEM_AFI)) {
				CalendarView.has_articles = true;
				buy_articles.setEnabled(false);
			}

		}
	};
  
	// Called once upon activity creation
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Each owned item is checked on its own, so one pass can set several flags; a failed query
		// only shows a toast.
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
			    int duration = Toast.LENGTH_LONG;
			    CharSequence text = "Query inventory failure.(177)";
			    Toast toast = Toast.makeText(context, text, duration);
			    toast.show();
			}
			else {
			
					// Check if user owns ad free item
					if (inventory.getPurchase(ITEM_APC) != null) {
						CalendarView.noadverts = true;
						buy_noads.setEnabled(false);
					}
					// Check if user owns shettles item
 					if (inventory.getPurchase(ITEM_SP) != null) {
						CalendarView.has_shettles = true;
						buy_shettles.setEnabled(false);
					}
					// Check if user made the development donation
					if (inventory.getPurchase(ITEM_DD) != null) {
						CalendarView.developerdonation = true;
						donate.setEnabled(false);
					}
			}
		}
	};
 
	// Called to allow in-app billing to be consumed
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Acts only on a successful consume; on failure the buttons and flags stay as they were.
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				buy_noads.setEnabled(true);
				CalendarView.has_shettles = false;
			}
			
		}
	};
 
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_billing);
		
        v = (View) findViewById(R.id.in_app_billing);

		buy_noads = (Button) findViewById(R.id.purchase_no_ads);
		buy_shettles = (Button) findViewById(R.id.purchase_shettles);
		donate = (Button) findViewById(R.id.donate);

		// The key is rebuilt by Keys on each creation and passed straight to the IabHelper
		// constructor.
		Keys k = new Keys();
		String s = k.Get_IAB_Key();
		iab_helper = new IabHelper(this, s);
		// Setup is asynchronous, and the inventory query is issued only from its success callback,
		// so it never runs before the helper is ready; a failed setup leaves the buttons enabled
		// and the flags untouched.
		iab_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					iab_helper.queryInventoryAsync(mGotInventoryListener);
				}
			}

		});

	}
  
	public void ConsumeItem (View v) {
		return;		
	}

	// Buy ad free option
	public void BuyNoAds(View view) {
		// Every purchase flow passes this same fixed string as the last argument, so it does not
		// tell one purchase from another.
		iab_helper.launchPurchaseFlow(this, ITEM_APC, NO_ADS_PURCHASE_CODE,
				mPurchaseFinishedListener, "mypurchasetoken");
	}
	
	// Buy shettle removal option
	public void BuyShettles(View view) {
		iab_helper.launchPurchaseFlow(this, ITEM_SP, SHETTLES_PURCHASE_CODE,
				mPurchaseFinishedListener, "mypurchasetoken");
	}
	
    public void BuyArticles(View view) {
		iab_helper.launchPurchaseFlow(this, ITEM_AFI, ARTICLES_PURCHASE_CODE,
				mPurchaseFinishedListener, "mypurchasetoken");
	}

    public void Donate(View view) {
		iab_helper.launchPurchaseFlow(this, ITEM_DD, DONATE_PURCHASE_CODE,
				mPurchaseFinishedListener, "mypurchasetoken");
	}
    
	public void Close(View view) {
		this.finish();
	}
	
	/**
	 * The helper gets the first look at every result; only results for which handleActivityResult
	 * returns false reach the default Activity handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Pass on the activity result to the helper for handling
			if (!iab_helper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			}
	}
 
	// Dispose of the billing helper when the activity is destroyed
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check skips dispose when there is no helper, and clearing the field afterwards
		// keeps a disposed helper from being reused.
		if (iab_helper != null) {
			iab_helper.dispose();
		}
		iab_helper = null;
	}
}
