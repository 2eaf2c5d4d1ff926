package net.velsaro.app.api;

import java.util.HashMap;

/**
 * 一条数据记录：字段名到字段值的映射
 */
@SuppressWarnings("rawtypes")
public class Doc extends HashMap {

	private static final long serialVersionUID = 1L;
}
