/*
 * Lists the customer display access point choices, each with an integer value and a display name;
 * of() maps a stored value back to its constant.
 */
package jp.co.nordalio.pos.common.web;

import jp.co.nordalio.pos.common.DispName;
import jp.co.nordalio.pos.common.ValueType;

public enum CustomerDisplayAccessPoint implements DispName, ValueType
{
    NOT_USE(0, "なし"),
    ;

    private Integer value;

    private String dispName;

    private CustomerDisplayAccessPoint(Integer value, String dispName)
    {
        this.value = value;
        this.dispName = dispName;
    }

    public static CustomerDisplayAccessPoint of(int value)
    {
        for (CustomerDisplayAccessPoint type : CustomerDisplayAccessPoint.values())
        {
            // The Integer field is unboxed, so the comparison is numeric. Since NOT_USE is the
            // only constant, any value other than 0 reaches the exception.
            if (type.value == value)
            {
                return type;
            }
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    @Override
    public String getDispName()
    {
        return this.dispName;
    }

    @Override
    public Integer getValue()
    {
        return this.value;
    }

}
