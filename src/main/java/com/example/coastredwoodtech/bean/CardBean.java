package com.example.coastredwoodtech.bean;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * One entry of an option picker: an id and the text the picker shows.
 */
public class CardBean implements IPickerViewData {
    private int id;
    private String cardNo;

    public CardBean(int id, String cardNo) {
        this.id = id;
        this.cardNo = cardNo;
    }

    @Override
    public String getPickerViewText() {
        return cardNo;
    }
}
