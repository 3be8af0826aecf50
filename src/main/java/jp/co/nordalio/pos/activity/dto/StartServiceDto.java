package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;

/**
 * 開局画面と釣銭準備金画面の間で受け渡すパラメータ.
 * <p>
 * The start-service screen fills date, employee and pass before moving on; changeSum is the
 * change fund entered on the change screen and shown when coming back.
 */
public class StartServiceDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** 営業日. */
    private String date;

    /** 従業員コード. */
    private String employee;

    /** パスワード. */
    private String pass;

    /** 釣銭準備金. */
    private int changeSum;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getChangeSum() {
        return changeSum;
    }

    public void setChangeSum(int changeSum) {
        this.changeSum = changeSum;
    }
}
