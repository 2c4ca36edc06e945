/*
 * Holds an ad slot's mode flag, unit id and ad type. Gson maps mode and unit id from the JSON keys
 * "mode" and "UnitId", while typeAds has no annotation and is set in code. Equality, hashing and
 * toString all go through the getters, so objects compare by the derived values rather than the
 * raw fields.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import com.google.gson.annotations.SerializedName;

public class Advertise {
    @SerializedName("mode")
    private String mode;
    @SerializedName("UnitId")
    private String unitId;
    private int typeAds;

    public void setAdvertiseData(String mode,String unitId,int typeAds){
        this.typeAds = typeAds;
        this.mode = mode;
        this.unitId = unitId;
    }
    /**
     * True only when the stored mode is exactly "1"; any other string gives false.
     */
    public boolean getMode(){
        return this.mode.equals("1");
    }

    public String getUnitId(){
        return this.unitId == null ? "": this.unitId;
    }
    public int getTypeAds(){
        return this.typeAds;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setTypeAds(int typeAds) {
        this.typeAds = typeAds;
    }

    /**
     * Lets equals stay symmetric with subclasses that override canEqual to refuse instances of
     * this class.
     */
    protected boolean canEqual(Object o) {
        return o instanceof Advertise;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Advertise)) {
            return false;
        }
        Advertise other = (Advertise) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (getTypeAds() != other.getTypeAds()) {
            return false;
        }
        if (getMode() != other.getMode()) {
            return false;
        }
        String thisUnitId = getUnitId();
        String otherUnitId = other.getUnitId();
        if (thisUnitId == null ? otherUnitId != null : !thisUnitId.equals(otherUnitId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mode adds 79 when true and 97 when false. For example, typeAds 1, mode "1" and a null
        // unit id give (1+59)*59+79 = 3619, then 3619*59 plus the hash 0 of the substituted ""
        // gives 213521.
        int result = (getTypeAds() + 59) * 59 + (getMode() ? 79 : 97);
        String thisUnitId = getUnitId();
        return result * 59 + (thisUnitId == null ? 43 : thisUnitId.hashCode());
    }

    @Override
    public String toString() {
        return "Advertise(mode=" + getMode() + ", unitId=" + getUnitId() + ", typeAds=" + getTypeAds() + ")";
    }
}
