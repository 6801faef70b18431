/*
 * Serializable data holder pairing a title and value with a category from the nested enum, an int,
 * and an optional nested object of health-record strings. Accessors read and write fields directly
 * without checks, so unset fields stay null or zero and no call order is needed.
 */
package com.valredor.yundimember.model;

import java.io.Serializable;

public class AddMyUserInformationModel implements Serializable {

    /**
     * Fixed version id keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;
    private String title , value;
    private MYUSERINFO listType;
    private int lintType;

    /**
     * Stays null until setCustomValue; CustomObject must be Serializable, or serializing this
     * object throws NotSerializableException.
     */
    private CustomObject customValue;

    public CustomObject getCustomValue()
    {
        return customValue;
    }

    public void setCustomValue(CustomObject customValue)
    {
        this.customValue = customValue;
    }

    public static class CustomObject implements Serializable
    {
        public String  chronicDisease;     //慢病Value
        public String  chronicDiseaseOther; //慢性病另外名称Value
        public String  maxDrugDose;		   //最大用药剂量
        public String  familyHistory;	   //指定家族史
        public String  medicalHistory;	   //病历史
        public String  ruleDrugContraindication; //指定的药物禁忌
        public String  otherDrugContraindication; //其他药物禁忌
        public String  ruleFamilyHistory;   //指定家族史Key
        public String  ruleMedicalHistory;  //病历史Key
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MYUSERINFO getListType() {
        return listType;
    }

    public void setListType(MYUSERINFO listType) {
        this.listType = listType;
    }

    public int getLintType() {
        return lintType;
    }

    public void setLintType(int lintType) {
        this.lintType = lintType;
    }

    /**
     * Constants serialize by name, so renaming one breaks reading previously serialized data.
     */
    public enum MYUSERINFO{
        BASEINFO, SERVICEINFO, HEALTHINFO, LIFEINFO, SPECIALINFO, TABOOINFO, MEDICALINFO, FAMILYINFO
    }
}
