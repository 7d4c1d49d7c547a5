package com.syrora.service.entity;

/**
 * 类描述：房间信息
 */

public class Room {
}
