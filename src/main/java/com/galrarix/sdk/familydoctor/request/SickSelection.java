package com.galrarix.sdk.familydoctor.request;

/**
 * 就诊人选择的请求方（专家咨询列表内使用）
 */
public final class SickSelection {
}
