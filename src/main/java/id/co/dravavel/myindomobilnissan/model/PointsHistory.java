package id.co.dravavel.myindomobilnissan.model;

/**
 * An entry of earned points: loyalty and points amounts, source, date and type.
 */
public class PointsHistory {
    public int loyalty;
    public int points;
    public String source;
    public String date;
    public String type;
    public String typeDesc;
}
