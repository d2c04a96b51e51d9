package com.qualatec.nciyuan.vo;

/**
 * 吐槽页
 */
public class TucaoPage {
}
