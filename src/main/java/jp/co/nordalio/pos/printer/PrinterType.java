/*
 * Maps each supported receipt printer choice to a stored integer code, a display label and the
 * adapter class that drives it. The of method turns a code back into a constant, and createAdapter
 * builds a fresh adapter by reflection for the chosen constant; NOT_USE has no adapter class.
 */
package jp.co.nordalio.pos.printer;

import jp.co.nordalio.pos.common.DispName;
import jp.co.nordalio.pos.common.ValueType;
import jp.co.nordalio.pos.printer.adapter.CitizenBluetoothAdapter;
import jp.co.nordalio.pos.printer.adapter.CitizenPrinterAdapter;
import jp.co.nordalio.pos.printer.adapter.CitizenWiFiPrinterAdapter;
import jp.co.nordalio.pos.printer.adapter.EpsonPrinterAdapter;
import jp.co.nordalio.pos.printer.adapter.SiiPrinterAdapter;
import jp.co.nordalio.pos.printer.adapter.SunmiPrinterAdapter;

public enum PrinterType implements DispName, ValueType {
    NOT_USE(null, 0, "使用しない")
    , SII(SiiPrinterAdapter.class, 1, "RP-E10")
    , ESC(CitizenPrinterAdapter.class, 2, "CITIZEN USB")
    , ESC_WI_FI(CitizenWiFiPrinterAdapter.class, 3, "CITIZEN Wi-Fi")
    , ESC_BLUETOOTH(CitizenBluetoothAdapter.class, 4, "CITIZEN Bluetooth")
    , EPS_BLUETOOTH(EpsonPrinterAdapter.class, 5, "EPSON Bluetooth")
    , SUNMI(SunmiPrinterAdapter.class, 6, "Sunmi");
    ;


    private Class<? extends PrinterAdapter> adapterClass;
    private Integer value;
    private String dispName;

    PrinterType(Class<? extends PrinterAdapter> adapterClass, Integer value,
                String dispName) {
        this.adapterClass = adapterClass;
        this.value = value;
        this.dispName = dispName;
    }


    /**
     * Each call creates a new adapter through its no-argument constructor; any failure, including
     * the null class of NOT_USE, is wrapped in a RuntimeException.
     */
    public PrinterAdapter createAdapter() {
        try {
            return this.adapterClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("adapterの生成に失敗しました", e);
        }
    }

    /**
     * Linear search over the constants comparing unboxed codes, so of(3) gives ESC_WI_FI and an
     * undeclared code such as 7 throws.
     */
    public static PrinterType of(int value) {
        for (PrinterType type : PrinterType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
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
