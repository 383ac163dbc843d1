// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry these machines reach): what an option picker shows of an item.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
