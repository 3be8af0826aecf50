/*
 * Computes and checks mod-10 check digits for two code layouts. addCheckDigit appends an EAN-13
 * style digit to a 12-digit string, weighting alternate digits by 1 and 3. getBusicomCheckDigit
 * joins company, date and shop parts into one code and appends a digit computed from a fixed
 * weight table. checkBusicomPass cuts a string back into those parts, rebuilds it through
 * getBusicomCheckDigit and compares the whole result with its input.
 */
package jp.co.nordalio.pos.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckDigitUtil {

    // チェックデジットを付ける
    public static String addCheckDigit(String janCodeTmp) {
        String janCode;
        // チェックデジットを付けるためのコード。
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher matcher = pattern.matcher(janCodeTmp);

        // Both tests are needed: "^[0-9]*$" also matches the empty string, and the length check
        // alone would let letters reach parseInt. Any other input comes back unchanged, so the
        // result alone does not show whether a digit was added.
        if(janCodeTmp.length() != 12 || !matcher.find()) {
            // 数値以外が含まれている場合または12桁でない場合はチェックデジットを付けずにそのまま返す。
            return janCodeTmp;
        } else {
            // 12桁の文字列を数値１文字ずつ取り出す
            int checkNum[] = new int[12];

            // 奇数と偶数のチェックデジット合計
            int il_check_num = 0;
            int ij_check_num = 0;

            for(int j = 0; j < janCodeTmp.length(); j++){
                String c = janCodeTmp.substring(j, j + 1);

                int num = Integer.parseInt(c);

                // 数値を配列に格納する
                checkNum[j] = num;
            }
            // チェックデジット計算用
            for(int i = 0; i < checkNum.length; i++){
                // Indexes 0, 2, 4… get weight 1 and indexes 1, 3, 5… get weight 3. For
                // 490123456789 the even-index digits sum to 24 and the odd-index digits to 34, so
                // the weighted total is 24 + 3 × 34 = 126.
                if(i % 2 == 0 || i == 0)
                    il_check_num += checkNum[i];
                else
                    ij_check_num += checkNum[i];
            }

            String weightCheckNum = il_check_num + (3 * ij_check_num) + "";
            int checkDigit;

            // The digit lifts the total to the next multiple of ten: 126 % 10 = 6 gives 10 − 6 =
            // 4, so the result is 4901234567894. A total already ending in 0 gives 0.
            if(Integer.parseInt(weightCheckNum) % 10 == 0 || Integer.parseInt(weightCheckNum) == 0)
                checkDigit =  0;
            else
                checkDigit = 10 - (Integer.parseInt(weightCheckNum) % 10);

            //チェックデジットを付ける
            janCode = janCodeTmp + checkDigit;

            return janCode;
        }
    }

    // チェックデジットを付ける
    public static String getBusicomCheckDigit(String companyCode, String shopCode, String date) {
        String[] dateArgs = date.split("-");
        // チェックデジットを付けるためのコード。
        String code = companyCode + dateArgs[0] + shopCode + dateArgs[1] + dateArgs[2];
        int mul = 0;
        int i = 0;
        // There is one weight per character, so the joined code may be at most 19 characters, for
        // example 5 company + 4 year + 6 shop + 2 month + 2 day. A longer code makes weeks.get
        // throw IndexOutOfBoundsException.
        List<Integer> weeks = Arrays.asList(1, 2, 3, 4, 6, 7, 8, 9, 9, 8, 7, 6, 4, 3, 2, 1, 1, 2, 3);
        char[] ca = code.toCharArray();
        for (char c: ca) {
            int n = Character.getNumericValue(c);
            mul += weeks.get(i++) * n;
        }
        // When mul ends in 0 the subtraction gives 10, and this is turned into 0 so the check
        // digit stays one character.
        String checkDigit = String.valueOf(10 - mul % 10);
        if(checkDigit.equals("10")) {
            checkDigit = "0";
        }
        return code + checkDigit;
    }



    public static boolean checkBusicomPass(String pass) {
        String tmp = new String(pass);
        // pass must have at least 20 characters. The last one is the check digit, and the first 19
        // hold company (0–5), year (5–9), shop (9–15), month (15–17) and day (17–19).
        tmp = tmp.substring(0, tmp.length() - 1);
        String companyCode = tmp.substring(0, 5);
        String shopCode = tmp.substring(9, 15);
        String date = tmp.substring(5, 9) + "-" + tmp.substring(15, 17) + "-" + tmp.substring(17, 19);
        tmp = CheckDigitUtil.getBusicomCheckDigit(companyCode, shopCode, date);
        // The whole string is compared, not only the last digit, so input with extra trailing
        // characters is also rejected.
        if(pass.equals(tmp)){
            return true;
        }
        return false;
    }

}
