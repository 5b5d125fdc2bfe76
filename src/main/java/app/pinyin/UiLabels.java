/*
 * Holds the fixed labels shown by the keypad interface. The two hint strings supply the nine
 * characters refreshCandidates shows before anything is typed, so each must keep at least nine
 * characters.
 */
package app.pinyin;

public final class UiLabels {
    public static String cancel = "取消";

    public static String punctuation = "標點";

    public static String selectWord = "選   字";

    public static String surname = "姓  氏";

    public static String confirm = "確定";

    public static String finalSound = "韻母";

    public static String finalCombo = "韻母組合";

    public static String nextPage = "下   頁";

    public static String prevPage = "上頁";

    public static String hintTraditional = "個能的到資就你這好";

    public static String hintSimplified = "个能的到资就你这好";

    public static String finalComboSimplified = "\u97f5\u6bcd\u7ec4\u5408";
}
