/*
 * Carries a numeric error code and a detail text. One constructor formats them into the message as
 * code:<n> detail:<text>; the other parses that form back and keeps the default code 100000 when
 * it cannot.
 */
package com.lanrero.sdk.jni;

public class InformationException extends Exception {

    private int code = InformationExceptionCode.DEFAULT.getValue();
    private String detail = "";

    public InformationException(int detailCode, String detailMsg) {
        super("code:" + String.valueOf(detailCode) + " detail:" + detailMsg);
        this.code = detailCode;
        this.detail = detailMsg;
    }

    public InformationException(String message) {
        super(message);
        parseMessage(message);
    }

    public int getCode() {
        return this.code;
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * Splits at the first separator only when that separator is neither the first nor the last
     * character; otherwise both halves are empty.
     */
    private String[] halfSpilt(String str, String splitStr) {
        int index = str.indexOf(splitStr);
        String[] result = new String[]{"", ""};
        if (index > 0 && index + 1 < str.length()) {
            result[0] = str.substring(0, index);
            result[1] = str.substring(index + 1);
        }
        return result;
    }

    private void parseMessage(String message) {

        // Example: "code:1005 detail:not found" splits at the first space and then at each half's
        // first colon, giving 1005 and "not found".
        String[] firstSplit = halfSpilt(message, " ");
        String[] secondSplitCode = halfSpilt(firstSplit[0], ":");
        String[] secondSpilitDetail = halfSpilt(firstSplit[1], ":");
        detail = secondSpilitDetail[1];
        try {
            code = Integer.parseInt(secondSplitCode[1]);
        } catch (NumberFormatException e) {
            // 无法解析时保留默认错误码
        }
    }
}
