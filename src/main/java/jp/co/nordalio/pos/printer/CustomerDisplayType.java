/*
 * Customer display kinds, each binding its stored setting value to a label through ValueType and
 * DispName: DEFAULT is 0 and SUNMI is 1, independent of the constants' order.
 */
package jp.co.nordalio.pos.printer;

import jp.co.nordalio.pos.common.DispName;
import jp.co.nordalio.pos.common.ValueType;

/**
 * カスタマーディスプレイの種類（設定 CUSTOMER_DISPLAY_TYPE の値）
 */
public enum CustomerDisplayType implements DispName, ValueType {
    /** Bluetoothで接続する別端末のディスプレイ */
    DEFAULT(0, "標準")
    /** Sunmi端末の内蔵ディスプレイ */
    , SUNMI(1, "Sunmi");

    private Integer value;
    private String dispName;

    CustomerDisplayType(Integer value, String dispName) {
        this.value = value;
        this.dispName = dispName;
    }

    @Override
    public String getDispName() {
        return this.dispName;
    }

    @Override
    public Integer getValue() {
        return this.value;
    }
}
