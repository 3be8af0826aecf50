/*
 * Wraps an MEmployee entity and exposes its ID, code, name, register type, receipt display name
 * and admin flag by delegating each getter straight to it; unlike the transition DTOs, it extends
 * no base class. Nothing is copied, so every getter reflects the wrapped entity's current state.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.entity.MEmployee;

/** 従業員DTO. */
public class EmployeeDto {

    /** 従業員Entity. */
    private MEmployee employee;

    /**
     * コンストラクタ.
     */
    public EmployeeDto(MEmployee employee) {
        // There is no null check, so a null employee makes every delegating getter throw
        // NullPointerException.
        this.employee = employee;
    }

    public MEmployee getEmployee() {
        return employee;
    }

    /** 
     *　従業員IDを取得する. 
     */
    public Long getEmployeeId() {
        return employee.getEmployeeId();
    }

    /** 
     *　従業員コードを取得する. 
     */
    public String getEmployeeCode() {
        return employee.getEmployeeCode();
    }

    /**
     * 従業員名称.
     */
    public String getEmployeeName() {
        return employee.getEmployeeName();
    }

    /** 
     *　レジ立替区分を取得する. 
     */
    public int getRegisterType() {
        return employee.getRegisterType();
    }

    /**
     * 領収書用従業員表示名.
     */
    public String getReceiptDispName() {
        return employee.getReceiptDispName();
    }

    /**
     * 管理者フラグ(0:一般, 1:管理者).
     */
    public int getAdmin() {
        return employee.getAdmin();
    }

}
