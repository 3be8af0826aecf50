/*
 * Tax modes, each with an integer value, a Japanese description and a one-character short label
 * for compact display.
 */
package jp.co.nordalio.pos.common.constant;

public enum TaxType {
    IN_TAX(1, "内税", "内"),
    OUT_TAX(2, "外税", "外"),
    TAX_FREE(3, "非課税", "非");

    private String description;
    private String shortDescription;
    private Integer value;
    /**
     * The fields are filled through public setters, and enum constants are shared, so a later
     * setter call changes the value for every user of the constant.
     */
    TaxType(Integer value, String description, String shortDescription) {
        setValue(value);
        setDescription(description);
        setShortDescription(shortDescription);
    }

    /**
     * Unboxes each value to compare with type; an unmatched type, such as 0 or 4, returns null, so
     * callers must check the result before using it.
     */
    public static TaxType of(int type) {
        for (TaxType r : values()) {
            if (r.getValue() == type) {
                return r;
            }
        }
        return null;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
}
