/*
 * Maps each device type constant to a numeric code and a display name, with linear lookups in both
 * directions and an insertion-ordered code-to-name map for listing. Codes run from 1 to 13 but
 * skip 8.
 */
package com.obdetra.health.em;

import java.util.LinkedHashMap;
import java.util.Map;

public enum DeviceType {
    BLOOD_PRESSURE_A18G(1,"血压卫士A18G"),GLUCOMETER(2,"血糖仪"),BRACELET_801D(3,"伴恩手环801D"),
    WATCHES_601A(4,"伴恩手表601A"),HEALTH_801(5,"移动健康伴侣801"),BLOOD_PRESSURE_A18C(6,"血压卫士A18C"),
    MULTI_FUNCTION_HEAT_ANALYZER(7,"多功能分析仪"),SOMATOGRAPH(9,"多功能体征采集仪"),THE_OLD_MAN_WATCHES(10,"老人手表"),
    AI_DUO_JIA_OLD_MAN_WATCHES(11,"老人手表"),BLE_NB201(12,"念加NB-201蓝牙手环"),BLE_NB202(13,"念加NB-202蓝牙手环");
    private Integer index;
    private String name;

    private DeviceType(Integer index, String name){
        this.index=index;
        this.name=name;
    }

    /**
     * Returns the code of the first constant whose name matches. The two watch constants share one
     * name, so that name gives 10 and never 11. A null name throws NullPointerException, and no
     * match gives null.
     */
    public static Integer getIndex(String name){
        for(DeviceType deviceType:DeviceType.values()){
            if(name.equals(deviceType.getName())){
                return deviceType.getIndex();
            }
        }
        return null;
    }

    public static String getName(Integer index){
        for(DeviceType deviceType:DeviceType.values()){
            if(deviceType.getIndex().equals(index)){
                return deviceType.getName();
            }
        }
        return null;
    }

    public static Map<Integer,String> getMap(){
        Map<Integer,String> map=new LinkedHashMap<>();
        for(DeviceType deviceType:DeviceType.values()){
            map.put(deviceType.getIndex(),deviceType.getName());
        }
        return map;
    }

    public Integer getIndex(){
        return index;
    }

    public String getName(){
        return name;
    }
}
