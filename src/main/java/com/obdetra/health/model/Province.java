/*
 * Mutable pair of province name and index letter, ordered by the letter through Comparable.
 */
package com.obdetra.health.model;

/**
 * 选择城市页的省份：名称和拼音首字母，按首字母排序
 */
public class Province implements Comparable<Province> {

    private String province;
    private String alphabet;// 拼音首字母（大写）

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet;
    }

    /**
     * String.compareTo orders by UTF-16 code units, so "A" comes before "B". A null alphabet on
     * either side throws NullPointerException, and equal letters give 0, leaving their order to
     * the sort.
     */
    @Override
    public int compareTo(Province another) {
        return alphabet.compareTo(another.alphabet);
    }
}
