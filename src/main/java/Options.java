/*
 * Holds the display and tracking settings in memory and persists them as six string records
 * through SaveLoad. The constructor loads the records and parses them by position. Setters only
 * change fields, and nothing reaches storage until save() rewrites every record. The int constants
 * list the values each setting takes, and the options form uses the same values as positions in
 * its choice lists.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public class Options {
	
	public static final int AUTO_CONNECT_ENABLE = 0;
	public static final int AUTO_CONNECT_DISABLE = 1;
	
	public static final int ALTITUDE_FORMAT_METERS = 0;
	public static final int ALTITUDE_FORMAT_FEET = 1;
	
	/**
	 * Coordinate format codes 0 to 11, in the same order as the entries of the options form's
	 * coordinates list.
	 */
	public static final int COORDINATES_FORMAT_DECIMAL_DEGREES = 0;
	public static final int COORDINATES_FORMAT_DEG_MIN_SEC = 1;
	public static final int COORDINATES_FORMAT_CH1903 = 2;
    public static final int COORDINATES_FORMAT_NTF = 3;
    public static final int COORDINATES_FORMAT_LAMBERT_I = 4;
    public static final int COORDINATES_FORMAT_LAMBERT_II = 5;
    public static final int COORDINATES_FORMAT_LAMBERT_II_ETENDU = 6;
    public static final int COORDINATES_FORMAT_LAMBERT_III = 7;
    public static final int COORDINATES_FORMAT_LAMBERT_IV = 8;
    public static final int COORDINATES_FORMAT_LAMBERT_93 = 9;
    public static final int COORDINATES_FORMAT_BD_72 = 10;
    public static final int COORDINATES_FORMAT_LAMBERT_72 = 11;
	
	public static final int SPEED_KMH = 0;
	public static final int SPEED_MPH = 1;
	public static final int SPEED_KNOTS = 2;
	public static final int SPEED_MS = 3;
    
	private SaveLoad saveLoad = new SaveLoad("TestGPS save1");
	private Vector values;
	
	private int meters;
	private int coordinatesFormat;
	private int connectLast;
	private int trackerDelay;
	private int speedFormat;
	private String filepath;
	
	private static final int metersDefault = ALTITUDE_FORMAT_METERS;
	private static final int coordinatesFormatDefault = COORDINATES_FORMAT_DEG_MIN_SEC;
	private static final int connectLastDefault = AUTO_CONNECT_ENABLE;
	private static final int  speedFormatDefault = SPEED_KMH;
	/**
	 * Also used by setTrackerDelay to replace any delay below 1.
	 */
	private static final int trackerDelayDefault = 5;
	/**
	 * Placeholder path text; the options form compares the path field against it to tell that no
	 * file is chosen.
	 */
	private static final String filepathDefault = "No file";

	public Options() {
		try {
			// Any failure here, whether the store cannot be read, holds fewer than six entries or
			// holds text that is not a number, resets all six settings to their defaults,
			// including those already parsed.
			values = saveLoad.loadRecordStore();
			meters = Integer.parseInt((String)values.elementAt(0));
			coordinatesFormat = Integer.parseInt((String)values.elementAt(1));
			connectLast = Integer.parseInt((String)values.elementAt(2));
			trackerDelay = Integer.parseInt((String)values.elementAt(3));
			// Index 4 is the only record kept as text; the other five are parsed as ints.
			filepath = (String)values.elementAt(4);
			speedFormat = Integer.parseInt((String)values.elementAt(5));
		} catch(Exception e) {//Default values if there is an error (not saved values...)
			meters = metersDefault;
			coordinatesFormat = coordinatesFormatDefault;
			connectLast = connectLastDefault;
			trackerDelay = trackerDelayDefault;
			filepath = filepathDefault;
			speedFormat = speedFormatDefault;
		}
	}
	
	public void setMeters(int meters) { // Options.ALTITUDE_FORMAT_METERS or Options.ALTITUDE_FORMAT_FEET
		this.meters = meters;
	}
	
	public void setCoordinatesFormat(int coordinatesFormat) { // Options.COORDINATES_FORMAT_xxx
		this.coordinatesFormat = coordinatesFormat;
	}
	
	public void setConnectLast(int connectLast) { // Options.AUTO_CONNECT_ENABLE or Options.AUTO_CONNECT_DISABLE
		this.connectLast = connectLast;
	}
	
	public void setSpeedFormat(int speedFormat) { // Options.SPEED_KMH / SPEED_MPH / SPEED_KNOTS / SPEED_MS
		this.speedFormat = speedFormat;
	}
	
	
	public void setTrackerDelay(int delay) {
		// Zero or negative delays fall back to trackerDelayDefault, so the held delay is at least
		// 1.
		if(delay>=1)
			this.trackerDelay = delay;
		else
			this.trackerDelay = trackerDelayDefault;
	}

	public void setFilepath(String path) {
		this.filepath = path;
	}
	
	
	public int getMeters() {
		return this.meters;
	}
	public int getCoordinatesFormat() {
		return this.coordinatesFormat;
	}
	public int getConnectLast() {
		return this.connectLast;
	}
	public int getTrackerDelay() {
		return this.trackerDelay;
	}
	public int getSpeedFormat() {
		return this.speedFormat;
	}
	public String getFilepath() {
		return this.filepath;
	}


	
	//Functions used to return default values when needed
	public int getMetersDefault() {
		return metersDefault;
	}
	public int getConnectLastDefault() {
		return connectLastDefault;
	}
	public int getCoordinatesFormatDefault() {
		return coordinatesFormatDefault;
	}
	public int getTrackerDelayDefault() {
		return trackerDelayDefault;
	}
	public int getSpeedFormatDefault() {
		return speedFormatDefault;
	}
	public String getFilepathDefault() {
		return filepathDefault;
	}
	
	
	public void save() {
		try {
			// Clears the store first so the six records below are the only ones. The constructor
			// reads them by position, index 0 as meters through index 5 as speedFormat, while they
			// are written here starting with speedFormat, so any change to either order must be
			// matched in the other.
			saveLoad.deleteAllRecordStore();
			saveLoad.saveRecordStore(Integer.toString(speedFormat));//speedFormat
			saveLoad.saveRecordStore(filepath);//filepath
			saveLoad.saveRecordStore(Integer.toString(trackerDelay));//trackerDelay
			saveLoad.saveRecordStore(Integer.toString(connectLast));//connectLast
			saveLoad.saveRecordStore(Integer.toString(coordinatesFormat));//coordinatesFormat
			saveLoad.saveRecordStore(Integer.toString(meters));//meters
		} catch (RecordStoreException e) {
			// A storage failure is only printed and the in-memory values stay set; if the delete
			// succeeded but a write failed, the store holds fewer than six records and the next
			// load falls back to defaults.
			e.printStackTrace();
		}
	}
}
