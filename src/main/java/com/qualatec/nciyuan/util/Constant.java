package com.qualatec.nciyuan.util;

/**
 * 常量接口
 * 
 */
public interface Constant {
}
