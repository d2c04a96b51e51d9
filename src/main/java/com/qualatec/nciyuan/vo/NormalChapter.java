package com.qualatec.nciyuan.vo;

/**
 * 正常的章节
 *
 */
public class NormalChapter {
}
