package id.co.dravavel.myindomobilnissan.model;

/**
 * A test drive booking: its id, dealer, date, status and vehicle model.
 */
public class TestDriveInfo {
    public String testDriveId;
    public String dealerName;
    public String testDriveDate;
    public String status;
    public String vehicleModel;

    public TestDriveInfo() {
    }
}
