// Stand-in for the AMap navi SDK's AMapCarInfo (a native navigation SDK, not served): the vehicle,
// kept as set; straight-segment routes take no account of it.
package com.amap.api.navi.model;

/**
 * Each setter stores its argument as given, with no check of its form, and no method here reads a
 * value back.
 */
public class AMapCarInfo {
    String carType;
    String carNumber;
    String vehicleSize;
    String vehicleLoad;
    String vehicleWeight;
    String vehicleLength;
    String vehicleWidth;
    String vehicleHeight;
    String vehicleAxis;
    boolean vehicleLoadSwitch;
    boolean restriction;

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setVehicleSize(String vehicleSize) {
        this.vehicleSize = vehicleSize;
    }

    public void setVehicleLoad(String vehicleLoad) {
        this.vehicleLoad = vehicleLoad;
    }

    public void setVehicleWeight(String vehicleWeight) {
        this.vehicleWeight = vehicleWeight;
    }

    public void setVehicleLength(String vehicleLength) {
        this.vehicleLength = vehicleLength;
    }

    public void setVehicleWidth(String vehicleWidth) {
        this.vehicleWidth = vehicleWidth;
    }

    public void setVehicleHeight(String vehicleHeight) {
        this.vehicleHeight = vehicleHeight;
    }

    public void setVehicleAxis(String vehicleAxis) {
        this.vehicleAxis = vehicleAxis;
    }

    public void setVehicleLoadSwitch(boolean vehicleLoadSwitch) {
        this.vehicleLoadSwitch = vehicleLoadSwitch;
    }

    public void setRestriction(boolean restriction) {
        this.restriction = restriction;
    }
}
