/*
 * Stand-in for the store's in-app billing service interface. The store is not on this machine and
 * billing services are not rebuilt here: no binder ever carries this interface, so asInterface
 * hands back null and the app goes on unpaid.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) return (IInAppBillingService) iin;
			return null;
		}
	}
}
