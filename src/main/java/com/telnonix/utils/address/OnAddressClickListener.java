package com.telnonix.utils.address;

/**
 * Events of the area picker (com.telnonix.ui.PickerViewUtils).
 */
public interface OnAddressClickListener {
    /**
     * The confirm button was pressed; result holds the levels picked so far, possibly none.
     */
    void OnPickerConfirmClick(AddressData result);

    /**
     * A region was tapped; result holds the levels picked so far, this one included.
     */
    void OnPickerClick(AddressData result);
}
