// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry these machines reach): a one-column option picker.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker options;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes, CustomListener customListener,
                             boolean isDialog, boolean outSideCancelable) {
        super(context, layoutRes, customListener, isDialog, outSideCancelable);
        this.listener = listener;
        options = addWheel(addRow(), 0);
    }

    public void setPicker(List<T> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        options.setDisplayedValues(null);
        options.setMaxValue(Math.max(texts.length - 1, 0));
        options.setDisplayedValues(texts.length == 0 ? null : texts);
    }

    @Override
    public void returnData() {
        // The second and third indexes are always 0 and the view is null here. The library reports
        // each column's index and the view that was clicked.
        listener.onOptionsSelect(options.getValue(), 0, 0, null);
    }
}
