package com.belneto.clearrecordV2;

/**
 * Implemented by activities that want notice of EULA acceptance.
 */
interface EulaAgreementCallback
{

	/**
	 * This is the callback method called when the user agrees with the EULA
	 */
	void onEulaAgreedTo();
}
