/*
 * Contract through which a view is given the AddressText it should act on.
 */
package talvimex.sip.ui.utils;

/**
 * A view that works on the dialer's number field.
 */
public interface AddressAware {
	void setAddressWidget(AddressText view);
}
