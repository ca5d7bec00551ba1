package app.liveness.detect;

/**
 * Checks an 18-character PRC id number (GB 11643): 17 digits and the check character.
 */
public class IdCardChecker {
    public static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    public static final String CHECK_CHARS = "10X98765432";

    /**
     * Returns idNo unchanged when it is valid, otherwise the reason.
     */
    public static String check(String idNo) {
        // Only an uppercase X is accepted as the check character. A lowercase x fails here.
        if (idNo == null || !idNo.matches("\\d{17}[\\dX]")) {
            return "身份证号码应为18位，前17位为数字";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder indexes CHECK_CHARS: 0 gives '1' and 2 gives 'X'.
        if (idNo.charAt(17) != CHECK_CHARS.charAt(sum % 11)) {
            return "身份证号码校验位不正确";
        }
        return idNo;
    }
}
