package id.co.dravavel.myindomobilnissan.model;

/**
 * A vehicle model or a garage vehicle as parsed from the server, before it goes into a spinner.
 */
public class Vehicle {
    public String plateNumber;
    public String vehicleDesc;
    public String modelCode;
    public String modelName;

    public Vehicle() {
    }
}
