package com.syrora.service.entity;

/**
 * 类描述：家庭信息
 */

public class Home {
}
