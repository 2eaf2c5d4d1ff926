/*
 * Holds a name and its two spellings, all defaulting to empty.
 */
package net.tortavia.app.contact;

public class SortToken {
    // 简拼
    public String simpleSpell = "";
    // 全拼
    public String wholeSpell = "";
    // 原字符
    public String chName = "";
}
