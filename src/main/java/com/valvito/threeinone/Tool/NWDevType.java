/*
 * Gives each device type a fixed integer, read with getTypeValue; there is no lookup from an
 * integer back to a constant. GeneralDevCache.del matches Iir, IirPower, IirPowerLite and
 * IirNoEnvir by serial.
 */
package com.valvito.threeinone.Tool;

/** 设备类型枚举类型 */
public enum NWDevType {
    Iir(7),
    IirPower(6),
    IirPowerLite(8),
    IirNoEnvir(9),
    ThreeEspOn(0x21),
    ThreeACL(0x22),
    IirAirTelecontroller(0xFF2),
    IirTvTelecontroller(0xFF3),
    IirDvdTelecontroller(0xFEE),
    IirIptvTelecontroller(0xFEC),
    IirJidingheTelecontroller(0xFEB),
    IirAclTelecontroller(0xFEA),
    IirAudTelecontroller(0xFE9),
    IirDefindTelecontroller(0xFEF),
    IirDIYTelecontroller(0xFFFF),
    IirUpgrade(0xFFD8);

    /**
     * Set once in the constructor and never changed.
     */
    private int values;

    NWDevType(int value) {
        values = value;
    }

    /** 获取型号的枚举值 */
    public int getTypeValue() {
        return values;
    }
}
